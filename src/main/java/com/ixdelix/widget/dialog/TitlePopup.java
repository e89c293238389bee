/*
 * A drop-down menu built in code as a vertical list of rows, one per ActionItem, each showing the
 * item's drawable to the left of its title. addAction appends a row and captures its index, so a
 * click dismisses the popup and reports the item at that index. show measures the list and drops
 * it below the anchor, aligned to the anchor's right edge. The popup is focusable and closes on
 * outside touches.
 */
package com.ixdelix.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右上角的下拉菜单：各项为图标加文字（ActionItem），在锚点控件下方弹出，点击后回调并关闭。
 */
public class TitlePopup extends PopupWindow {

	private final Context mContext;
	private final LinearLayout mContent;
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(width, height);
		mContext = context;
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.parseColor("#393a3f"));
		setContentView(mContent);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addAction(ActionItem action) {
		// Null items are skipped, so list positions stay in step with the rows.
		if (action == null) {
			return;
		}
		// Matches the row's index in mContent as long as rows are added only here.
		final int position = mActionItems.size();
		mActionItems.add(action);
		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		TextView item = new TextView(mContext);
		item.setText(action.mTitle);
		item.setTextColor(Color.WHITE);
		item.setTextSize(15);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(padding, padding, padding * 2, padding);
		item.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
		item.setCompoundDrawablePadding(padding);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling back, so the listener runs with the popup already
				// closed.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		mContent.addView(item);
	}

	/** 在锚点控件下方、右对齐弹出 */
	public void show(View anchor) {
		// UNSPECIFIED passed as a spec lets the list report its natural size before it is shown.
		mContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The x offset is the anchor width minus the menu width, which lines up the right edges.
		// For example, an anchor of 120 px and a menu of 400 px give -280.
		showAsDropDown(anchor, anchor.getWidth() - mContent.getMeasuredWidth(), 0);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
