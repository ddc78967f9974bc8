package com.brarara.wcs.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.Rows;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.SearchWorkingActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.mine.AllMyTasksActivity;
import com.brarara.wcs.ui.mine.AssignmentsActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.AnswerService;
import com.brarara.service.http.Response;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.SpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class MyTasksTest extends StubServerTest {

    /** The Mine tab's "my tasks" row opens all my tasks; a new customer has none, so the empty view shows. */
    @Test
    public void myTasksRowOpensTheEmptyList() {
        SignedIn.newCustomer();
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_mytask));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AssignmentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("searchType", -1));

        AssignmentsActivity tasks = Robolectric.buildActivity(AssignmentsActivity.class, next).setup().get();
        boolean empty = Wait.until(() -> tasks.findViewById(R.id.empty) != null
                && tasks.findViewById(R.id.empty).isShown());
        System.out.println(Screens.dump(tasks));
        assertTrue(empty);
    }

    /**
     * The Mine tab's "assigned" counter opens the assigned tab of a member the back office gave tasks to: none in the
     * phone's city; the area filter lists Shanghai's, the search box finds one by its name, and the weight filter (its
     * second tab) keeps the best paid.
     */
    @Test
    public void assignedCounterListsMyAssignedTasksByFilter() {
        SignedIn.existing("13900000001");
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_appoint));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("assign", next.getStringExtra("anchor"));

        AssignmentsActivity tasks = Robolectric.buildActivity(AssignmentsActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> Screens.dump(tasks).contains("No tasks assigned to you")
                && Screens.dump(tasks).contains("Any reward")));
        pick(tasks, 0, 2); // area: My city, Beijing, Shanghai
        assertTrue(Wait.until(() -> titles(tasks).equals(List.of("静安寺咖啡店神秘顾客", "罗森陆家嘴店货架拍照"))));
        EditText keyword = tasks.frgAssign.searchEditText;
        keyword.setText("罗森");
        Tap.on(tasks.frgAssign.imageViewSearch);
        assertTrue(Wait.until(() -> titles(tasks).equals(List.of("罗森陆家嘴店货架拍照")) && tasks.frgAssign.expandTabView.isShown()));
        keyword.setText("");
        pick(tasks, 1, 3); // weight: any, 8, 25, 40
        assertTrue(Wait.until(() -> titles(tasks).equals(List.of("静安寺咖啡店神秘顾客"))));
    }

    /** The titles in the assigned tab's list. */
    private static List<String> titles(AssignmentsActivity tasks) {
        ListAdapter rows = tasks.frgAssign.listView.getRefreshableView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof JsonObject) {
                titles.add(((JsonObject) rows.getItem(i)).get("title").getAsString());
            }
        }
        return titles;
    }

    /**
     * A customer who took five tasks this week: the "my tasks" row shows the first three of the week with "more", which
     * opens all five.
     */
    @Test
    public void allTasksGroupOpensTheWholeWeek() {
        SignedIn.newCustomer();
        apply(1001, 1002, 1003, 1004, 1005);
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_mytask));
        AssignmentsActivity tasks = Robolectric.buildActivity(AssignmentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StickyListHeadersListView list = ((PullToRefreshStickyListView) tasks.findViewById(R.id.listview_stickyHeaders_assign)).getRefreshableView();
        assertTrue(Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        Tap.on(Rows.shown(list.getWrappedList(), 2).findViewById(R.id.layout_loadMore));

        AllMyTasksActivity week = Robolectric.buildActivity(AllMyTasksActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) week.findViewById(R.id.lVi_tasklist)).getRefreshableView();
        assertTrue(Wait.until(() -> Rows.count(rows) == 5));
    }

    /** Edit mode of the screen's menu: checks the list's first row, deletes and confirms. */
    static void deleteFirstRow(Activity screen, ListView rows) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.menu_edit)).click();
        Tap.on(Rows.shown(rows, 0).findViewById(R.id.cb_task));
        ((RoboMenuItem) menu.findItem(R.id.menu_del)).click();
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The China edition's task group row: a customer who took both tasks of the Shanghai shelf-photo group sees
     * the group in progress, none of its two tasks done, and gives it up.
     */
    @Test
    public void taskGroupRowListsMyGroupInChina() {
        SignedIn.newCustomer();
        apply(1002, 1004);
        try (Edition edition = inEdition("zh")) {
            MainActivity main = SignedIn.mainOnTab(R.id.mine);
            Tap.on(main.findViewById(R.id.layout_taskGroup));
            MyTaskGroupsActivity groups = Robolectric.buildActivity(MyTaskGroupsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertTrue(Wait.until(() -> Screens.dump(groups).contains("Shanghai shelf photos pack")));
            assertTrue(Screens.dump(groups).contains("0/2"));
            // give it up from the "working" tab's edit mode: it leaves the list, and the server has it as given up
            ExpandTabView tabs = groups.findViewById(R.id.expandTabView);
            Tap.on(tabs.getChildAt(0));
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.lvi_group)).performItemClick(null, 1, 1); // 全部, 工作中, ...
            ListView rows = groups.nonScrollableLsv;
            assertTrue(Wait.until(() -> Screens.dump(groups).contains("工作中") && rows.getAdapter().getCount() == 1));
            Wait.settle(); // the filtered list's answer rebinds the rows before a box is checked
            deleteFirstRow(groups, rows);
            assertTrue(Wait.until(() -> rows.getAdapter().getCount() == 0));
            Map<String, Object> givenUp = new HashMap<>();
            givenUp.put("searchType", 6);
            Response[] answer = new Response[1];
            TaskService.getInstance().getTaskGroupsv2_2(givenUp).subscribe(r -> answer[0] = r);
            assertTrue(Wait.until(() -> answer[0] != null));
            assertEquals(1, answer[0].getData().get("totalNum").getAsInt());
        }
    }

    /**
     * An answer saved for later (as the task screen's "submit later" saves it) counts on the Mine tab's "not submitted"
     * badge and lists in its tab; "submit all", confirmed, uploads it: the server has it under review and the phone's copy is gone.
     */
    @Test
    public void notSubmittedTabSubmitsSavedAnswers() {
        SignedIn.newCustomer();
        saveForLater(1007, "Price check at Mydin Masjid India");

        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        TextView badge = main.findViewById(R.id.txt_msg_count_not_submit);
        assertTrue(Wait.until(() -> badge.isShown() && "1".equals(badge.getText().toString())));
        Tap.on(main.findViewById(R.id.layout_not_submit));
        AssignmentsActivity tasks = Robolectric.buildActivity(AssignmentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = tasks.pullToRefreshlsV.getRefreshableView();
        assertTrue(Wait.until(() -> Rows.count(rows) == 1));
        Rows.tap(rows, 0); // the only row: the tab works offline, so the tap reads its task and stays
        assertEquals(tasks.getString(R.string.all_submit), tasks.txtVSubmit.getText().toString());
        Tap.on(tasks.findViewById(R.id.layout_submit));
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Wait.until(() -> underReview() == 1));
        assertTrue(Wait.until(() -> Rows.count(rows) == 0)); // the phone has heard back before the test ends
    }

    /** "Submit all" with a row whose answer is not on this phone: the other uploads, and the bar offers submitting again. */
    @Test
    public void submitAllEndsWithARowWhoseAnswerIsNotHere() {
        AssignmentsActivity tasks = twoSavedTasks(1011, "新品试用问卷", 1202, "西单店新品条码核对");
        ListView rows = tasks.pullToRefreshlsV.getRefreshableView();
        long elsewhere = ((JsonObject) Rows.item(rows, 0)).get("assignmentId").getAsLong();
        AnswerService.getInstance().deleteOfflineAnswer(elsewhere); // saved on another phone
        AnswerService.getInstance().deleteAnswer(elsewhere);
        Tap.on(tasks.findViewById(R.id.layout_submit));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Wait.until(() -> underReview() == 1 && Rows.count(rows) == 1));
        assertTrue(Wait.until(() -> tasks.getString(R.string.all_submit).equals(tasks.txtVSubmit.getText().toString())));
    }

    /** In edit mode the bar reads "submit part": it uploads only the checked row; the other stays saved. */
    @Test
    public void submitPartUploadsOnlyTheCheckedRow() {
        AssignmentsActivity tasks = twoSavedTasksInEditMode();
        ListView rows = tasks.pullToRefreshlsV.getRefreshableView();
        assertEquals(tasks.getString(R.string.all_submit_some), tasks.txtVSubmit.getText().toString());
        Tap.on(Rows.shown(rows, 0).findViewById(R.id.cb_task));
        Tap.on(tasks.findViewById(R.id.layout_submit));
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Wait.until(() -> underReview() == 1));
        // once the uploads queued are done the bar offers submitting again
        assertTrue(Wait.until(() -> !tasks.getString(R.string.all_cancel).equals(tasks.txtVSubmit.getText().toString())));
        assertEquals(1, underReview());
        assertEquals(1, count(2));
    }

    /** "Submit part" of both rows, one's answer not on this phone: the other uploads, and the bar offers submitting again. */
    @Test
    public void submitPartEndsWithACheckedRowWhoseAnswerIsNotHere() {
        AssignmentsActivity tasks = twoSavedTasksInEditMode();
        ListView rows = tasks.pullToRefreshlsV.getRefreshableView();
        long elsewhere = ((JsonObject) Rows.item(rows, 0)).get("assignmentId").getAsLong();
        AnswerService.getInstance().deleteOfflineAnswer(elsewhere); // saved on another phone
        AnswerService.getInstance().deleteAnswer(elsewhere);
        Tap.on(Rows.shown(rows, 0).findViewById(R.id.cb_task));
        Tap.on(Rows.shown(rows, 1).findViewById(R.id.cb_task));
        Tap.on(tasks.findViewById(R.id.layout_submit));
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Wait.until(() -> underReview() == 1 && Rows.count(rows) == 1));
        assertTrue(Wait.until(() -> !tasks.getString(R.string.all_cancel).equals(tasks.txtVSubmit.getText().toString())));
    }

    /** In edit mode a checked row stays checked, and stays in the selection, when the list draws its rows again. */
    @Test
    public void aCheckedRowStaysCheckedWhenTheListRedrawsIt() {
        AssignmentsActivity tasks = twoSavedTasksInEditMode();
        ListView rows = tasks.pullToRefreshlsV.getRefreshableView();
        Tap.on(Rows.shown(rows, 0).findViewById(R.id.cb_task));
        // the list draws its rows again, as it does when they scroll back into sight
        tasks.adapter.notifyDataSetChanged();
        assertTrue(((CheckBox) Rows.shown(rows, 0).findViewById(R.id.cb_task)).isChecked());
        assertEquals(1, tasks.getCbCheckedArr().size());
    }

    /**
     * The back office returns a submitted task with its reason: the Mine tab's "not passed" row counts it (not the task
     * in progress) and opens the tab that lists it, and its detail tells the reason and how many times it was returned.
     */
    @Test
    public void notPassedTabListsReturnedTasks() {
        SignedIn.newCustomer();
        AssignmentsActivity tasks = notPassedTabOfAReturnedTask();
        ListView rows = tasks.pullToRefreshlsV.getRefreshableView();
        View row = Rows.shown(rows, 0);
        assertEquals("新品试用问卷", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        Tap.on(row.findViewById(R.id.borderTxtV_status));
        assertEquals(tasks.getString(R.string.msg_reject_times).replace("_", "1") + "\n门头照片模糊",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(SpUtils.decodeString("rejectQueryTime").isEmpty());
    }

    /** A returned task's row opens its task screen, whose Redo, its reason confirmed, puts it in progress again and opens it for work. */
    @Test
    public void returnedTaskRestartsForWork() {
        SignedIn.newCustomer();
        AssignmentsActivity tasks = notPassedTabOfAReturnedTask();
        Tap.on(Rows.shown(tasks.pullToRefreshlsV.getRefreshableView(), 0).findViewById(R.id.layout_content));
        Intent next = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, next).setup().get();
        assertTrue(Wait.until(() -> task.btnStatus.isEnabled() && task.btnStatus.hasOnClickListeners()));
        Tap.on(task.btnStatus);
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)); // the reason's OK
        assertTrue(Wait.until(() -> shadowOf(task).peekNextStartedActivity() != null));
        assertEquals(TaskWorkingActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, count(1)); // with task 1001's
    }

    /**
     * Task 1001 in progress, task 1011 taken, submitted and returned by the back office with its reason; the Mine tab's
     * "not passed" row counts and opens the tab that lists the returned one.
     */
    private static AssignmentsActivity notPassedTabOfAReturnedTask() {
        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(apply(1001, 1011));
        answer.setData(new JsonObject());
        Response[] sent = new Response[1];
        TaskService.getInstance().submitAssignmentV2(answer).subscribe(r -> sent[0] = r);
        assertTrue(Wait.until(() -> sent[0] != null));
        StubServer.start(PORT).reject(answer.getAssignmentId(), 3, "门头照片模糊");

        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        TextView count = main.findViewById(R.id.txt_not_approval);
        assertTrue(Wait.until(() -> count.isShown() && "1".equals(count.getText().toString())));
        Tap.on(main.findViewById(R.id.layout_not_approval_thisweek));
        AssignmentsActivity tasks = Robolectric.buildActivity(AssignmentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = tasks.pullToRefreshlsV.getRefreshableView();
        assertTrue(Screens.dump(tasks), Wait.until(() -> Rows.count(rows) == 1));
        return tasks;
    }

    /** The working tab's search box searches the caller's tasks in progress: of two, the keyword finds its one. */
    @Test
    public void workingSearchFindsTheKeywordsTask() {
        SignedIn.newCustomer();
        apply(1011, 1008);
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_doing));
        AssignmentsActivity tasks = Robolectric.buildActivity(AssignmentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Wait.settle();
        Tap.on(tasks.frgWorking.getView().findViewById(R.id.imageView_search));
        SearchActivity hub = Robolectric.buildActivity(SearchActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
        EditText input = ((View) ReflectionHelpers.getField(hub, "editView")).findViewById(R.id.edtTxt_search);
        input.setText("lotus");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchWorkingActivity found = Robolectric.buildActivity(SearchWorkingActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        assertTrue(Wait.until(() -> found.lsvTasks.getAdapter().getCount() > 0));
        Wait.settle();
        assertEquals(1, found.lsvTasks.getAdapter().getCount());
        assertEquals(1008, ((JsonObject) found.lsvTasks.getAdapter().getItem(0)).get("id").getAsLong());
    }

    /**
     * A task worked offline whose saved answer may be taken back for an hour (data.json 1203): in progress, the
     * working tab offers its offline data, as does its row; saved for later, its "not submitted" row takes the
     * answer back, which puts the task in progress again.
     */
    @Test
    public void anOfflineTaskOffersItsDataAndItsSavedAnswerIsTakenBack() {
        SignedIn.newCustomer();
        apply(1203);
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_doing));
        AssignmentsActivity working = Robolectric.buildActivity(AssignmentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = working.pullToRefreshlsV.getRefreshableView();
        assertTrue(Wait.until(() -> Rows.count(rows) == 1));
        assertEquals(View.VISIBLE, working.layoutDownload.getVisibility()); // set once the list is in
        TextView offline = Rows.view(rows, 0).findViewById(R.id.btn_offline);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(working.getString(R.string.download_offline_data), offline.getText().toString());

        saveForLater(1203, "国贸店新品离线巡检");
        Tap.on(main.findViewById(R.id.layout_not_submit));
        AssignmentsActivity saved = Robolectric.buildActivity(AssignmentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView savedRows = saved.pullToRefreshlsV.getRefreshableView();
        assertTrue(Wait.until(() -> Rows.count(savedRows) == 1));
        View revoke = Rows.shown(savedRows, 0).findViewById(R.id.btn_revoke);
        assertEquals(View.VISIBLE, revoke.getVisibility());
        Tap.on(revoke);
        Tap.on(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Wait.until(() -> count(1) == 1 && count(2) == 0));
    }

    /** A new customer's two tasks saved for later, listed in the not-submitted tab with the action bar's edit on. */
    private static AssignmentsActivity twoSavedTasksInEditMode() {
        AssignmentsActivity tasks = twoSavedTasks(1008, "Price check at Lotus's Kepong", 1007, "Price check at Mydin Masjid India");
        RoboMenu menu = new RoboMenu(tasks); // the action bar's menu as the screen fills it
        tasks.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.menu_edit)).click();
        return tasks;
    }

    /** A new customer's two tasks saved for later, listed in the not-submitted tab opened from the Mine tab. */
    private static AssignmentsActivity twoSavedTasks(long firstTaskId, String firstTitle, long secondTaskId, String secondTitle) {
        SignedIn.newCustomer();
        saveForLater(firstTaskId, firstTitle);
        saveForLater(secondTaskId, secondTitle);
        MainActivity main = SignedIn.mainOnTab(R.id.mine);
        Tap.on(main.findViewById(R.id.layout_not_submit));
        AssignmentsActivity tasks = Robolectric.buildActivity(AssignmentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = tasks.pullToRefreshlsV.getRefreshableView();
        assertTrue(Wait.until(() -> Rows.count(rows) == 2));
        return tasks;
    }

    private static void saveForLater(long taskId, String title) {
        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(apply(taskId));
        answer.setTaskName(title);
        answer.setImmediately(true);
        answer.setData(new JsonObject());
        Response[] saved = new Response[1];
        TaskService.getInstance().delaySubmitAssignmentV2(answer).subscribe(r -> saved[0] = r);
        assertTrue(Wait.until(() -> saved[0] != null));
    }

    /** How many of my tasks the server has under review. */
    private static int underReview() {
        return count(3);
    }

    /** How many of my tasks the server lists under the status tab (searchType). */
    private static int count(int searchType) {
        Response[] review = new Response[1];
        TaskService.getInstance().getMyTasksByType(searchType, 1, -1, -1).subscribe(r -> review[0] = r, e -> { });
        Wait.until(() -> review[0] != null);
        return review[0] == null ? -1 : review[0].getData().getAsJsonArray("tasks").size();
    }

    /** Takes the tasks as the task screen's apply does; returns the last assignment's id. */
    private static long apply(long... taskIds) {
        Map<String, Object> apply = new HashMap<>();
        long assignmentId = 0;
        for (long taskId : taskIds) {
            apply.put("taskId", taskId);
            Response[] answer = new Response[1];
            TaskService.getInstance().applyForTaskV2(RuntimeEnvironment.getApplication(), apply).subscribe(r -> answer[0] = r);
            Wait.until(() -> answer[0] != null);
            assignmentId = answer[0].getData().get("assignmentId").getAsLong();
        }
        return assignmentId;
    }

    private static void pick(AssignmentsActivity tasks, int tab, int item) {
        ExpandTabView tabs = tasks.findViewById(R.id.expandTabViewAssign);
        Tap.on(tabs.getChildAt(2 * tab)); // a divider between tabs
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.lvi_group)).performItemClick(null, item, item);
    }
}
