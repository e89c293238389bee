/*
 * Builds a centred reply dialog in code: a title, a multi-line input and a row with cancel and
 * confirm buttons. create wires only cancel, which dismisses the dialog. Confirm gets no listener
 * here, so callers fetch it and the input through the builder's getters after create and attach
 * their own handling. The layout goes to BottomDialog.place with full width and centre gravity,
 * which also sets the window animation and cancel on outside touch.
 */
package com.ixdelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;

/**
 * 商家回复/处理意见的居中输入框：标题、输入框、取消和确定。取消关闭对话框；确定按钮由调用方通过
 * getTv_confirm 设置，输入框由 getTv_time_two 取得。
 */
public class CenterShopFeedbackDialog extends Dialog {

	public CenterShopFeedbackDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {
		private final Context mContext;
		/**
		 * Both fields are null until create runs, so the getters return usable views only after
		 * it.
		 */
		private EditText mContentEdit;
		private TextView mConfirmView;

		public Builder(Context context) {
			mContext = context;
		}

		public CenterShopFeedbackDialog create() {
			final CenterShopFeedbackDialog dialog = new CenterShopFeedbackDialog(mContext, R.style.Theme_Light_NoTitle_Dialog);
			// 15 dp, used for the outer padding and for each button's padding.
			int padding = (int) (15 * mContext.getResources().getDisplayMetrics().density);
			LinearLayout content = new LinearLayout(mContext);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setBackgroundColor(Color.WHITE);
			content.setPadding(padding, padding, padding, 0);

			TextView title = new TextView(mContext);
			title.setText("回复");
			title.setTextSize(16);
			title.setTextColor(Color.BLACK);
			title.setGravity(Gravity.CENTER);
			content.addView(title);

			mContentEdit = new EditText(mContext);
			mContentEdit.setMinLines(3);
			mContentEdit.setGravity(Gravity.TOP);
			content.addView(mContentEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout buttons = new LinearLayout(mContext);
			// The dialog is final, so this listener can dismiss the instance being built.
			TextView cancel = button("取消", Color.GRAY, padding);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			mConfirmView = button("确定", Color.parseColor("#1e902b"), padding);
			// Equal weights split the row evenly between cancel and confirm.
			buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			buttons.addView(mConfirmView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			content.addView(buttons);

			return BottomDialog.place(dialog, content, WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		}

		/**
		 * Shared styling for both buttons; only the text and colour differ.
		 */
		private TextView button(String text, int color, int padding) {
			TextView button = new TextView(mContext);
			button.setText(text);
			button.setTextSize(16);
			button.setTextColor(color);
			button.setGravity(Gravity.CENTER);
			button.setPadding(padding, padding, padding, padding);
			return button;
		}

		/** 输入框 */
		public EditText getTv_time_two() {
			return mContentEdit;
		}

		/** 确定按钮 */
		public TextView getTv_confirm() {
			return mConfirmView;
		}
	}
}
