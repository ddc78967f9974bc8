package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.mine.AssignmentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTasksTest extends StubServerTest {

    /** The Mine tab's "my tasks" row opens all my tasks; a new customer has none, so the empty view shows. */
    @Test
    public void myTasksRowOpensTheEmptyList() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        main.findViewById(R.id.layout_mytask).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AssignmentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("searchType", -1));

        AssignmentsActivity tasks = Robolectric.buildActivity(AssignmentsActivity.class, next).setup().get();
        boolean empty = Wait.until(() -> tasks.findViewById(R.id.empty) != null
                && tasks.findViewById(R.id.empty).isShown());
        System.out.println(Screens.dump(tasks));
        assertTrue(empty);
    }
}
