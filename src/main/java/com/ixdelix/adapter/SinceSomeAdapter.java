/*
 * Shows SinceSome entries as rows with a name, a contact, an address and a selection marker. The
 * ViewHolder stored in the row's tag lets recycled rows skip findViewById. The marker is shown
 * only for the entry whose selectId is 1.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.SinceSome;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

/**
 * 具体地址适配器
 */
public class SinceSomeAdapter extends XZBaseAdapter {
    private List<SinceSome> mSinceSomeList;

    /**
     * The list is stored as given and must be non-null, because getCount calls size on it.
     */
    public SinceSomeAdapter(Context context, List<SinceSome> sinceSomeList) {
        super(context);
        mSinceSomeList = sinceSomeList;
    }

    @Override
    public int getCount() {
        return mSinceSomeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSinceSomeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.since_some_list_item, null);

            holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
            holder.mPhoneTextView = (TextView) convertView.findViewById(R.id.phone);
            holder.mAddrTextView = (TextView) convertView.findViewById(R.id.addr);
            holder.mAddressSelectImage = (ImageView) convertView.findViewById(R.id.address_select_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on every bind, so a recycled row never shows stale text from an
        // earlier entry.
        SinceSome sinceSome = mSinceSomeList.get(position);

        holder.mNameTextView.setText(sinceSome.name);
        holder.mPhoneTextView.setText(sinceSome.contact);
        holder.mAddrTextView.setText(sinceSome.address);

        // selectId 1 shows the marker; any other value hides it. INVISIBLE still reserves the
        // marker's space, so the row layout does not shift between selected and unselected
        // entries.
        if (sinceSome.selectId==1){
            holder.mAddressSelectImage.setVisibility(View.VISIBLE);
        }else {
            holder.mAddressSelectImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        private TextView mNameTextView;
        private TextView mPhoneTextView;
        private TextView mAddrTextView;
        private ImageView mAddressSelectImage;
    }
}
