package com.brarara.wcs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brarara.wcs.StubServerTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sourceforge.ralsario.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** The task page's camera.takePicture opens the task camera, which takes and saves a photo. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends StubServerTest {

    @Test
    public void taskPageTakesAPhoto() throws Exception {
        TaskPage page = new TaskPage(4096);
        assertEquals(null, page.exec("camera", "takePicture", "[{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"a1\",\"quality\":80}]"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity camera = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) camera.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) root.getChildAt(0);
        SurfaceView surface = (SurfaceView) frame.getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        View shutter = ((ViewGroup) frame.getChildAt(1)).getChildAt(1);
        assertEquals("拍照", ((Button) shutter).getText().toString());
        shutter.performClick();

        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        ArrayList<String> urls = result.getStringArrayListExtra("urls");
        assertEquals(1, urls.size());
        assertTrue(new File(urls.get(0)).length() > 0);

        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, result);
        String callback = page.poll();
        // The shadow camera's frame is empty: the saved photo's size reads 100x100 or 0x0 depending
        // on the graphics shadows, and the controller lists no imagePath for a 0x0 photo.
        JsonObject answer = JsonParser.parseString(callback).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(callback, answer.get("success").getAsBoolean());
        JsonObject media = answer.getAsJsonObject("message").getAsJsonArray("medias").get(0).getAsJsonObject();
        assertTrue(callback, media.getAsJsonObject("metadata").has("date"));
        if (!"0".equals(media.getAsJsonObject("metadata").get("width").getAsString())) {
            assertEquals(urls.get(0), media.get("imagePath").getAsString());
        }
    }

    @Test
    public void lowSpaceAndCancelReportErrors() throws Exception {
        String args = "[{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"a1\"}]";
        String refused = new TaskPage(500).exec("camera", "takePicture", args);
        assertTrue(refused, refused.contains("\"success\":false"));

        TaskPage page = new TaskPage(4096);
        page.exec("camera", "takePicture", args);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        MainActivity camera = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((ViewGroup) ((ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        shadowOf(page.activity).receiveResult(intent, shadowOf(camera).getResultCode(), null);
        String callback = page.poll();
        assertTrue(callback, callback.contains("Camera cancelled."));
    }
}
