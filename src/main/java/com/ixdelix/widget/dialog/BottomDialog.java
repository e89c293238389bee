package com.ixdelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixdelix.R;

/**
 * 底部弹出框：内容是调用方给的布局，占满屏宽，贴在屏幕底部。
 */
public class BottomDialog extends Dialog {

	public BottomDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Shows content in dialog, width wide (MATCH_PARENT or WRAP_CONTENT) and as high as the content, at gravity;
	 * at the bottom the window keeps no padding. Shared by the dialogs of this package.
	 */
	static <D extends Dialog> D place(D dialog, View content, int width, int gravity) {
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialog);
		if (gravity == Gravity.BOTTOM) {
			window.getDecorView().setPadding(0, 0, 0, 0);
		}
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setGravity(gravity);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static class Builder {
		private final Context mContext;
		private View mLayout;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setLayout(View layout) {
			mLayout = layout;
			return this;
		}

		public BottomDialog create() {
			return place(new BottomDialog(mContext, R.style.Theme_Light_NoTitle_Dialog), mLayout,
					WindowManager.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
		}
	}
}
