package com.brarara.wcs.old;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.sqlite.AssignmentDataSource;
import com.brarara.wcs.util.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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

    /** Signed up (old screens), the customer applies from the detail (a task the 2.x tests leave free): the stand-in gives a place, the button turns to go on working. */
    @Test
    public void appliesForTheTask() {
        OldAccountTest.signUp(OldAccountTest.home(), "13800007778");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("taskId", "1004");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TextView action = detail.findViewById(R.id.detailAction);
        assertTrue(Wait.until(() -> "立刻申请".contentEquals(action.getText())));
        Tap.on(action);
        assertTrue(Screens.dump(detail), Wait.until(() -> "继续工作".contentEquals(action.getText())));
    }

    /**
     * The answer cache differs from the saved answer (the app was left abnormally): going on from the cache ("是") also
     * stores it as the saved answer, so the next "继续工作" doesn't ask again.
     */
    @Test
    public void goingOnFromTheCachedAnswerSavesIt() {
        OldAccountTest.signUp(OldAccountTest.home(), "13800007786");
        DetailActivity detail = OldAnswerTest.detail("1004", "立刻申请");
        TextView action = detail.findViewById(R.id.detailAction);
        Tap.on(action);
        assertTrue(Screens.dump(detail), Wait.until(() -> "继续工作".contentEquals(action.getText())));
        AssignmentDataSource assignments = new AssignmentDataSource(detail);
        assignments.open();
        assignments.createAssignment(detail.assignmentId, "{\"1\":\"saved\"}", "{\"1\":\"cached\"}", "[]");
        assignments.close();
        Tap.on(action);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        Tap.on(ask.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(Wait.until(() -> "{\"1\":\"cached\"}".equals(
                AndroidUtil.jsonElementToString(AndroidUtil.getHistoryAnswer(detail, detail.assignmentId).get("content")))));
    }
}
