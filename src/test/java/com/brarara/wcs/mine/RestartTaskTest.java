/*
 * Tests the screen that recovers abandoned task assignments against the stub backend. It signs a
 * customer up, then applies for task 1001 and abandons the new assignment directly through
 * TaskService. It then opens ReStartTaskActivity for that task, taps the listed entry and checks
 * that the screen finishes after starting TaskWorkingActivity. A last backend query expects no
 * recoverable assignments left for the task.
 */
package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brarara.service.http.Response;
import com.brarara.service.service.TaskService;
import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.ui.mine.ReStartTaskActivity;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestartTaskTest extends StubServerTest {

    /**
     * Runs the request on the io scheduler and waits for its data; the one-element array lets the
     * lambda hand the result out. If no data arrives, the assertion fails the test instead of
     * returning null.
     */
    private static JsonObject data(Observable<Response> request) {
        JsonObject[] out = new JsonObject[1];
        request.subscribeOn(Schedulers.io()).subscribe(r -> out[0] = r.getData());
        assertTrue(Wait.until(() -> out[0] != null));
        return out[0];
    }

    private static ReStartTaskActivity open(long taskId) {
        // The activity gets both the id and a JSON task object, and the title given here is the
        // text later looked for in the screen dump.
        Intent intent = new Intent().putExtra("taskId", taskId)
                .putExtra("taskObj", "{\"id\":" + taskId + ",\"title\":\"家乐福古北店陈列检查\"}");
        return Robolectric.buildActivity(ReStartTaskActivity.class, intent).setup().get();
    }

    /** An abandoned assignment is listed; tapping it takes it back and opens the answer page; it is then no longer listed. */
    @Test
    public void abandonedAssignmentIsRecoveredAndOpened() {
        SignedIn.newCustomer();
        Map<String, Object> apply = new HashMap<>();
        apply.put("taskId", 1001);
        // The assignmentId in the reply is the assignment that is abandoned next and later
        // expected in the recovery list.
        long id = data(TaskService.getInstance().applyForTaskV2(null, apply)).get("assignmentId").getAsLong();
        data(TaskService.getInstance().abandonAssignmentV2(null, String.valueOf(id)));

        ReStartTaskActivity list = open(1001);
        assertTrue(Wait.until(() -> list.findViewById(R.id.layout_restart_task) != null));
        assertTrue(Screens.dump(list).contains("家乐福古北店陈列检查"));
        Tap.on(list.findViewById(R.id.layout_restart_task));
        // Recovery happens asynchronously after the tap, so the test waits for the screen to
        // finish before it reads the intent it started.
        assertTrue(Wait.until(list::isFinishing));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TaskWorkingActivity.class.getName(), next.getComponent().getClassName());
        // An empty assignments array for the same task shows the abandoned assignment was taken
        // back, not just opened.
        assertEquals(0, data(TaskService.getInstance().getRecoverableAssignments(1001)).getAsJsonArray("assignments").size());
    }
}
