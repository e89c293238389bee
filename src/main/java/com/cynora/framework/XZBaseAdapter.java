/*
 * Base list adapter that holds a LayoutInflater and an XZImageLoader for its subclasses. An idle
 * flag decides whether loadImage actually loads, so images can be skipped while a list scrolls.
 * The count, item and view methods return empty values, so an instance used as is shows no rows.
 */
package com.cynora.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class XZBaseAdapter extends BaseAdapter {
	protected Context 			mContext;
	protected LayoutInflater 	mInflater;
	protected int 				logoWidth = 0;
	protected int				logHeight = 0;
	protected XZImageLoader 		mImageLoader;
	protected boolean				mIsIdle = true;//正在滑动的时候不装载.

	/**
	 * With a null context, the inflater and the image loader stay null.
	 */
	public XZBaseAdapter(Context cxt) {
		mContext = cxt;
		
		if(mContext != null) {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = new XZImageLoader(mContext,0);
		}
	}
	
	public XZBaseAdapter(Context cxt,int size) {
		mContext = cxt;
		
		if(mContext != null) {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = new XZImageLoader(mContext,size);
		}
	}
	
	protected void loadImage(ImageView imgView, String imageUrl)
	{
		// When not idle, the image view is left unchanged. A later redraw, such as the one
		// BaseListActivity triggers at scroll idle, calls this again.
		if(mIsIdle)
		{
			mImageLoader.loadImage(mContext, imgView, imageUrl);
		}
	}
	
	/**
	 * The flag is not reset to true by BaseListActivity, so whoever sets it to false must also set
	 * it back.
	 */
	public void setIdleState(boolean idle)
	{
		mIsIdle = idle;
	}
	
	public boolean getIdleState()
	{
		return mIsIdle ;
	}
	
	@Override
	public int getCount() {
		// Returning 0 means getView is never called for an adapter that does not override these
		// methods.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
