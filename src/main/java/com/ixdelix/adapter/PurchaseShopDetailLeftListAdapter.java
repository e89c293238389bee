/*
 * Shows the left-hand category menu with exactly one highlighted entry. A boolean flag per item
 * marks the selection, starting at pressedId. A row tap moves the flag, notifies the listener and
 * then redraws every row so the old highlight clears.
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
import com.ixdelix.entity.PurchaseShopDetailSencondEntity;
import com.ixdelix.listener.ListViewItemListener;

import java.util.ArrayList;

public class PurchaseShopDetailLeftListAdapter extends BaseAdapter {

    private ArrayList<PurchaseShopDetailSencondEntity> purchaseShopDetailLists;
    private Activity context;
    private LayoutInflater listInflater;
    private int itemWidth;
    private ListViewItemListener mListener;
    /**
     * Index of the item highlighted at start; it must lie within the list when the list is
     * non-empty, or init throws ArrayIndexOutOfBoundsException.
     */
    private int pressedId;

    public PurchaseShopDetailLeftListAdapter(Activity context, ArrayList<PurchaseShopDetailSencondEntity> purchaseShopDetailLists
            ,int pressedId, ListViewItemListener mListener) {
        this.context = context;
        // A null list becomes empty; init then creates neither the flags nor the inflater, which
        // is harmless because getCount returns 0 and getView is never called.
        this.purchaseShopDetailLists = purchaseShopDetailLists !=null ? purchaseShopDetailLists : new ArrayList<PurchaseShopDetailSencondEntity>();
        this.pressedId = pressedId;
        init();
        this.mListener = mListener;
    }

    /**
     * One flag per item, with at most one set true after init or changeState.
     */
    private boolean[] isPressed;
    private int itemCount;

    @Override
    public int getCount() {
        return purchaseShopDetailLists.size();
    }

    @Override
    public Object getItem(int position) {
        return purchaseShopDetailLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
             ListItemsView holder;
            if(convertView == null) {
                holder = new ListItemsView();
                convertView  = listInflater.inflate(R.layout.left_menu_item, null);
                holder.normalMenuText = (TextView) convertView.findViewById(R.id.normal_menu_name);
                holder.selectMenuText = (TextView)convertView.findViewById(R.id.menu_name);
                convertView.setTag(holder);
            } else {
                holder = (ListItemsView)convertView.getTag();
            }
             // Both texts get the name, since the selected and normal texts are swapped by
             // visibility instead of restyling one view.
             if(purchaseShopDetailLists.get(position) != null) {
                 holder.normalMenuText.setText(purchaseShopDetailLists.get(position).name);
                 holder.selectMenuText.setText(purchaseShopDetailLists.get(position).name);
              }
              // The selected row shows its selected text on white and the other rows show the
              // normal text on the background colour; both branches set every property because
              // views are recycled.
              if(isPressed[position]) {
                  holder.selectMenuText.setVisibility(View.VISIBLE);
                  holder.normalMenuText.setVisibility(View.GONE);
                  convertView.setBackgroundResource(R.color.white);
              } else {
                  holder.selectMenuText.setVisibility(View.GONE);
                  holder.normalMenuText.setVisibility(View.VISIBLE);
                  convertView.setBackgroundResource(R.color.background_color);
              }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The listener is reattached on each bind so it captures the current position and entity.
        addViewListener(convertView,purchaseShopDetailLists.get(position),position);
        return convertView;
    }
        public final class ListItemsView{
            private LinearLayout itemLayout;
            public TextView normalMenuText;
            public TextView selectMenuText;

        }

    private void addViewListener(View view, final PurchaseShopDetailSencondEntity menuText ,final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag changes before the listener runs, so the listener sees the new
                // selection, and notifyDataSetChanged then redraws all rows.
                changeState(position);
                mListener.onItemBtnClick(view, position);
                PurchaseShopDetailLeftListAdapter.this.notifyDataSetChanged();
            }
        });
    }
    /**
     * Clears every flag and sets one; for example, with 5 items and pressedId 2, tapping row 4
     * leaves flags false, false, false, false, true.
     */
    private void changeState(int position){
        for (int i=0;i<itemCount;i++){
            isPressed[i]=false;
        }
        isPressed[position]= true;
    }
    /**
     * Builds the flags and the inflater only for a non-empty list and marks pressedId as the
     * starting selection.
     */
    private void init(){
        if(purchaseShopDetailLists.size() > 0) {
            this.itemCount = purchaseShopDetailLists.size();
            isPressed=new boolean[itemCount];
            for (int i = 0; i < itemCount; i++) {
                isPressed[i] = false;
            }
            isPressed[pressedId]=true;
            listInflater=LayoutInflater.from(context);
        }
    }

}
