/*
 * Turns an EditText into a single-line search box that shows a right-hand clear icon only while it
 * holds text. init reads the two icon resources, sets the left icon, and registers the text
 * watcher and the touch listener. Both are instance fields, so they are already assigned when the
 * constructor body calls init. The watcher swaps the drawables when the text becomes empty or
 * non-empty. The touch listener clears the text when a release lands on the right edge.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brarara.wcs.R;

/**
 * 使用EditText实现的搜索框，有文字时在右侧显示清除图标，点击该图标清空文字。
 */
public class CustomSearchView extends EditText {

	private int iconResId;

	private int clearIconResId;

	public CustomSearchView(Context context) {
		this(context, null);
	}

	public CustomSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public interface SearchPerformListener {
		void performSearch(String query);
	}

	private void init(Context context, AttributeSet attrs) {

		// Without attributes both icon ids stay 0, and the compound-drawable setter treats 0 as no
		// drawable.
		if (attrs != null) {
			// Indexes 0 and 1 are the first two attributes of the customSearchView styleable. They
			// give the clear icon and the left icon.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.customSearchView);
			clearIconResId = typedArray.getResourceId(0, R.drawable.ic_search_clear);
			iconResId = typedArray.getResourceId(1, R.drawable.custom_search_view_default_icon);
			typedArray.recycle();
		}

		setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		addTextChangedListener(textWatcher);
		setOnTouchListener(touchListener);
		setSingleLine(true);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		// Records which drawable set is showing, so drawables are reset only when the text changes
		// between empty and non-empty, not on every keystroke.
		private boolean displaySearchIcon = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				if (!displaySearchIcon) {
					setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
					displaySearchIcon = true;
				}

			} else {
				if (displaySearchIcon) {
					setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, clearIconResId, 0);
					displaySearchIcon = false;
				}
			}
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 点击位置在右侧38px的清除图标区域内
				if ((int) event.getX() > v.getWidth() - 38) {
					// For a view 500 pixels wide, a release at x of 463 or more counts as a tap on
					// the clear icon.
					if (!TextUtils.isEmpty(CustomSearchView.this.getText())) {
						CustomSearchView.this.setText("");

						int inputType = CustomSearchView.this.getInputType();
						// 屏蔽软键盘的弹起
						CustomSearchView.this.setInputType(InputType.TYPE_NULL);
						// Passing the event on lets the EditText still handle the release while
						// the keyboard is blocked.
						CustomSearchView.this.onTouchEvent(event);
						// 恢复输入类型
						CustomSearchView.this.setInputType(inputType);
						return true;
					}
				}
			}
			// The event is consumed only after a clear. Any other touch returns false, so the
			// EditText handles it normally.
			return false;
		}
	};
}
