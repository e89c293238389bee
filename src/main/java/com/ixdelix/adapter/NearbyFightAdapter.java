/*
 * Drives a fixed list of ten identical rows from the item_nearby_fight layout. No data source is
 * used, and the text views are looked up but never filled. Each row's button reports its row
 * position through a ListViewItemListener supplied at construction.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.listener.ListViewItemListener;

public class NearbyFightAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ListViewItemListener listener;

    public NearbyFightAdapter(Context mContext, ListViewItemListener listener) {
        this.mContext = mContext;
        this.listener = listener;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        // The row count is fixed at ten, whatever the data.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are just positions, since rows carry no data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_nearby_fight, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is reattached on every bind so a recycled row reports its current position
        // instead of the one it had when it was created.
        holder.mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemBtnClick(v, position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView mTextView1;
        public TextView mTextView2;
        public TextView mTextView3;
        public TextView mTextView4;
        public TextView mTextView5;
        public Button mButton;
    }

    /**
     * Caches the five text views and the add button so later binds skip findViewById.
     */
    private void initView(ViewHolder holder, View convertView) {
        holder.mTextView1 = (TextView) convertView.findViewById(R.id.item_nearby_fight_textview1);
        holder.mTextView2 = (TextView) convertView.findViewById(R.id.item_nearby_fight_textview2);
        holder.mTextView3 = (TextView) convertView.findViewById(R.id.item_nearby_fight_textview3);
        holder.mTextView4 = (TextView) convertView.findViewById(R.id.item_nearby_fight_textview4);
        holder.mTextView5 = (TextView) convertView.findViewById(R.id.item_nearby_fight_textview5);

        holder.mButton = (Button) convertView.findViewById(R.id.item_nearby_fight_add);

    }
}
