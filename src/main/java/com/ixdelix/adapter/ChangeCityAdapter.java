/*
 * Backs a list of city choices with one text row per item, taking a caller's list whose elements
 * may be CityEntity or CommunityItem and showing each one's name field; rows are recycled through
 * a ViewHolder stored in the view's tag.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.CommunityItem;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

public class ChangeCityAdapter<T> extends XZBaseAdapter {

    /**
     * Held by reference, so changes the caller makes to the list show on the next redraw; it must
     * not be null, because getCount reads its size.
     */
    private List<T> mData;

    public ChangeCityAdapter(Context context, List<T> list) {
        super(context);
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.change_city_item, null);
            holder.mCityNameTextView = (TextView) convertView
                    .findViewById(R.id.city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An element of any other type keeps this empty string, so its row shows blank instead of
        // failing on a cast.
        String cityname = "";
        T city = mData.get(position);
        if (city instanceof CityEntity) {
        	cityname = ((CityEntity)city).name;
        } else if (city instanceof CommunityItem) {
        	cityname = ((CommunityItem)city).name;
        }
        
        holder.mCityNameTextView.setText(cityname);
        return convertView;
    }

    class ViewHolder {
        /** 城市名称 */
        public TextView mCityNameTextView;

        /**
         * The hash reads the text view, so it is only usable after getView has filled the holder.
         */
        @Override
        public int hashCode() {
            return mCityNameTextView.hashCode();
        }
    }
}
