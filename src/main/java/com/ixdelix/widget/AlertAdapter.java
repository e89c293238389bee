/*
 * Builds one row list at construction: an optional title row, joined with the header on a new
 * line, then each item in order, then the cancel text as the last row. The title row is disabled
 * so it cannot be clicked. getView styles rows by position: grey 14sp for the title, red 16sp for
 * the last row and black 16sp for the rest. For example, title "T", items {"A","B"} and cancel "C"
 * give rows "T","A","B","C", with options at positions 1 and 2.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选项列表（MMAlert.showAlert）的行：有标题时第一行是标题（header 不为空时写在标题下一行），
 * 然后是各选项，最后一行是取消。
 */
public class AlertAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mRows = new ArrayList<String>();
	/**
	 * Tells whether row 0 is the title, which shifts the position of every option by one.
	 */
	private final boolean mHasTitle;

	public AlertAdapter(Context context, String title, String[] items, String header, String cancel) {
		mContext = context;
		mHasTitle = !TextUtils.isEmpty(title);
		if (mHasTitle) {
			mRows.add(TextUtils.isEmpty(header) ? title : title + "\n" + header);
		}
		if (items != null) {
			for (String item : items) {
				mRows.add(item);
			}
		}
		// Cancel is added even when items is null, so the list always has at least one row.
		mRows.add(cancel);
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(mHasTitle && position == 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView only when it is a TextView. Every style property is reset below,
		// because a reused view may still carry the title or cancel style.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundColor(Color.WHITE);
		textView.setText(mRows.get(position));
		if (mHasTitle && position == 0) {
			textView.setTextSize(14);
			textView.setTextColor(Color.GRAY);
		} else if (position == mRows.size() - 1) {
			textView.setTextSize(16);
			textView.setTextColor(Color.parseColor("#e64340"));
		} else {
			textView.setTextSize(16);
			textView.setTextColor(Color.BLACK);
		}
		return textView;
	}
}
