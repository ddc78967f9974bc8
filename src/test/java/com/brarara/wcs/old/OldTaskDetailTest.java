package com.brarara.wcs.old;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The old task detail: its callers are the old list screens (group, search, project and to-do lists), which nothing
 * in the running app shows, so the test starts it as they do, with the task id as a String extra.
 */
@RunWith(RobolectricTestRunner.class)
public class OldTaskDetailTest extends StubServerTest {

    @Test
    public void detailShowsTheTaskFromTheStandIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("taskId", "1001");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(detail).contains("家乐福古北店陈列检查")));
        String screen = Screens.dump(detail);
        System.out.println(screen);
        assertTrue(screen.contains("￥25"));
        assertTrue(screen.contains("上海市长宁区水城南路268号"));
    }
}
