/*
 * Renders a single-selection menu of LoveShopItemList names in left_menu_item rows. A boolean
 * array built in init marks the selected row, and getView shows the selected or normal text view
 * and background to match. A click moves the selection, notifies the ListViewItemListener, then
 * redraws the list.
 */
package com.ixdelix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.LoveShopItemList;
import com.ixdelix.listener.ListViewItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ListView 适配器
 * 
 * 
 */
public class MenuListAdapter extends BaseAdapter
{
	/**
	 * Holds one flag per item, sized from the list at construction; at most one flag is true.
	 */
	private boolean[] isPressed;
	private int itemCount;
	private int pressedId;
	private int itemWidth;
	private List<LoveShopItemList> loveShopItemLists;
	private Activity context;
	private LayoutInflater listInflater;
	private ListViewItemListener mListener;

	public MenuListAdapter(Activity activity, List<LoveShopItemList> list,
			int id, ListViewItemListener listener)
	{
		this.context = activity;
		if (null != list)
		{
			loveShopItemLists = list;
		}
		else
		{
			loveShopItemLists = new ArrayList<LoveShopItemList>();
		}
		this.pressedId = id;
		// init reads the context, the list and pressedId, so it must run after they are assigned.
		init();
		mListener = listener;
	}

	@Override
	public int getCount()
	{
		return loveShopItemLists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return loveShopItemLists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListItemsView itemView = null;
		View view = null;
		if (convertView == null)
		{
			itemView = new ListItemsView();
			view = listInflater.inflate(R.layout.left_menu_item, null);
			itemView.normalMenuText = (TextView) view
					.findViewById(R.id.normal_menu_name);
			itemView.selectMenuText = (TextView) view
					.findViewById(R.id.menu_name);
			view.setTag(itemView);
		}
		else
		{
			itemView = (ListItemsView) convertView.getTag();
			view = convertView;
		}
		itemView.normalMenuText.setText(loveShopItemLists.get(position)
				.getName());
		itemView.selectMenuText.setText(loveShopItemLists.get(position)
				.getName());
		// A selected row shows selectMenuText on a white background, and other rows show
		// normalMenuText on background_color. Both texts hold the same name, so only the styling
		// differs.
		if (isPressed[position])
		{
			itemView.selectMenuText.setVisibility(View.VISIBLE);
			itemView.normalMenuText.setVisibility(View.GONE);
			view.setBackgroundResource(R.color.white);
			// 设置颜色
		}
		else
		{
			itemView.selectMenuText.setVisibility(View.GONE);
			itemView.normalMenuText.setVisibility(View.VISIBLE);
			view.setBackgroundResource(R.color.background_color);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		addViewListener(view, loveShopItemLists.get(position), position);
		return view;
	}

	private void addViewListener(View view, LoveShopItemList item,
			final int position)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The selection changes before the listener is called. notifyDataSetChanged then
				// rebinds the visible rows, which clears the old highlight.
				changeState(position);
				mListener.onItemBtnClick(v, position);
				notifyDataSetChanged();
			}
		});
	}

	private void changeState(int position)
	{
		// Clears every flag, then marks the clicked position, keeping a single selection.
		for (int i = 0; i < itemCount; i++)
		{
			isPressed[i] = false;
		}
		isPressed[position] = true;
	}

	private void init()
	{
		itemCount = loveShopItemLists.size();
		isPressed = new boolean[itemCount];
		for (int i = 0; i < itemCount; i++)
		{
			isPressed[i] = false;
		}
		// 列表为空时没有可选中的项
		if (pressedId >= 0 && pressedId < itemCount)
		{
			// A pressedId outside 0 to itemCount - 1, such as -1, leaves no row selected.
			isPressed[pressedId] = true;
		}
		listInflater = LayoutInflater.from(context);
	}

	public final class ListItemsView
	{
		public TextView normalMenuText;
		public TextView selectMenuText;
		private LinearLayout itemLayout;
	}
}
