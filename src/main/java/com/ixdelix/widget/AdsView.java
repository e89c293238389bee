/*
 * Shows a list of AdsEntity items in a full-size ViewPager, one center-cropped image per page,
 * loaded by XZImageLoader from the entry's logo. getAdsList fetches the list on a new background
 * thread through Common.getLoveLifeInfo(). It then posts to the main looper, where mAdsList is
 * replaced, the adapter notified and the view shown or hidden. mAdsList is touched only on the
 * main thread, inside the posted runnable and the adapter callbacks.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynora.framework.XZImageLoader;
import com.ixdelix.activity.LoadingWebView;
import com.ixdelix.entity.AdsEntity;
import com.ixdelix.global.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位：按位置从服务器取广告列表，以可左右滑动的图片显示；点击有链接的广告打开网页。没有广告时隐藏。
 */
public class AdsView extends RelativeLayout {

	private final android.support.v4.view.ViewPager mPager;
	/**
	 * Backing list of AdsAdapter; it is refilled in place and never reassigned.
	 */
	private final List<AdsEntity> mAdsList = new ArrayList<AdsEntity>();
	/**
	 * Main-looper handler, so results from the worker thread are applied on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AdsView(Context context) {
		this(context, null);
	}

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new android.support.v4.view.ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPager.setAdapter(new AdsAdapter());
	}

	/**
	 * 在后台线程取广告，取到后在主线程刷新；lat、lng 为 0 时不按位置筛选。
	 */
	public void getAdsList(final int position, final long lat, final long lng) {
		new Thread() {
			public void run() {
				List<AdsEntity> list = null;
				try {
					// Any exception leaves list null, which is treated like an empty result: the
					// pager empties and the view is hidden.
					list = Common.getLoveLifeInfo().getAdsList(position, lat, lng);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final copy so that the inner Runnable can capture it.
				final List<AdsEntity> result = list;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdsList.clear();
						if (result != null) {
							mAdsList.addAll(result);
						}
						mPager.getAdapter().notifyDataSetChanged();
						setVisibility(mAdsList.isEmpty() ? View.GONE : View.VISIBLE);
					}
				});
			}
		}.start();
	}

	private class AdsAdapter extends PagerAdapter {
		private final XZImageLoader mImageLoader = new XZImageLoader(getContext());

		@Override
		public int getCount() {
			return mAdsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, so a
			// new list of the same size still shows the new images.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The entity is captured per page, so a click opens that page's own news_url, and an
			// empty URL makes the click do nothing.
			final AdsEntity ads = mAdsList.get(position);
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageLoader.loadImage(getContext(), image, ads.logo);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(ads.news_url)) {
						Intent intent = new Intent(getContext(), LoadingWebView.class);
						// The URL is passed to LoadingWebView under the extra key "content".
						intent.putExtra("content", ads.news_url);
						getContext().startActivity(intent);
					}
				}
			});
			// The ImageView is both the page view and the key object, which matches the identity
			// check in isViewFromObject.
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
