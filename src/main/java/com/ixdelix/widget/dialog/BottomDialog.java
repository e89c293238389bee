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
			BottomDialog dialog = new BottomDialog(mContext, R.style.Theme_Light_NoTitle_Dialog);
			dialog.setContentView(mLayout);
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.dialog);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}
}
