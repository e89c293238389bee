/*
 * Builds and shows a drop-down menu each time showGroupPopView is called, with one text row per
 * item, and reports the tapped item's id to the listener.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelix.entity.PopItem;

import java.util.List;

/**
 * 更多菜单：在锚点控件下方弹出一列选项，点击选项回调其 id 后关闭。
 */
public class PopWindows {

	private final Context mContext;
	private final View mAnchor;
	private final PopWindowsInterface mListener;
	private PopupWindow mPopupWindow;

	/**
	 * Keeps the anchor and the listener; the items come in with each show call.
	 */
	public PopWindows(Context context, List<PopItem> list, View anchor, PopWindowsInterface listener) {
		mContext = context;
		mAnchor = anchor;
		mListener = listener;
	}

	/**
	 * @param list 选项，显示 option，resource_id 不为 0 时在左边显示图标
	 * @param paddingDp 每个选项的内边距（dp）
	 * @param backgroundResId 菜单背景
	 * @param textColorResId 文字颜色
	 * @param yOffset 相对锚点下边的纵向偏移（像素）
	 */
	public void showGroupPopView(List<PopItem> list, int paddingDp, int backgroundResId, int textColorResId, int yOffset) {
		// dp to px; for example, 5dp at density 3 is 15 px, and rows get three times that at the
		// sides (45) and twice that above and below (30).
		int padding = (int) (paddingDp * mContext.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(backgroundResId);
		for (final PopItem item : list) {
			TextView textView = new TextView(mContext);
			textView.setText(item.option);
			textView.setTextColor(mContext.getResources().getColor(textColorResId));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
			if (item.resource_id != 0) {
				// resource_id is used as the drawable resource of a left icon, spaced one padding
				// from the text.
				textView.setCompoundDrawablesWithIntrinsicBounds(item.resource_id, 0, 0, 0);
				textView.setCompoundDrawablePadding(padding);
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before the callback, so the menu is already closed when the
					// listener runs.
					mPopupWindow.dismiss();
					if (mListener != null) {
						mListener.onItemClick(item.id, v);
					}
				}
			});
			layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// A new window is made for each call; focusable true lets it take key events such as back.
		mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		// Transparent background, so only the layout's own background shows.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Shown below the anchor's bottom-left edge and moved down by yOffset pixels.
		mPopupWindow.showAsDropDown(mAnchor, 0, yOffset);
	}

	public interface PopWindowsInterface {
		void onItemClick(int id, View v);
	}
}
