/*
 * A TextView used as a dropdown. attachDataSource copies the items and shows the first one. A
 * click opens a modal ListPopupWindow anchored to the view and backed by the same list. Choosing a
 * row sets the text, closes the popup and then notifies the listener.
 */
package com.ixdelix.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：显示当前选中项（初始为第一项），点击后在下方弹出全部选项，选中后更新显示并回调。
 */
public class NiceSpinner extends TextView {

	/**
	 * Holds its own copy of the caller's items, so later changes to the caller's list are not
	 * seen.
	 */
	private final List<Object> mItems = new ArrayList<Object>();
	private ListPopupWindow mPopup;
	private OnSpinnerItemSelectedListener mOnSpinnerItemSelectedListener;

	public NiceSpinner(Context context) {
		this(context, null);
	}

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});
	}

	public <T> void attachDataSource(List<T> items) {
		mItems.clear();
		mItems.addAll(items);
		// An empty source clears the text. Items are shown through String.valueOf.
		setText(mItems.isEmpty() ? "" : String.valueOf(mItems.get(0)));
	}

	public Object getItemAtPosition(int position) {
		return mItems.get(position);
	}

	public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
		mOnSpinnerItemSelectedListener = listener;
	}

	/**
	 * An empty list opens no popup. Each click builds a new popup.
	 */
	private void showDropDown() {
		if (mItems.isEmpty()) {
			return;
		}
		mPopup = new ListPopupWindow(getContext());
		mPopup.setAnchorView(this);
		mPopup.setModal(true);
		mPopup.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, mItems));
		mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text is updated before the callback, so the listener already sees the new
				// selection.
				setText(String.valueOf(mItems.get(position)));
				mPopup.dismiss();
				if (mOnSpinnerItemSelectedListener != null) {
					mOnSpinnerItemSelectedListener.onItemSelected(NiceSpinner.this, view, position, id);
				}
			}
		});
		mPopup.show();
	}
}
