/*
 * Builds and shows a SuperToast for a context and text. The three shorter overloads fill in the
 * fade animation, a black background and, where not given, text size 14 and duration 2000, then
 * forward to the six-argument form. That form sets every option on a new toast before calling
 * show.
 */
package com.brarara.wcs.util;

import android.content.Context;

import com.github.johnpersano.supertoasts.SuperToast;

public class SuperToastUtil {

	/**
	 * Shows txt with the fade animation, duration 2000, background Background.BLACK and text size 14.
	 */
	public static void showToast(Context context, String txt) {
		showToast(context, SuperToast.Animations.FADE, 2000,
				SuperToast.Background.BLACK, 14, txt);
	}

	/**
	 * Same as the two-argument form, except the caller's duration goes to setDuration unchanged.
	 */
	public static void showToast(Context context, int duration, String txt) {
		showToast(context, SuperToast.Animations.FADE, duration,
				SuperToast.Background.BLACK, 14, txt);
	}

	public static void showToast(Context context, int duration, int textSize,
			String txt) {
		showToast(context, SuperToast.Animations.FADE, duration,
				SuperToast.Background.BLACK, textSize, txt);
	}

	public static void showToast(Context context, SuperToast.Animations SAnim,
			int duration, int back, int textSize, String txt) {
		// Each call builds its own toast, so calls share no state, and every option has to be set
		// before show().
		SuperToast superToast = new SuperToast(context);
		superToast.setAnimations(SAnim);
		superToast.setDuration(duration);
		superToast.setBackground(back);
		superToast.setText(txt);
		superToast.setTextSize(textSize);
		superToast.show();
	}

}
