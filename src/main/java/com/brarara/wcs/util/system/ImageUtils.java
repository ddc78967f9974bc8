/*
 * Decodes an image file downsampled to fit a target box, rotates it by its EXIF orientation, and
 * re-encodes it as JPEG, lowering quality step by step toward a size limit. saveImage runs the
 * whole chain: the path goes through resizeBitmapByPxiel with a 720x1280 fit-inside box, then
 * through convertBitmapToFile with a 450 KB target, and the in-memory stream is copied to a new
 * file. No state is shared between calls.
 */
package com.brarara.wcs.util.system;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.brarara.mundo.util.ExifHelper;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ImageUtils {

	private static int getStreamSizeKb(ByteArrayOutputStream bos) {
		// Integer division rounds down, so 1023 bytes count as 0 KB.
		return bos.toByteArray().length / 1024;
	}

	private static ExifHelper loadExifHelper(String imagePath) {
		ExifHelper exifHelper = new ExifHelper();
		try {
			exifHelper.createInFile(imagePath);
			exifHelper.readExifData();
		} catch (IOException e) {
			// A failed read is only printed; the helper is still returned and its orientation is
			// used.
			e.printStackTrace();
		}
		return exifHelper;
	}

	private static int[] readImageBounds(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read, so no pixel memory is allocated; the sizes arrive in options.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int height = options.outHeight;
		int width = options.outWidth;
		// Height comes first, and resizeBitmapByPxiel reads the array in that order.
		return new int[] { height, width };
	}

	public static InputStream convertBitmapToFile(String orignMediaURL) {
		Bitmap sourceBitmap = resizeBitmapByPxiel(orignMediaURL);
		return convertBitmapToFile(sourceBitmap, 450);
	}

	public static Bitmap resizeBitmapByPxiel(String orignMediaURL) {
		// resize in 720X1280
		ImageSize rectSize = new ImageSize(720, 1280);

		// resize
		return resizeBitmapByPxiel(orignMediaURL, rectSize, null, ViewScaleType.FIT_INSIDE);
	}

	public static boolean saveImage(String orignMediaURL, String dirPath) {
		InputStream in;
		OutputStream out;

		byte[] buf = new byte[1024];
		int len;
		File directory = new File(dirPath);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		// A random UUID with no extension names the file, so each save creates a new one.
		String fileName = UUID.randomUUID().toString();
		try {
			in = convertBitmapToFile(orignMediaURL);
			out = new FileOutputStream(directory.getPath() + File.separator + fileName);
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			return false;
		}
		return true;

	}

	public static Bitmap scaleBitmap(Bitmap bitmap, ImageSize rectSize) {
		return Bitmap.createScaledBitmap(bitmap, rectSize.getWidth(), rectSize.getHeight(), true);
	}

	public static Bitmap resizeBitmapByPxiel(String imagePath, ImageSize rectSize, ExifHelper helper, ViewScaleType scaleType) {
		if (helper == null) {
			helper = loadExifHelper(imagePath);
		}

		int exifRotation = helper.getOrientation();
		int[] imageBounds = readImageBounds(imagePath);
		int sampleSize = 1;
		ImageSize imageSize = new ImageSize(imageBounds[0], imageBounds[1]);

		// Without a target size the sample stays 1 and the image decodes at full resolution.
		if (rectSize != null) {
			sampleSize = ImageSizeUtils.computeImageSampleSize(imageSize, rectSize, scaleType, false);
		}

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;

			bitmap = BitmapFactory.decodeFile(imagePath, options);

			// At 180 the turn is about the origin, at other angles about the centre; createBitmap
			// builds a new filtered bitmap from the matrix.
			if (exifRotation != 0) {
				// create a rotation matrix
				Matrix matrix = new Matrix();
				// rotate the Bitmap
				if (exifRotation == 180) {
					matrix.setRotate(exifRotation);
				} else {
					matrix.setRotate(exifRotation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
				}
				// recreate the new Bitmap and set it back
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		} catch (OutOfMemoryError e) {
		}
		// An OutOfMemoryError is swallowed, and the bitmap held at that point, which may be null,
		// is returned.
		return bitmap;
	}

	public static InputStream convertBitmapToFile(Bitmap sourceBitmap) {
		return convertBitmapToFile(sourceBitmap, 450);
	}

	public static InputStream convertBitmapToFile(Bitmap source, int targetKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		source.compress(Bitmap.CompressFormat.JPEG, 100, out);
		int kbSize = getStreamSizeKb(out);

		// Quality drops by 20 per pass while it is above 50, so an image still over targetKb is
		// encoded at 100, 100, 80 and then 60, and the last result is returned even if it is still
		// too large.
		int maxQuality = 100;
		// Compress by loop
		while (maxQuality > 50 && kbSize > targetKb) {
			out.reset();
			source.compress(Bitmap.CompressFormat.JPEG, maxQuality, out);
			maxQuality -= 20;
			kbSize = getStreamSizeKb(out);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	public static Bitmap scaleBitmap() {
		return null;
	}
}
