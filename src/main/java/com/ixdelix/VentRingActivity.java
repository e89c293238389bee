/*
 * Lists vents for the signed-in user in a pull-to-refresh list, under a title bar whose right
 * button opens the compose screen. getVentListData fills mVentList, which the adapter wraps
 * directly. A pull-down reloads the list, a pull-up appends to it, and a successful return from
 * the compose screen reloads it. Row buttons toggle praise or open a menu, and tapping a row opens
 * its detail screen with the vent as the "entity" extra.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.VentRingAdapter;
import com.ixdelix.entity.Browse;
import com.ixdelix.entity.Vent;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.MMAlert;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 介绍：发泄圈
 */
public class VentRingActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
    
    /**
     * Backing list of the adapter. It is only changed in place, so notifyDataSetChanged is enough
     * to redraw.
     */
    private List<Vent> mVentList = new ArrayList<Vent>();
    private VentRingAdapter mAdapter;
    /**
     * Handles taps on buttons inside rows: the praise area toggles praise for that row, and the
     * more area opens a three-entry menu.
     */
    private ListViewItemListener mListener = new ListViewItemListener() {

        @Override
        public void onItemBtnLongClick(View view, int position) {

        }

        @Override
        public void onItemBtnClick(View view, int position) {
            switch (view.getId()) {
            case R.id.praise_layout:
                // 点击点评
            	praiseMoving(position);
                break;
            case R.id.more_layout:

                MMAlert.showAlert(mContext, "", new String[] { "转发", "分享","举报" }, "",
                        new MMAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                case 0:

                                    break;
                                case 1:

                                    break;
                                case 2:

                                    break;
                                }
                            }

                        });
                break;
            default:
                break;
            }
        }

    };
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vent_ring_view);
	}
	
	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, R.drawable.send_map_btn, "发泄圈");
		// The right title button is routed to onClick, where it starts the compose screen.
		mTitleLayout.findViewById(R.id.right_btn).setOnClickListener(this);
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        mListView.setOnItemClickListener(this);
        getVentListData(false);
	}
	
	   // 获取列表 isLoadMore:是否是加载更多操作
    private void getVentListData(final boolean isLoadMore) {
        final String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
        showProgressDialog();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        getListData(isLoadMore, new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }

            @Override
			public void onComplete(boolean ok, JSONObject response) {
                hideProgressDialog();
                if (!ok) {
                    return;
                }

                final List<Vent> ventList = JSONArray.parseArray(
                        response.getString("data"), Vent.class);
                
                // A fresh load empties the list before adding; a load-more appends. An empty
                // response after a fresh load leaves the list empty.
                if (!isLoadMore && mVentList != null && mVentList.size() > 0) {
                	mVentList.clear();
                }
                if (ventList != null && ventList.size() > 0) {
                	mVentList.addAll(ventList);
                }
                updatListView();
            }

        }, "https://www.server.example/index.php" + GlobalInterface.VENTLISTS, params);
    }
    
    private void updatListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new VentRingAdapter(mContext, mVentList, mListener);
            mListView.setAdapter(mAdapter);
        }
    }
    
    
    /**
     * Toggles praise on the row at position: ispraise 1 sends action 1 to cancel, and anything
     * else sends action 0 to add.
     */
    private void praiseMoving(int position) {
        final String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
        // The id is captured rather than the position, and the callback looks the row up by that
        // id.
        final int vid = mVentList.get(position).id;

        int action = 0; // 0点评 1取消
        int currentPraise = mVentList.get(position).ispraise; // 当前状态
        if (currentPraise == 1) {
            action = 1;
        } else {
            action = 0;
        }
   
        final int actionState = action;

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("vid", String.valueOf(vid));
        params.put("action", String.valueOf(action));
        
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }
            
            @Override
            public void onComplete(boolean ok, JSONObject response) {
                hideProgressDialog();
                if (!ok) {
                    return;
                }
                
                final Browse browse = JSONObject.parseObject(response.getString("data"), Browse.class);
                
                if (browse != null) {
                    // Finds the row by id, copies the server's counts, flips ispraise to match the
                    // action sent, redraws and stops at the first match. If no row has that id,
                    // nothing changes.
                    for (int i = 0; i < mVentList.size(); i++) {
                        if (mVentList.get(i).id == vid) {
                        	mVentList.get(i).commentCount = browse.commentCount;
                        	mVentList.get(i).praiseCount = browse.praiseCount;

                            if (actionState == 0) {
                            	mVentList.get(i).ispraise = 1;
                            } else if (actionState == 1) {
                            	mVentList.get(i).ispraise = 0;
                            }

                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }

        }, "https://www.server.example/index.php" + GlobalInterface.VENTPRAISE, params);
    }

	@Override
    protected void onRefreshStateChanged(int refreshState,
            PullToRefreshBase pullToRefreshBase) {
        // State 1 reloads from scratch, and state 2 loads more.
        if (refreshState == 1) {
            getVentListData(false);
        } else if (refreshState == 2) {
            getVentListData(true);
        }
    }
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
        switch (v.getId()) {
        case R.id.leftlayout:
            finish();
            break;
        case R.id.right_btn: // "发送"按钮
        	Intent intent = new Intent();
        	intent.setClass(mContext, SendVentRingActivity.class);
        	// Request code 82 is matched in onActivityResult to refresh the list after sending.
        	startActivityForResult(intent, 82);
        
            break; 
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the compose screen triggers a full reload.
		if (requestCode == 82 && resultCode == RESULT_OK) {
			getVentListData(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(mContext, VentDetailActivity.class);
		// Position is offset by one before indexing mVentList, so list position 1 maps to the
		// first vent. The Vent goes in as a Serializable extra, which VentDetailActivity reads
		// back with getSerializableExtra.
		intent.putExtra("entity", mVentList.get(position - 1));
        startActivity(intent);
		
	}

}
