package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brarara.service.http.Response;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.find.HomeTest;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.mine.FavoritesActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends StubServerTest {

    /** Stars or unstars a project as the project screen does (favoriteType 2); returns the new flag. */
    private static int toggleProject(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("favoriteType", 2);
        Response[] r = new Response[1];
        UserService.getInstance().toggleFavoriteV2(params).subscribe(x -> r[0] = x);
        assertTrue(Wait.until(() -> r[0] != null));
        return r[0].getData().get("favoriteFlag").getAsInt();
    }

    /** The project screen's star (favoriteType 2) toggles a favourite; the Mine tab's favourites row lists what is kept, each row opening its project. */
    @Test
    public void favouritesRowListsTheStarredProject() {
        SignedIn.newCustomer();
        assertEquals(1, toggleProject(13));
        assertEquals(0, toggleProject(13));
        assertEquals(1, toggleProject(11));
        assertEquals(1, toggleProject(12));

        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        main.findViewById(R.id.layout_myfav).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), next.getComponent().getClassName());
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(favorites).contains("门店陈列检查")));
        assertTrue(!Screens.dump(favorites).contains("神秘顾客"));
        ListView list = favorites.lstVFavProject.getRefreshableView();
        assertTrue(Wait.until(() -> Rows.count(list) == 2));
        HomeTest.firstRowsOpenTheirProjects(favorites, list);
    }
}
