/*
 * Lists text titles, one per string, and each one sits in a fixed-size cell a third of the screen
 * wide. The constructor computes the cell size once, initView applies it to the layout of each
 * newly inflated row, and getView sets the title. All rows share one click listener, the adapter
 * itself, which opens GoHomeServiceDetailActivity whichever row was tapped.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.activity.GoHomeServiceDetailActivity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GoHomeServiceAdapter
 * @Description: 回程宝的适配器
 */
public class GoHomeServiceAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * 商品图片的宽高
     */
    private int goodsImageHeight = 0;
    private int goodsImageWidth = 0;

    private Context mContext;
    private List<String> mDataList;

    public GoHomeServiceAdapter(Context context, List<String> beans) {
        this.mContext = context;
        // A null list is replaced by an empty one, so getCount returns zero. A non-null list is
        // kept by reference.
        if (beans == null) {
            mDataList = new ArrayList<String>();
        } else {
            this.mDataList = beans;
        }
        // Integer division drops the remainder. For example, 1080 and 1081 pixel wide screens both
        // give a width of 360.
        this.goodsImageWidth = ScreenUtils.getScreenWidth(mContext) / 3;
        // The height is the width plus px2dip of 10, so the cell's height differs from its width
        // by that converted amount.
        this.goodsImageHeight = goodsImageWidth + FeatureFunction.px2dip(mContext, 10.0F);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        String bean = null;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.go_home_service_view, null);
            viewHolder = new ViewHolder();
            initView(viewHolder, v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        bean = mDataList.get(position);
        setDataToView(viewHolder, bean);
        // The listener is the adapter itself, and it does not inspect the view. Every row
        // therefore opens the same screen.
        v.setOnClickListener(this);
        return v;
    }

    private void setDataToView(ViewHolder viewHolder, String bean) {
        viewHolder.goHomeName.setText(bean);
    }

    private class ViewHolder {
        private LinearLayout goHomeLayout;
        private ImageView goHomeImage;
        private TextView goHomeName;
    }

    /**
     * The new layout params replace whatever size the inflated layout declared, so every cell gets
     * the precomputed width and height.
     */
    private void initView(ViewHolder viewHolder, View v) {
        viewHolder.goHomeImage = (ImageView) v.findViewById(R.id.goHome_service_image);
        viewHolder.goHomeName = (TextView) v.findViewById(R.id.goHome_service_title);
        viewHolder.goHomeLayout = (LinearLayout) v.findViewById(R.id.goHome_service_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(goodsImageWidth, goodsImageHeight);
        viewHolder.goHomeLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // No extras are added, so the detail activity learns nothing about which title was tapped.
        Intent intent = new Intent();
        intent.setClass(mContext, GoHomeServiceDetailActivity.class);
        mContext.startActivity(intent);
    }
}
