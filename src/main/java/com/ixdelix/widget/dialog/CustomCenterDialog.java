/*
 * Shows a caller-supplied view in a dialog sized to its content and centred on screen. create
 * passes the view to BottomDialog.place with wrap-content width and centre gravity, so the
 * animation and cancel on outside touch match the other dialogs.
 */
package com.ixdelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixdelix.R;

/**
 * 居中弹出框：内容是调用方给的布局，按内容大小显示在屏幕中间。
 */
public class CustomCenterDialog extends Dialog {

	public CustomCenterDialog(Context context, int themeResId) {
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

		/**
		 * place uses whatever layout is stored at this moment, so setLayout must come before
		 * create.
		 */
		public CustomCenterDialog create() {
			return BottomDialog.place(new CustomCenterDialog(mContext, R.style.Theme_Light_NoTitle_Dialog), mLayout,
					WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		}
	}
}
