/*
 * Shows a product's comments in a refreshable list with four filter tabs, each with a count.
 * setupViews reads goodsId, wires the tabs and, when goodsId is set, requests the counts. A
 * successful count reply loads the first tab's list and fills in the counts. A tab click stores
 * the tab in currentIndex, recolours the tabs and reloads the list with that index as the action.
 * Refreshes reuse currentIndex, and only state 2 appends results. Both requests send uid only when
 * Common returns one.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.R;
import com.ixdelix.adapter.GoodsEvaluationAdapter;
import com.ixdelix.entity.GoodsCommentEntity;
import com.ixdelix.entity.GoodsCommentNumEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品评论
 *
 */
public class GoodsCommentActivity extends BaseListActivity {
	private String goodsId; // 商品id
	/**
	 * The three id arrays and their view arrays are parallel and indexed by the COLUMN_*
	 * constants, so their order must match; the same index is sent as the list request's action.
	 */
	private TextView[] commentTv = new TextView[4];
	private int[] commentTv_id = new int[]{R.id.evaluation_all_tv,R.id.evaluation_praise_tv,R.id.evaluation_comments_tv, R.id.evaluation_bad_tv};
	private TextView[] commentNumTv = new TextView[4];
	private int[] commentNumTv_id = new int[]{R.id.evaluation_all_num,R.id.evaluation_praise_num,R.id.evaluation_comments_num, R.id.evaluation_bad_num};
	private LinearLayout[] commentLayout = new LinearLayout[4];
	private int[] commentLayout_id = new int[]{R.id.evaluation_all_layout,R.id.evaluation_praise_layout,R.id.evaluation_comments_layout, R.id.evalution_bad_layout};
	private static final int COLUMN_FIRST = 0;
	private static final int COLUMN_SECOND = 1;
	private static final int COLUMN_THREE = 2;
	private static final int COLUMN_FOUR = 3;
	/**
	 * Selected tab; refreshes reload this tab.
	 */
	private int currentIndex = 0;
	private GoodsEvaluationAdapter commentAdapter;
	/**
	 * Shared with the adapter, which reads it directly, so changes show after
	 * notifyDataSetChanged.
	 */
	private List<GoodsCommentEntity> goodsCommenytList = new ArrayList<GoodsCommentEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_comment);
	}
	
	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.goods_comment_title));
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		Intent intent = getIntent();
		if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("goodsId"))){
			goodsId = intent.getStringExtra("goodsId");
		}
		initView();
		if(!TextUtils.isEmpty(goodsId)){
			getGoodsCommentNum(goodsId);
		}

	}

	private void initView() {
		for (int i = 0; i < commentTv_id.length; i++) {
			commentTv[i] = (TextView) findViewById(commentTv_id[i]);
		}
		for (int i = 0;i < commentNumTv_id.length;i++) {
			commentNumTv[i] = (TextView) findViewById(commentNumTv_id[i]);
		}
		for (int i = 0; i < commentLayout_id.length; i++) {
			commentLayout[i] = (LinearLayout) findViewById(commentLayout_id[i]);
			commentLayout[i].setOnClickListener(this);
		}
	}
	
	private void updateListView() {
		// The adapter is created on the first load and reused afterwards.
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		} else {
			commentAdapter = new GoodsEvaluationAdapter(mContext, goodsCommenytList, mItemListener);
			mListView.setAdapter(commentAdapter);
		}
		
	}
	
	private void getGoodsCommentNum(final String goodsId){
		String uid = Common.getUid(mContext);
		Map<String, String> maps = new HashMap<String, String>();
		// uid is added only when non-empty; the goods id is always sent.
		if(!TextUtils.isEmpty(uid)){
			maps.put("uid", uid);
		}
		maps.put("id", goodsId);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				hideProgressDialog();
				// On failure nothing is loaded, because the list request below runs only after
				// counts come back successfully.
				if(!isSuccess){
					return;
				}
				Log.e("json_data",json.getString("data"));
				GoodsCommentNumEntity goodsCommentNums = JSONObject.parseObject(json.getString("data"), GoodsCommentNumEntity.class);
				// The first tab's list is requested before the counts are shown, even when parsing
				// the counts gives null.
				getGoodsCommentList(goodsId,COLUMN_FIRST, false);
				if(goodsCommentNums != null){
					initTopItemView(goodsCommentNums);
				}
				
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.GOODS_COMMENT_NUM, maps);
	}
    
	protected void initTopItemView(GoodsCommentNumEntity goodsCommentNums) {
		// Counts fill columns 0 to 3 in order: total, good, middle, poor.
		commentNumTv[COLUMN_FIRST].setText(goodsCommentNums.totalcount);
		commentNumTv[COLUMN_SECOND].setText(goodsCommentNums.goodcount);
		commentNumTv[COLUMN_THREE].setText(goodsCommentNums.middlecount);
		commentNumTv[COLUMN_FOUR].setText(goodsCommentNums.poorcount);
	}
	
	private void getGoodsCommentList(final String goodsId,int action, final boolean isPulldown){
		String uid = Common.getUid(mContext);
		Map<String, String> maps = new HashMap<String, String>();
		if(!TextUtils.isEmpty(uid)){
			maps.put("uid", uid);
		}
		maps.put("id", goodsId);
		// The action is the tab index; for example, the third tab sends "2".
		maps.put("action", String.valueOf(action));
		showProgressDialog();
		getListData(isPulldown, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject json) {
				hideProgressDialog();
				if(!isSuccess){
					return;
				}
				Log.e("json_data",json.getString("data"));
				// Loads with isPulldown false replace the list; loads with it true append, e.g. 10
				// shown and 10 returned gives 20.
				if (!isPulldown && goodsCommenytList != null && goodsCommenytList.size() > 0) {
					goodsCommenytList.clear();
				}
				List<GoodsCommentEntity> goodsCommentList = JSONArray.parseArray(json
						.getString("data"), GoodsCommentEntity.class);
				// A null parse leaves the list as it is after the clear, so the view shows it
				// emptied or unchanged.
				if(goodsCommentList != null){
					goodsCommenytList.addAll(goodsCommentList);
				}
				updateListView();
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.GOODS_COMMENT_LIST, maps);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		
		case R.id.evaluation_all_layout:
			// Each tab sets the index, recolours the tabs and reloads that tab's comments from
			// scratch.
			currentIndex = 0;
			switchTopItemBg(currentIndex);
			getGoodsCommentList(goodsId,currentIndex, false);
			break;
			
		case R.id.evaluation_praise_layout:
			currentIndex = 1;
			switchTopItemBg(currentIndex);
			getGoodsCommentList(goodsId,currentIndex, false);
			break;
			
		case R.id.evaluation_comments_layout:
			currentIndex = 2;
			switchTopItemBg(currentIndex);
			getGoodsCommentList(goodsId,currentIndex, false);
			break;
			
		case R.id.evalution_bad_layout:
			currentIndex = 3;
			switchTopItemBg(currentIndex);
			getGoodsCommentList(goodsId,currentIndex, false);
			break;
		default:
			break;
		}
	}
	private void switchTopItemBg(int index) {
		// The chosen tab's label and count take the highlight colour; the other three take
		// deep_gray.
		for (int i = 0; i < commentTv.length; i++) {
			if (index == i) {
				commentTv[i].setTextColor(getResources().getColor(R.color.goods_evaluation_tabtext));
			} else {
				commentTv[i].setTextColor(getResources().getColor(R.color.deep_gray));
			}
		}

		for (int i = 0; i < commentNumTv.length; i++) {
			if (index == i) {
				commentNumTv[i].setTextColor(getResources().getColor(R.color.goods_evaluation_tabtext));
			} else {
				commentNumTv[i].setTextColor(getResources().getColor(R.color.deep_gray));
			}
		}
	}
	
	ListViewItemListener mItemListener = new ListViewItemListener() {

		@Override
		public void onItemBtnClick(View convertView, int position) {
			convertView.getId();
		}
		@Override
		public void onItemBtnLongClick(View convertView, int position) {
			
		}
	};
	
	
	@Override
	protected void onRefreshStateChanged(int refreshState, PullToRefreshBase pulllist) {
		// Refresh states other than 1 and 2 are ignored.
		pullRrefresh(currentIndex, refreshState);
		
	}
	
	private void pullRrefresh(int index, int refreshState){
		// State 1 reloads the current tab from scratch; state 2 passes isPulldown true, so the
		// results are appended.
		if (refreshState == 1) {
			getGoodsCommentList(goodsId,index, false);
		} else if (refreshState == 2) {
			getGoodsCommentList(goodsId,index, true);
		}
	}

}
