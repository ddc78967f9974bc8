package com.brarara.wcs.scan.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Draws the codes web pages ask for with wcs://barcode URLs.
 */
public class BarcodeUtil {

    /**
     * The PNG for wcs://barcode?code=TEXT[&amp;format=QR_CODE|CODE_128|...][&amp;width=W][&amp;height=H];
     * without code the last path segment is drawn. The format defaults to CODE_128 and the size
     * to 600 by 200 (600 by 600 for 2D codes). Null when there is nothing to draw or the text does
     * not fit the format.
     */
    public static InputStream injectIsParams(String url) {
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        if (StringUtils.isEmpty(code)) {
            code = uri.getLastPathSegment();
        }
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        String formatName = uri.getQueryParameter("format");
        BarcodeFormat format;
        try {
            // The name is upper-cased, so format=qr_code also works; an unknown name makes valueOf
            // throw, and the method returns null.
            format = StringUtils.isEmpty(formatName) ? BarcodeFormat.CODE_128 : BarcodeFormat.valueOf(formatName.toUpperCase());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX || format == BarcodeFormat.AZTEC;
        int width = parseSize(uri.getQueryParameter("width"), 600);
        // The height default follows the width for square formats, so format=QR_CODE&width=300
        // gives 300x300.
        int height = parseSize(uri.getQueryParameter("height"), square ? width : 200);
        try {
            Bitmap bitmap = encode(code, format, width, height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The pixels have already been copied into the PNG bytes, so the bitmap is freed at
            // once.
            bitmap.recycle();
            return new ByteArrayInputStream(out.toByteArray());
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // The array is sized from the matrix rather than from the requested width and height,
        // because the writer's matrix can differ from them.
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                // The index is row-major: pixel (x, y) sits at y*matrixWidth + x, black for a set
                // module and white otherwise.
                pixels[y * matrixWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
    }

    private static int parseSize(String value, int defaultValue) {
        // Only all-digit strings are parsed; null, empty, signed or decimal values fall back to
        // the default, so width=-5 gives 600.
        return StringUtils.isNumeric(value) && !value.isEmpty() ? Integer.parseInt(value) : defaultValue;
    }
}
