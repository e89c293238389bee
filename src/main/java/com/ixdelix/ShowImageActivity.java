package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixdelix.entity.UploadImg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures full screen, one page each, with "n/total" as the title. Type 1 pages through the
 * chosen pictures of "img_list" (UploadImg, placeholders skipped) from "pos" and lets the user
 * delete them: the rest of the list comes back as "img_list" with result code 2. Otherwise it shows
 * the one picture of "imageurl" (a web address or a file path).
 */
public class ShowImageActivity extends IndexActivity implements ViewPager.OnPageChangeListener {

	/** Result code of type 1 after a delete. */
	public static final int RESULT_IMAGE_LIST = 2;

	protected List<String> mPaths = new ArrayList<String>();
	private ViewPager mViewPager;
	private PagerAdapter mAdapter;

	private List<UploadImg> mImageList;
	/** For each page, its entry in mImageList. */
	private List<Integer> mListIndex = new ArrayList<Integer>();
	private boolean mDeleted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
	}

	@Override
	public void setupViews() {
		int page = loadImages();
		if (mImageList != null) {
			setRightTextTitleContent(R.drawable.back_btn, getString(R.string.show_image_delete), "");
		} else {
			setTitleContent(R.drawable.back_btn, 0, "");
		}
		mViewPager = (ViewPager) findViewById(R.id.show_image_pager);
		mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Glide.with(mContext).load(mPaths.get(position)).into(imageView);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// Pages are rebuilt after a delete.
				return POSITION_NONE;
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);
		if (page > 0 && page < mPaths.size()) {
			mViewPager.setCurrentItem(page);
		}
		showIndex();
	}

	/** Fills mPaths from the intent and returns the page to open. */
	protected int loadImages() {
		if (getIntent().getIntExtra("type", 0) != 1) {
			String url = getIntent().getStringExtra("imageurl");
			if (!TextUtils.isEmpty(url)) {
				mPaths.add(url);
			}
			return 0;
		}
		mImageList = (List<UploadImg>) getIntent().getSerializableExtra("img_list");
		if (mImageList == null) {
			mImageList = new ArrayList<UploadImg>();
		}
		fillFromList();
		int page = mListIndex.indexOf(getIntent().getIntExtra("pos", 0));
		return page < 0 ? 0 : page;
	}

	private void fillFromList() {
		mPaths.clear();
		mListIndex.clear();
		for (int i = 0; i < mImageList.size(); i++) {
			UploadImg img = mImageList.get(i);
			if (img.mType == 0 && !TextUtils.isEmpty(img.mPicPath)) {
				mPaths.add(img.mPicPath);
				mListIndex.add(i);
			}
		}
	}

	private void showIndex() {
		if (titileTextView != null) {
			titileTextView.setText(mPaths.isEmpty() ? "" : (mViewPager.getCurrentItem() + 1) + "/" + mPaths.size());
		}
	}

	private void deleteCurrent() {
		if (mPaths.isEmpty()) {
			return;
		}
		mImageList.remove((int) mListIndex.get(mViewPager.getCurrentItem()));
		mDeleted = true;
		fillFromList();
		if (mPaths.isEmpty()) {
			finish();
			return;
		}
		mAdapter.notifyDataSetChanged();
		showIndex();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rightlayout && mImageList != null) {
			deleteCurrent();
			return;
		}
		super.onClick(v);
	}

	@Override
	public void finish() {
		if (mDeleted) {
			setResult(RESULT_IMAGE_LIST, new Intent().putExtra("img_list", (Serializable) mImageList));
		}
		super.finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		showIndex();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
