package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.TaskSubmitsActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The past submissions of a task, opened by a wcs://taskSubmits link (server redirection, push, home block or scanned code). */
@RunWith(RobolectricTestRunner.class)
public class TaskSubmitsTest extends StubServerTest {

    /** Opens the link from the main screen and builds the screen it leads to. */
    private static TaskSubmitsActivity open(MainActivity main, long taskId) {
        // The link carries a review duration of 3, which the row's time-left text is later checked
        // against; %7B%7D is a percent-encoded {} for an empty task detail.
        Intent link = new Intent().setData(Uri.parse("wcs://taskSubmits?id=" + taskId + "&taskTitle=t" + taskId
                + "&taskReviewDuration=3&taskDataSource=task-" + taskId + "&taskDetail=%7B%7D"));
        ActivityUtility.switchTo(main, link);
        // Under Robolectric, switchTo only records the started intent, so the screen is built by
        // hand from that intent below.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskSubmitsActivity.class.getName(), next.getComponent().getClassName());
        TaskSubmitsActivity page = Robolectric.buildActivity(TaskSubmitsActivity.class, next).setup().get();
        ListView rows = page.pullToRefreshLsv.getRefreshableView();
        // Rows may arrive after setup, so the helper waits for at least one before returning; a
        // false result fails with this message.
        assertTrue("no submission listed", Wait.until(() -> Rows.count(rows) > 0));
        return page;
    }

    /**
     * Applies through the service directly, with a null first argument, and unwraps the reply with
     * TaskDetailTest.answer to read the new assignment's id.
     */
    private static long apply(long taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        return TaskDetailTest.answer(TaskService.getInstance().applyForTaskV2(null, params)).get("assignmentId").getAsLong();
    }

    /**
     * The smallest answer these cases need: the assignment it belongs to, a fixed task name and
     * empty data.
     */
    private static AnswerV2 answer(long assignmentId) {
        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(assignmentId);
        answer.setTaskName("task");
        answer.setData(new JsonObject());
        return answer;
    }

    @Test
    public void submissionsOfATaskLookBackOrWaitForUpload() {
        MainActivity main = TaskDetailTest.mainScreen();
        // signed out, the link goes to the sign-in screen first
        UserService.getInstance().removeUser();
        ActivityUtility.switchTo(main, new Intent().setData(Uri.parse("wcs://taskSubmits?id=1002")));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The redirect extra holds the submissions screen's class name, the screen the link was
        // meant to open.
        assertEquals(TaskSubmitsActivity.class.getName(), login.getStringExtra("redirect"));

        TaskDetailTest.signIn();
        // Applying must come before submitting, since the answer carries the assignment id that
        // apply returns.
        long sent = apply(1002);
        TaskDetailTest.answer(TaskService.getInstance().submitAssignmentV2(answer(sent)));
        TaskSubmitsActivity page = open(main, 1002);
        ListView rows = page.pullToRefreshLsv.getRefreshableView();
        View row = Rows.view(rows, 0);
        assertEquals(page.getString(R.string.msg_apply_submit), ((TextView) row.findViewById(R.id.submiItemStatusDesc)).getText().toString());
        // The time-left text is msg_lefttime formatted with 3, the review duration from the link.
        assertEquals(String.format(page.getString(R.string.msg_lefttime), 3), ((TextView) row.findViewById(R.id.submitItemLeftTime)).getText().toString());
        // a tap on the first row looks back at the answer sent
        Rows.tap(rows, 0);
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(TaskWorkingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(sent, back.getLongExtra("assignmentId", 0));
        // The mode travels as the LOOK_BACK ordinal; the -1 default tells a missing extra apart
        // from ordinal 0.
        assertEquals(SuperTaskWorkingActivity.AQType.LOOK_BACK.ordinal(), back.getIntExtra("QAType", -1));

        // an answer held on the phone for upload (status 8) can't be looked at
        long held = apply(1004);
        TaskDetailTest.answer(TaskService.getInstance().delaySubmitAssignmentV2(answer(held)));
        TaskSubmitsActivity offline = open(main, 1004);
        ListView heldRows = offline.pullToRefreshLsv.getRefreshableView();
        Rows.tap(heldRows, 0);
        // No screen is started; the toast is the only reply to the tap.
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertEquals(offline.getString(R.string.msg_toast_status), ShadowToast.getTextOfLatestToast());
    }
}
