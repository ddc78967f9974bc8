package com.brarara.wcs.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.DetailActivity;
import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.R;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.SubmittedTaskListActivity;
import com.brarara.wcs.Wait;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The old answer pages from the old detail (after apply): the steps of 1/tasks/getTaskSteps, the submit
 * (1/tasks/submitAssignment) and the detail's list of the customer's submits (1/tasks/getMyTaskSubmits).
 */
@RunWith(RobolectricTestRunner.class)
public class OldAnswerTest extends StubServerTest {

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        assertTrue(Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts of the old screens' SuperToasts, each a window of its own. */
    static String superToasts() {
        StringBuilder out = new StringBuilder();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            texts(windows.getRootView(name), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static DetailActivity detail(String taskId, String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("taskId", taskId);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TextView button = detail.findViewById(R.id.detailAction);
        assertTrue(Screens.dump(detail), Wait.until(() -> action.contentEquals(button.getText())));
        return detail;
    }

    /** Signed up, applied on task 1006 (one text step, one place, which no other test takes), the answer pages open from the detail. */
    private static AnswerQuestionActivity answerPages(String phone) {
        OldAccountTest.signUp(OldAccountTest.home(), phone);
        DetailActivity detail = detail("1006", "立刻申请");
        detail.findViewById(R.id.detailAction).performClick();
        TextView button = detail.findViewById(R.id.detailAction);
        assertTrue(Wait.until(() -> "继续工作".contentEquals(button.getText())));
        button.performClick();
        AnswerQuestionActivity answer = next(detail, AnswerQuestionActivity.class);
        assertTrue(Wait.until(() -> answer.getListViews().size() == 1));
        return answer;
    }

    /**
     * A page left empty is refused before any request; answered, it is submitted; the detail then lists the submit,
     * and its row reopens the answer read-only.
     */
    @Test
    public void answersSubmitsAndListsTheSubmit() {
        AnswerQuestionActivity answer = answerPages("13800007781");
        assertTrue(Screens.dump(answer), Screens.dump(answer).contains("服务评分"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the toasts of the sign-up go first, one at a time
        answer.findViewById(R.id.submitAnswer).performClick();
        assertTrue(superToasts(), Wait.until(() -> superToasts().contains("您需要先回答完本页的问题哦")));
        assertTrue(shadowOf(answer).peekNextStartedActivity() == null);
        ((EditText) answer.getListViews().get(0).findViewById(R.id.questionEditText)).setText("五星");
        answer.findViewById(R.id.submitAnswer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        next(answer, HomeActivity.class);

        DetailActivity detail = detail("1006", "已经提交");
        detail.findViewById(R.id.submittedCount).performClick();
        SubmittedTaskListActivity submits = next(detail, SubmittedTaskListActivity.class);
        ListView list = submits.findViewById(android.R.id.list);
        assertTrue(Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.submiItemStatue);
        assertEquals("差事已提交待审核", status.getText().toString());
        list.performItemClick(null, 1, 0); // the library's list counts its header row first
        AnswerQuestionActivity history = next(submits, AnswerQuestionActivity.class);
        assertTrue(Wait.until(() -> history.getListViews().size() == 1));
        EditText text = history.getListViews().get(0).findViewById(R.id.questionEditText);
        assertEquals("五星", text.getText().toString());
        assertTrue(!text.isEnabled());
    }
}
