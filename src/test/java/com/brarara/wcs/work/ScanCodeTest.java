/*
 * Tests the page's code.scanCode bridge call from TaskWorkingActivity to a scanner activity and
 * back to the page. qrPicture renders a QR bitmap to a PNG for the picture-chooser path, and
 * showCode paints a code into a raw camera frame for the continuous camera path. Each test builds
 * the scanner from the intent the page started, returns the scanner's result intent to the page,
 * and reads the queued JSON reply from the _mundoNative interface.
 */
package com.brarara.wcs.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarara.mundo.core.ExposedJsApi;
import com.brarara.wcs.R;
import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Tap;
import com.brarara.wcs.Wait;
import com.brarara.wcs.scanv3.LiveBarcodeScanningActivity;
import com.brarara.wcs.scanv4.CaptureActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The page's code.scanCode: a single scan from a picked picture, or a continuous scan by the camera, decoded and handed back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest extends StubServerTest {

    static File qrPicture(String text) throws Exception {
        // One matrix cell per pixel: the 300x300 bitmap below copies it cell by cell.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // A true cell is a dark module and becomes black; all others become white.
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // A fixed name in the cache folder, so each call overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void aCodeInAPickedPictureReachesThePage() throws Exception {
        long assignmentId = TaskWorkingTest.signInAndApply("13800000011", 1002).get("assignmentId").getAsLong();
        TaskWorkingActivity page = TaskWorkingTest.open(1002, assignmentId);
        // loadFromAlbum with continues false asks for a single scan that can read a picked
        // picture.
        TaskWorkingTest.exec(page, "code", "scanCode", "[{\"type\":0,\"continues\":false,\"loadFromAlbum\":true}]");
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(LiveBarcodeScanningActivity.class.getName(), scan.getComponent().getClassName());

        LiveBarcodeScanningActivity scanner = Robolectric.buildActivity(LiveBarcodeScanningActivity.class, scan).setup().get();
        ImageView close = scanner.findViewById(R.id.close_button);
        // The close button must be visible, laid out with a height and given an icon.
        assertTrue(close.isShown() && close.getHeight() > 0 && close.getDrawable() != null);
        Tap.on(scanner.findViewById(R.id.select_qrcode_button)); // "Choose a code": the phone's picture chooser
        Intent chooser = shadowOf(scanner).getNextStartedActivity();
        // Answers the chooser as if the user had picked the generated QR picture.
        shadowOf(scanner).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture("WCS-4711"))));
        assertTrue("the scanner gives no result", Wait.until(scanner::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Returns the scanner's result to the page exactly as Android would when the scanner
        // closes.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        ExposedJsApi api = (ExposedJsApi) shadowOf(page.webView).getJavascriptInterface("_mundoNative");
        // retrieveJsMessages returns the queued messages as a JSON array, and the first entry is
        // the reply to scanCode.
        JsonObject reply = JsonParser.parseString(api.retrieveJsMessages()).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(reply.toString(), reply.get("success").getAsBoolean());
        assertEquals("WCS-4711", reply.getAsJsonObject("message").get("code").getAsString());
        assertEquals(256, reply.getAsJsonObject("message").get("type").getAsInt()); // Barcode.FORMAT_QR_CODE
    }

    /** The camera's next preview frame (landscape NV21) shows a QR code of text inside the scanner's frame. */
    static void showCode(CaptureActivity scanner, String text) throws Exception {
        // The camera the manager holds is read from its private field, so its shadow can be fed
        // frames.
        Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect box = scanner.getCameraManager().getFramingRectInPreview(); // portrait: size.height wide
        // A square code whose side equals the framing box height, so it fits inside the box.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, box.height(), box.height());
        // NV21 uses width*height luminance bytes plus half as many chroma bytes; for example,
        // 640x480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 255 makes every luminance byte white; only the code's dark modules are written below.
        java.util.Arrays.fill(frame, (byte) 255);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                int px = box.centerX() - m.getWidth() / 2 + x;
                int py = box.top + y;
                // Rotates portrait (px, py) into the landscape buffer: row size.height-1-px,
                // column py, that is, a 90-degree turn.
                frame[(size.height - 1 - px) * size.width + py] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Delivers the frame to the preview callback the scanner registered, as a real camera
        // frame would arrive.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** A continuous scan of QR codes without photos hands each code the camera sees back to the page. */
    @Test
    public void continuousScanWithoutPhotosReturnsTheCodes() throws Exception {
        long assignmentId = TaskWorkingTest.signInAndApply("13800000013", 1002).get("assignmentId").getAsLong();
        TaskWorkingActivity page = TaskWorkingTest.open(1002, assignmentId);
        // Continuous scanning with needImage false, so codes are collected without photos.
        TaskWorkingTest.exec(page, "code", "scanCode", "[{\"type\":1,\"continues\":true,\"imageMode\":1,\"needImage\":false}]");
        Intent scan = shadowOf(page).getNextStartedActivity();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        SurfaceView surface = scanner.findViewById(R.id.capture_preview_view_v4);
        // The fake surface holder never creates a surface on its own, so its callbacks are called
        // by hand to let the scanner set up its preview.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        showCode(scanner, "WCS-4712");
        TextView scanned = scanner.findViewById(R.id.count_success_num);
        // The success counter shows how many codes have been taken so far.
        assertTrue("the code is not counted", Wait.until(() -> "1".equals(scanned.getText().toString())));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the preview starts again a second after a code
        showCode(scanner, "WCS-4713");
        assertTrue("the second code is not counted", Wait.until(() -> "2".equals(scanned.getText().toString())));
        // The back key ends the scan, and the scanner sets its result from the codes it has
        // collected.
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the phone's back key

        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        ExposedJsApi api = (ExposedJsApi) shadowOf(page.webView).getJavascriptInterface("_mundoNative");
        JsonObject reply = JsonParser.parseString(api.retrieveJsMessages()).getAsJsonArray().get(0).getAsJsonObject();
        // The message is an array of codes in scan order.
        assertEquals("WCS-4712", reply.getAsJsonArray("message").get(0).getAsJsonObject().get("code").getAsString());
        assertEquals("WCS-4713", reply.getAsJsonArray("message").get(1).getAsJsonObject().get("code").getAsString());
    }
}
