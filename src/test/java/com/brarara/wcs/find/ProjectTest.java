package com.brarara.wcs.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brarara.wcs.R;
import com.google.gson.JsonObject;
import com.brarara.wcs.Screens;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.ProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A project's tasks, opened from a project row of the tasks tab. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTest extends StubServerTest {

    @Test
    public void aProjectRowOpensTheProjectsTasks() {
        MainActivity main = TaskDetailTest.mainScreen();
        main.findViewById(R.id.taskSearch).performClick();
        assertTrue("the tasks tab lists no project", Wait.until(() -> main.findViewById(R.id.lsv_project) != null
                && ((ListView) main.findViewById(R.id.lsv_project)).getAdapter().getCount() > 0));
        ListView list = main.findViewById(R.id.lsv_project);
        int taskCount = ((JsonObject) list.getAdapter().getItem(0)).get("taskCount").getAsInt();
        list.getAdapter().getView(0, null, list).findViewById(R.id.layout_pro_content).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), next.getComponent().getClassName());

        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, next).setup().get();
        assertTrue("the project lists no task", Wait.until(() -> project.nonScrollableLsv.getAdapter() != null
                && project.nonScrollableLsv.getAdapter().getCount() > 0));
        String screen = Screens.dump(project);
        System.out.println(screen);
        assertEquals(taskCount, project.nonScrollableLsv.getAdapter().getCount());
        assertTrue(screen, screen.contains("Price check at"));
    }
}
