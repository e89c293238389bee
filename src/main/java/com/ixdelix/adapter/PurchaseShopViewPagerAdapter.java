/*
 * Shows a product's gallery as full-size, center-cropped `ImageView` pages, loading each picture's
 * `smallUrl` through `XZImageLoader`. Tapping any page opens `ShowMultiImageActivity` with the
 * whole list. A null gallery becomes an empty list, giving zero pages.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelix.R;
import com.ixdelix.ShowMultiImageActivity;
import com.ixdelix.entity.Picture;
import com.cynora.framework.XZImageLoader;

import java.util.ArrayList;

/**
 * 门店进货ViewPager适配器
 */
public class PurchaseShopViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	// 图片加载器
	protected XZImageLoader mImageLoader;
	
	private ArrayList<Picture> gallery;
	
	public PurchaseShopViewPagerAdapter(Context content,ArrayList<Picture> gallery) {
		super();
		mImageLoader = new XZImageLoader(mContext, R.drawable.normal);
		this.mContext  = content;
		if(gallery == null) {
			this.gallery = new ArrayList<Picture>();
		} else {
			this.gallery = gallery;
		}
	}

	@Override
	public int getCount() {
		return gallery.size();
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The image view is created with the application context; the click handler below uses
		// `mContext`.
		final ImageView imageView = new ImageView(mContext.getApplicationContext());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowMultiImageActivity.class);
				// Passes the full list and starts at index 0 whichever page was tapped.
				intent.putExtra("picList", gallery);
				intent.putExtra("hide", 1);
				intent.putExtra("pos", 0);
				mContext.startActivity(intent);
			}
		});
		

		// Pages with a null picture or empty `smallUrl` stay without a loaded image.
		if (gallery.size() > 0) {
			Picture picture = gallery.get(position);
			if(picture != null && !TextUtils.isEmpty(picture.smallUrl)) {
				mImageLoader.loadImage(mContext, imageView, picture.smallUrl);
			}
		}
		((ViewPager) container).addView(imageView, 0);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
