/*
 * Supplies a ViewPager with one full-size, center-cropped ImageView per banner, showing a
 * placeholder drawable until the banner's logo is loaded. Tapping a page reads the banner at that
 * page's position and starts the goods detail, goods list or web view activity according to its
 * type. getItemPosition returns POSITION_NONE, so the pager discards and rebuilds every page when
 * the data set changes.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelix.R;
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.activity.GoodsListActivity;
import com.ixdelix.activity.LoadingWebView;
import com.ixdelix.entity.LoveShopBanner;
import com.cynora.framework.XZImageLoader;

import java.util.ArrayList;

/**
 * viewpager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
	
	private ArrayList<LoveShopBanner> bannerUrls;
	private Context mContext;
	protected XZImageLoader mImageLoader;

	public ViewPagerAdapter(Context context, ArrayList<LoveShopBanner> path) {
		mContext = context;
		mImageLoader = new XZImageLoader(mContext, R.drawable.normal);
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (path == null) {
			this.bannerUrls = new ArrayList<LoveShopBanner>();
		} else {
			this.bannerUrls = path;
		}
	}

	public int getCount() {
		return bannerUrls.size() ;
	}

	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own ImageView, so comparing identity is enough.
		return view == (View) object;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public Object instantiateItem(ViewGroup container, final int position) {
		// The view is built on the application context, while the activities below are started on
		// mContext.
		ImageView image = new ImageView(mContext.getApplicationContext());
		{
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.normal);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoveShopBanner banner = bannerUrls.get(position);
					if (banner.type == 0) {// 商品详情
						// Type 0 passes cate_id under the goodsId key, while type 1 passes the
						// same field as cateid inside a bundle; a banner of any other type does
						// nothing when tapped.
						Intent intent = new Intent();
						intent.putExtra("goodsId", banner.cate_id);
						intent.setClass(mContext, GoodsDetailActivity.class);
						mContext.startActivity(intent);
					} else if (banner.type == 1) { // 分类详情
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("cateid", banner.cate_id);
						intent.putExtras(bundle);
						intent.setClass(mContext, GoodsListActivity.class);
						mContext.startActivity(intent);
					} else if (banner.type == 2) {// 打开链接
						Intent intent = new Intent();
						intent.putExtra("content", banner.content);
						intent.setClass(mContext, LoadingWebView.class);
						mContext.startActivity(intent);
					}
				}
			});
		}
		// With an empty logo the page keeps the placeholder set above.
		if (!TextUtils.isEmpty(bannerUrls.get(position).logo)) {
			image.setVisibility(View.VISIBLE);
			mImageLoader.loadImage(image, bannerUrls.get(position).logo, R.drawable.normal);
		}
		((ViewPager) container).addView(image, 0);
		return image;
	}

	public Parcelable saveState() {
		// Returning null means the pager keeps no saved state for this adapter.
		return null;
	}

	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
