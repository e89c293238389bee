package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for hongyangAndroid's FlowLayout (com.zhy.view.flowlayout.TagFlowLayout): a FlowLayout
 * filled from a TagAdapter. A click on a tag selects or unselects it (the tag view's selected
 * state shows it); getSelectedList gives the selected positions.
 */
public class TagFlowLayout extends FlowLayout {
	private final Set<Integer> mSelectedView = new HashSet<Integer>();

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(TagAdapter adapter) {
		removeAllViews();
		mSelectedView.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tagView = adapter.getView(this, i, adapter.getItem(i));
			final int position = i;
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setChecked(v, position, !mSelectedView.contains(position));
				}
			});
			addView(tagView);
			setChecked(tagView, i, adapter.getPreCheckedList().contains(i));
		}
	}

	private void setChecked(View tagView, int position, boolean checked) {
		if (checked) {
			mSelectedView.add(position);
		} else {
			mSelectedView.remove(position);
		}
		tagView.setSelected(checked);
	}

	public Set<Integer> getSelectedList() {
		return new HashSet<Integer>(mSelectedView);
	}
}
