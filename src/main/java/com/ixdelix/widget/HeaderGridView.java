/*
 * Shows full-row header views above a wrapped adapter's items in a grid. addHeaderView wraps each
 * header in a container that is measured at the grid's content width. setAdapter swaps in the
 * inner adapter only when headers exist and the adapter is non-null, so a header added afterwards
 * appears only after setAdapter runs again. The inner adapter gives each header columns() slots:
 * the first slot of a row is the header and the rest are invisible placeholders of the same
 * height, and every later position shifts down to the wrapped adapter. onMeasure notifies
 * observers when the column count changes, because the slot count depends on it.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * 可添加头部的GridView：每个头部占满一整行，数据条目排在头部之后。头部要在 setAdapter 之前添加。
 * 点击位置从头部算起，每个头部占一行的列数个位置。
 */
public class HeaderGridView extends GridView {

	/**
	 * Holds the FullWidthLayout containers, not the views passed in; index i is the header drawn
	 * in row i.
	 */
	private final ArrayList<View> mHeaderViews = new ArrayList<View>();
	/** setNumColumns 的值（布局里的 numColumns 在父类构造时设入，所以不写初值） */
	private int mRequestedColumns;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		FullWidthLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		mHeaderViews.add(container);
	}

	public int getHeaderViewCount() {
		return mHeaderViews.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter != null && mHeaderViews.size() > 0) {
			super.setAdapter(new HeaderViewGridAdapter(adapter));
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		// Recorded so columns() can use the requested count before the grid has worked out its
		// own; zero or AUTO_FIT falls through to getNumColumns().
		mRequestedColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int before = columns();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto-fit columns the count is known only after measuring; a change alters
		// headerSlots() and so getCount(), and observers must reload.
		if (columns() != before && getAdapter() instanceof HeaderViewGridAdapter) {
			((HeaderViewGridAdapter) getAdapter()).notifyChanged();
		}
	}

	/** 每行列数：按设置的列数，自动列数时按布局算出的列数 */
	private int columns() {
		// Never below 1, so the header slot arithmetic never divides by zero.
		return mRequestedColumns > 0 ? mRequestedColumns : Math.max(1, getNumColumns());
	}

	/** 头部容器：宽度取整个GridView的内容宽度，而不是一列的宽度 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Uses the grid's measured width minus its padding at this moment and ignores the
			// column-wide spec the grid passes in, so the header spans every column.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** 头部所在行其余列的占位：不可见，高度与同一行的头部相同 */
	private static class Placeholder extends View {
		private final View mHeader;

		Placeholder(Context context, View header) {
			super(context);
			mHeader = header;
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes the header's current measured height, so the row stays as tall as the header
			// beside it.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderViewGridAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;
		/**
		 * Lets the grid hear about column changes that the wrapped adapter knows nothing of.
		 */
		private final DataSetObservable mObservable = new DataSetObservable();

		HeaderViewGridAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		void notifyChanged() {
			mObservable.notifyChanged();
		}

		private int headerSlots() {
			// For example, 2 headers at 3 columns take positions 0 to 5, and position 7 is wrapped
			// item 1.
			return mHeaderViews.size() * columns();
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return headerSlots() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerSlots() ? null : mAdapter.getItem(position - headerSlots());
		}

		@Override
		public long getItemId(int position) {
			return position < headerSlots() ? -1 : mAdapter.getItemId(position - headerSlots());
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerSlots()) {
				// Row index is position / columns(); with 3 columns, positions 3, 4 and 5 belong
				// to header 1, and only position 3 returns the header itself.
				View header = mHeaderViews.get(position / columns());
				if (position % columns() == 0) {
					return header;
				}
				// A fresh placeholder on each call, since header slots are not recycled.
				return new Placeholder(parent.getContext(), header);
			}
			return mAdapter.getView(position - headerSlots(), convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE keeps header and placeholder views out of the recycler, so
			// they never reach the wrapped adapter as convertView; for the same reason
			// getViewTypeCount adds no type for them.
			return position < headerSlots() ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - headerSlots());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header slots can't be clicked or selected; because such slots exist,
			// areAllItemsEnabled reports false.
			return position >= headerSlots() && mAdapter.isEnabled(position - headerSlots());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Registered on both: the wrapped adapter reports data changes, and mObservable
			// reports column changes from onMeasure.
			mAdapter.registerDataSetObserver(observer);
			mObservable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
			mObservable.unregisterObserver(observer);
		}
	}
}
