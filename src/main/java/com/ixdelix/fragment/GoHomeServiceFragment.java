/*
 * Fills a grid with four fixed service labels. setupViews calls initView, which builds the label
 * list through initGridView and hands it to GoHomeServiceAdapter; the root view is inflated once
 * and reused.
 */
package com.ixdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixdelix.R;
import com.ixdelix.adapter.GoHomeServiceAdapter;
import com.cynora.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GoHomeServiceFragment extends BaseFragment{
	private View mView;
	private List<String> mData;
	private GridView gridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 // Reusing the view requires detaching it from its previous parent, since a view can have
		 // only one.
		 if (mView != null) {
			 ViewGroup parent = (ViewGroup) mView.getParent();
			 if (parent != null)
				 parent.removeView(mView);
		 } else {
			 mView = inflater.inflate(R.layout.gohome_service_fragment, container, false);
		 }
		 
		 return mView;
	}
	
	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		initView();
	}
	
	private void initGridView(){
		// A new list is built on each call, so labels never accumulate; their order is the display
		// order.
		mData = new ArrayList<String>();
		mData.add("家政");
		mData.add("外卖");
		mData.add("桶装水");
		mData.add("洗衣");
	}
	
	private void initView(){
		gridView = (GridView) mView.findViewById(R.id.goHome_GridView);
		initGridView();
		GoHomeServiceAdapter adapter = new GoHomeServiceAdapter(mContext, mData);
		gridView.setAdapter(adapter);
		
	}
	
}
