/*
 * Drives a single-choice menu of city entries. A boolean array, sized once from the list in init,
 * records which row is pressed. The pressed row shows the selected text on a white background, and
 * every other row shows the normal text on the background colour. A click marks the tapped row,
 * reports it to the listener and redraws the list. Because the array never grows, positions must
 * stay within the list size given at construction.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.listener.ListViewItemListener;

import java.util.ArrayList;
import java.util.List;

public class ProvinceMenuListAdapter extends BaseAdapter {
	private int pressedId;
	private Context context;
	private List<CityEntity> loveShopItemLists;
	private LayoutInflater listInflater;
	private boolean[] isPressed;
	private int itemWidth;
	private int itemCount;
	private ListViewItemListener mListener;

	public ProvinceMenuListAdapter(Context context,
			List<CityEntity> itemLists, int pressedId,
			ListViewItemListener listener) {
		this.context = context;
		if (itemLists == null) {
			this.loveShopItemLists = new ArrayList<CityEntity>();
		} else {
			this.loveShopItemLists = itemLists;
		}
		this.pressedId = pressedId;
		// init needs pressedId to be a valid index into the list, so the list must hold at least
		// pressedId + 1 entries.
		init();

		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return loveShopItemLists.size();
	}

	@Override
	public Object getItem(int position) {

		return loveShopItemLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView = null;
		View view = null;
		if (convertView == null) {
			listItemsView = new ListItemsView();
			view = listInflater.inflate(R.layout.left_menu_item, null);
			listItemsView.normalMenuText = (TextView) view
					.findViewById(R.id.normal_menu_name);
			listItemsView.selectMenuText = (TextView) view
					.findViewById(R.id.menu_name);
			view.setTag(listItemsView);
		} else {
			view = convertView;
			listItemsView = (ListItemsView) view.getTag();
		}

		// Both text views carry the same name, and only their visibility differs between the
		// pressed and unpressed states.
		listItemsView.normalMenuText.setText(loveShopItemLists.get(position)
				.getName());
		listItemsView.selectMenuText.setText(loveShopItemLists.get(position)
				.getName());

		if (isPressed[position]) {
			listItemsView.selectMenuText.setVisibility(View.VISIBLE);
			listItemsView.normalMenuText.setVisibility(View.GONE);
			view.setBackgroundResource(R.color.white);
		} else {
			listItemsView.selectMenuText.setVisibility(View.GONE);
			listItemsView.normalMenuText.setVisibility(View.VISIBLE);
			view.setBackgroundResource(R.color.background_color);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The click listener is reattached on every bind so it captures the row's current
		// position.
		addViewListener(view, loveShopItemLists.get(position), position);

		return view;
	}

	private void addViewListener(View v, final CityEntity itemList,
			final int position) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state changes first, then the listener is told, then notifyDataSetChanged
				// redraws every row with the new selection.
				changeState(position);
				mListener.onItemBtnClick(v, position);
				notifyDataSetChanged();
			}
		});
	}

	private void changeState(int position) {
		// Clearing every entry before setting one keeps at most one row pressed at a time.
		for (int i = 0; i < itemCount; i++) {
			isPressed[i] = false;
		}
		isPressed[position] = true;

	}

	public final class ListItemsView {
		public TextView normalMenuText;
		public TextView selectMenuText;
		private LinearLayout itemLayout;
	}

	private void init() {
		itemCount = loveShopItemLists.size();
		// A fresh boolean array starts all false, and the loop below keeps that explicit before
		// marking pressedId.
		isPressed = new boolean[itemCount];

		for (int i = 0; i < itemCount; i++) {
			isPressed[i] = false;
		}
		isPressed[pressedId] = true;

		// The inflater is created here once and reused by every getView call.
		listInflater = LayoutInflater.from(context);

	}

}
