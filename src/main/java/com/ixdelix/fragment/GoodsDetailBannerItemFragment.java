/*
 * One page of a goods image banner: shows a single image and, when tapped, opens the multi-image
 * viewer on the whole gallery at this page's position. The owner supplies the image and position
 * through the setters; setImageRes loads at once if the view exists, otherwise onCreateView loads
 * the stored value.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdelix.R;
import com.ixdelix.ShowMultiImageActivity;
import com.ixdelix.entity.Picture;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.XZImageLoader;

import java.util.ArrayList;

public class GoodsDetailBannerItemFragment extends BaseFragment{

	private ImageView imageView;
	private int position;
	private String imageRes;
	private ArrayList<Picture> gallery = new ArrayList<Picture>();
	private XZImageLoader mImageLoader;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Arguments must be set; without a "gallery" entry the list stays empty.
		if (bundle.getSerializable("gallery") != null) {
			gallery = (ArrayList<Picture>) bundle.getSerializable("gallery");
		}
		mImageLoader = new XZImageLoader(mContext, R.drawable.normal);
		View view = inflater.inflate(R.layout.fragment_banner_item, container,false);
		imageView = (ImageView) view.findViewById(R.id.imageView1);
		mImageLoader.loadImage(mContext, imageView, imageRes);
	
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
	}

	public void setImageRes(String image) {
		this.imageRes = image;
		// Before onCreateView runs, only the value is stored.
		if (imageView != null && mImageLoader != null) {
			mImageLoader.loadImage(mContext, imageView, image);
		}
	}

	public void setPositon(int position) {
		this.position = position;
	}
	
	
	@Override
	 public void onClick(View v) {
		super.onClick(v);	
		Intent intent = new Intent(mContext, ShowMultiImageActivity.class);
		// Passes the full gallery, a hide flag of 1 and this page's position so the viewer opens
		// at the tapped image.
		intent.putExtra("picList",gallery);	
		intent.putExtra("hide", 1);
		intent.putExtra("pos",position);
		mContext.startActivity(intent);
	}
}
