/*
 * Drives a left-hand category menu in which exactly one entry is highlighted at a time. A boolean
 * array, sized when the adapter is built, records which index is selected and starts with the
 * constructor's pressedItemId. Tapping a row moves the selection to that index, tells the
 * listener, and redraws every row. A selected row shows the selectMenuText on white, and the
 * others show the normalMenuText on the background colour.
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
import com.ixdelix.entity.PurchaseLeftListEntity;
import com.ixdelix.listener.ListViewItemListener;

import java.util.ArrayList;

public class FastPurchaseLeftListAdapter extends BaseAdapter
{

    private Activity context;
    private LayoutInflater listInflater;
    private ArrayList<PurchaseLeftListEntity> fastPurchaseLists;
    // 记录Item是否被点击
    private boolean[] isPressed;
    /**
     * Item count captured in init; changeState clears and sets only this many entries, so the list
     * must not grow after construction.
     */
    private int itemCount;
    private int itemWidth;
    /**
     * Index selected at first; it must be a valid position in the list, or init throws
     * ArrayIndexOutOfBoundsException.
     */
    private int pressedId;
    private ListViewItemListener mListener;

    public FastPurchaseLeftListAdapter(Activity context, ArrayList<PurchaseLeftListEntity> list, int pressedItemId, ListViewItemListener listener)
    {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (list == null)
        {
            fastPurchaseLists = new ArrayList<PurchaseLeftListEntity>();
        }
        else
        {

            fastPurchaseLists = list;
        }
        pressedId = pressedItemId;

        // init runs only for a non-empty list. With an empty list, isPressed and listInflater stay
        // null, but getCount is 0, so no row is ever bound.
        if (fastPurchaseLists != null && fastPurchaseLists.size() > 0)
        {
            init();
        }
        mListener = listener;
    }

    public int getCount()
    {
        return fastPurchaseLists.size();
    }

    public Object getItem(int position)
    {
        return fastPurchaseLists.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ListItemsView listItemsView;
        View view = convertView;
        if (view == null)
        {
            listItemsView = new ListItemsView();
            view = listInflater.inflate(R.layout.left_menu_item, null);// 得到每个Item的View实例
            listItemsView.normalMenuText = (TextView) view.findViewById(R.id.normal_menu_name);
            listItemsView.selectMenuText = (TextView) view.findViewById(R.id.menu_name);
            view.setTag(listItemsView);
        }
        else
        {
            listItemsView = (ListItemsView) view.getTag();
        }

        if (fastPurchaseLists != null && fastPurchaseLists.size() > 0)
        {
            listItemsView.normalMenuText.setText(fastPurchaseLists.get(position).name);
            listItemsView.selectMenuText.setText(fastPurchaseLists.get(position).name);
            // The click listener is reattached on each bind so a recycled row reports its current
            // position.
            addViewListener(view, fastPurchaseLists.get(position), position);
        }
        // Both text views hold the same name; the selection only decides which one is visible and
        // which background is used.
        if (isPressed[position])
        {
            listItemsView.selectMenuText.setVisibility(View.VISIBLE);
            listItemsView.normalMenuText.setVisibility(View.GONE);
            view.setBackgroundResource(R.color.white);
        }
        else
        {
            listItemsView.selectMenuText.setVisibility(View.GONE);
            listItemsView.normalMenuText.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.color.background_color);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        return view;
    }

    /**
     * 设置按钮监听器
     * 
     * @param view
     * @param position
     */
    private void addViewListener(View view, PurchaseLeftListEntity entity, final int position)
    {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The selection is updated before the listener runs and before the redraw, so the
                // refreshed rows show the newly tapped item as the only highlighted one.
                changeState(position);
                mListener.onItemBtnClick(v, position);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 改变item点击状态
     * 
     * @param pos
     */
    private void changeState(int pos)
    {
        // Example: with itemCount 4 and pos 2, the array becomes false, false, true, false.
        for (int i = 0; i < itemCount; i++)
        {
            if (i == pos)
            {
                isPressed[i] = true;
            }
            else
            {
                isPressed[i] = false;
            }
        }

    }

    private void init()
    {
        itemCount = fastPurchaseLists.size();
        isPressed = new boolean[itemCount];
        for(int i = 0; i < itemCount; i++)
        {
            isPressed[i] = false;
        }
        // Requires 0 <= pressedId < itemCount.
        isPressed[pressedId] = true;
        listInflater = LayoutInflater.from(context);
    }

    public final class ListItemsView
    {
        private LinearLayout itemLayout;

        public TextView normalMenuText;
        public TextView selectMenuText;
    }
}
