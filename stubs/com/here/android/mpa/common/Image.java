// Stand-in for the HERE SDK's Image: a bitmap for markers, set directly or decoded from a drawable
// resource of the running application.
package com.here.android.mpa.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class Image {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setImageResource(int resourceId) throws IOException {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IOException("no application to read the resource from", e);
        }
        Bitmap decoded = context == null ? null : BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (decoded == null) {
            throw new IOException("cannot decode resource " + resourceId);
        }
        bitmap = decoded;
    }

    public long getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public long getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public boolean isValid() {
        return bitmap != null;
    }
}
