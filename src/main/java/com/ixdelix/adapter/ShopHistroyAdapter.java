/*
 * Shows grouped search entries: each ShopListroy item becomes a row with a title and a container
 * of clickable entries that is rebuilt on every bind. Type 1 lays its entries out horizontally as
 * fixed-width inflated tags. Types 2, 3 and 4 stack full-width TextViews vertically, and any other
 * type adds no entries. A click passes the item type, a search type or index, and the entry's
 * keyword (or its name when the keyword is empty) to the SearchShopDialog.OnSearchClick listener.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.ShopListroy;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.SearchShopDialog;

import java.util.List;

public class ShopHistroyAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Must not be null, because getCount calls size() on it directly.
     */
    private List<ShopListroy> mData;
    private Context mContext;
    /**
     * Width of one type-1 tag: a fifth of the screen width. For example, 1080 px gives 216 px, so
     * five tags fill a row.
     */
    private int mWidth;
    private SearchShopDialog.OnSearchClick mListener;
    public ShopHistroyAdapter(Context context, List<ShopListroy>shopListroys, SearchShopDialog.OnSearchClick listener) {
        this.mContext = context;
        this.mData = shopListroys;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWidth=ScreenUtils.getScreenWidth(mContext)/5;
        this.mListener = listener;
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
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row inflates the layout and looks up its title and child container; a
        // recycled row takes them from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shop_listroy_item, null);
            holder = new ViewHolder();
            holder.mParentTitleTextView = (TextView) convertView
                    .findViewById(R.id.parent_titel);
            holder.mChildLayout=(LinearLayout) convertView.findViewById(R.id.child_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listeners can capture it. They read the entry from this item
        // when clicked, not when the row is bound.
        final ShopListroy item = mData.get(position);
        holder.mParentTitleTextView.setText(item.parentTitle);
        // A reused row is cleared first, so an item with null or empty children shows no
        // children.
        holder.mChildLayout.removeAllViews();
        if (item.shopListroy!=null&&item.shopListroy.size()>0){
            // A reused row's children from the item it showed before are cleared before adding
            // new ones.
            if (holder.mChildLayout.getChildCount()>0){
                holder.mChildLayout.removeAllViews();
            }

            // Type 1 builds horizontal tags from the tag_view layout.
            if (item.type==1){
                holder.mChildLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i=0;i<item.shopListroy.size();i++){
                    // A final copy of the loop counter, so each anonymous listener captures its
                    // own position.
                    final int index =i;
                    // Each tag is inflated fresh rather than recycled and is sized mWidth wide
                    // with wrapped height.
                    View tagView = LayoutInflater.from(mContext).inflate(
                            R.layout.tag_view, null);
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(mWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tagView.setLayoutParams(layoutParam);
                    TextView titleView = (TextView) tagView.findViewById(R.id.tag_title);
                    // The label falls back to the entry's name when its keyword is null or empty;
                    // the click handler applies the same rule to the key it sends.
                    if (TextUtils.isEmpty(item.shopListroy.get(i).keyword)){
                        titleView.setText(item.shopListroy.get(i).name);
                    }else{
                        titleView.setText(item.shopListroy.get(i).keyword);
                    }
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String key = "";
                            if (TextUtils.isEmpty(item.shopListroy.get(index).keyword)){
                                key = item.shopListroy.get(index).name;
                            }else{
                                key = item.shopListroy.get(index).keyword;
                            }
                            // Type-1 clicks send the entry's own search_type through the
                            // three-argument searchListener.
                            mListener.searchListener(item.type, item.shopListroy.get(index).search_type, key);
                        }
                    });
                    holder.mChildLayout.addView(tagView);
                }
            }else if (item.type==2||item.type==3||item.type==4){
                // Types 2 to 4 build plain TextViews in code, full width, with 10 dp padding on
                // each side converted to pixels and 14 sp black text.
                holder.mChildLayout.setOrientation(LinearLayout.VERTICAL);
                for (int i=0;i<item.shopListroy.size();i++){
                    final int index =i;
                    TextView textView = new TextView(mContext);
                    textView.setBackgroundResource(R.drawable.home_child_menu_bg);
                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    btnParams.gravity=Gravity.CENTER;
                    textView.setLayoutParams(btnParams);
                    textView.setPadding(FeatureFunction.dip2px(mContext,10),FeatureFunction.dip2px(mContext,10),
                            FeatureFunction.dip2px(mContext,10),FeatureFunction.dip2px(mContext,10));
                    textView.setTextColor(mContext.getResources().getColor(
                            R.color.application_black));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    if (TextUtils.isEmpty(item.shopListroy.get(i).keyword)){
                        textView.setText(item.shopListroy.get(i).name);
                    }else{
                        textView.setText(item.shopListroy.get(i).keyword);
                    }
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String key = "";
                            if (TextUtils.isEmpty(item.shopListroy.get(index).keyword)){
                                key = item.shopListroy.get(index).name;
                            }else{
                                key = item.shopListroy.get(index).keyword;
                            }
                            // Type 4 sends the entry's index in place of its search_type. Types 2
                            // and 3 also send the group title, through the four-argument overload.
                            if (item.type==4){
                                mListener.searchListener(item.type,index, key);
                            }else{
                                mListener.searchListener(item.type, item.shopListroy.get(index).search_type, key,item.parentTitle);
                            }
                        }
                    });
                    holder.mChildLayout.addView(textView);
                }
            }
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView mParentTitleTextView;
        LinearLayout mChildLayout;

        @Override
        public int hashCode() {
            // Sums both views' hash codes, so it throws if either field is still null.
            return mParentTitleTextView.hashCode()+mChildLayout.hashCode();
        }
    }
}
