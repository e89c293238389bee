/*
 * Builds a bottom sheet in code for choosing a payment method: a title, two clickable rows and a
 * confirm button, placed full-width at the bottom through BottomDialog.place. One click listener,
 * set on the builder, is shared by both rows and the confirm button, so it has to tell them apart
 * by view id. Each row ends in a check icon. Only the first icon is visible at start, and callers
 * switch icons through the getters after create.
 */
package com.ixdelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;

/**
 * 底部的支付方式选择框：支付宝（layout_ali）、微信（layout_wechart）两行和确定按钮（ojbk_btn），
 * 三者的点击都交给 setClicklister 给的监听；各行右边的勾（getOneImageView、getTwoImageView）由调用方切换，
 * 初始勾选支付宝。
 */
public class PayForBottomDialog extends Dialog {

	public PayForBottomDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {
		private final Context mContext;
		/**
		 * Read only inside create, so setClicklister must be called first; a later call doesn't
		 * reach views already built.
		 */
		private View.OnClickListener mClickListener;
		/**
		 * Null until create builds the rows.
		 */
		private ImageView mOneImageView;
		private ImageView mTwoImageView;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setClicklister(View.OnClickListener listener) {
			mClickListener = listener;
			return this;
		}

		public PayForBottomDialog create() {
			PayForBottomDialog dialog = new PayForBottomDialog(mContext, R.style.Theme_Light_NoTitle_Dialog);
			float density = mContext.getResources().getDisplayMetrics().density;
			int padding = (int) (15 * density);

			LinearLayout content = new LinearLayout(mContext);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setBackgroundColor(Color.WHITE);

			TextView title = new TextView(mContext);
			title.setText("选择支付方式");
			title.setTextSize(16);
			title.setTextColor(Color.BLACK);
			title.setGravity(Gravity.CENTER);
			title.setPadding(padding, padding, padding, padding);
			content.addView(title);

			mOneImageView = addRow(content, R.id.layout_ali, "支付宝支付", padding);
			mTwoImageView = addRow(content, R.id.layout_wechart, "微信支付", padding);
			// Only the first row starts with a visible check. GONE on the second also removes the
			// icon's space from its row.
			mOneImageView.setVisibility(View.VISIBLE);
			mTwoImageView.setVisibility(View.GONE);

			TextView ok = new TextView(mContext);
			ok.setId(R.id.ojbk_btn);
			ok.setText("确定");
			ok.setTextSize(16);
			ok.setTextColor(Color.WHITE);
			ok.setGravity(Gravity.CENTER);
			ok.setBackgroundColor(Color.parseColor("#1e902b"));
			ok.setPadding(padding, padding, padding, padding);
			// Uses the same listener as the rows; the shared listener can identify the button by
			// its ojbk_btn id.
			ok.setOnClickListener(mClickListener);
			LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins on every side inset the button from the sheet's edges and from the rows
			// above.
			okParams.setMargins(padding, padding, padding, padding);
			content.addView(ok, okParams);

			return BottomDialog.place(dialog, content, WindowManager.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
		}

		/** 一行：左边支付方式名称，右边勾选图标；返回勾选图标 */
		private ImageView addRow(LinearLayout content, int id, String name, int padding) {
			LinearLayout row = new LinearLayout(mContext);
			row.setId(id);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			row.setOnClickListener(mClickListener);
			TextView text = new TextView(mContext);
			text.setText(name);
			text.setTextSize(15);
			text.setTextColor(Color.BLACK);
			// Zero width with weight 1 lets the name fill the row and pushes the icon to the right
			// end.
			row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			ImageView check = new ImageView(mContext);
			// Every row gets the same check image; rows differ only in the icon's visibility.
			check.setImageResource(R.drawable.green_checked);
			row.addView(check);
			content.addView(row);
			return check;
		}

		public ImageView getOneImageView() {
			return mOneImageView;
		}

		public ImageView getTwoImageView() {
			return mTwoImageView;
		}
	}
}
