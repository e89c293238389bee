/*
 * Lists one tab of a card-bag screen page by page, with pull-to-refresh and load-more. setupViews
 * registers the refresh listener and sends the first request. getCarBagList sends uid, token and
 * page, and its callback replaces or extends mList and writes the total count into the host
 * activity's third label. showData adds nine blank rows, then builds the adapter or refreshes the
 * existing one. The state and currPage fields tie each request to its reply and to the indicator
 * that must be stopped.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.CardBagActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CradBagFragmentThree extends BaseFragment implements View.OnClickListener{

	private View mView;

	MaterialRefreshLayout mRefreshLaout;
    RecyclerView mRecyclerView;

	/** 当前页 */
	private int currPage = 1;
	/** 数据总页数 */
	private int totalPage = 1;
	/** 分页尺寸 */
	private int pageSize = 20;
	
	private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    /**
     * Set by setupViews, refreshData and loadMoreData, and read when the reply or a failure
     * arrives to choose how mList and the indicator are handled.
     */
    private int state = STATE_NORMAL;
	
	/**
	 * Only the NORMAL branch of showData creates this; later refreshes and page loads just notify
	 * it.
	 */
	private CommonAdapter<User> oneAdapter;
	
	/**
	 * Server rows plus nine trailing blank rows; its contents change in place and the adapter is
	 * told through notifyDataSetChanged.
	 */
	private List<User> mList = new ArrayList<User>();

	public static CradBagFragmentThree newInstance() {
		CradBagFragmentThree vf = new CradBagFragmentThree();
		return vf;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_card_bag, container, false);
		return mView;
	}

	@Override
	public void setupViews(View parent) {
		super.setupViews(parent);
		mRecyclerView = (RecyclerView) parent.findViewById(R.id.recyclerview);
		mRefreshLaout = (MaterialRefreshLayout) parent.findViewById(R.id.refresh_view);
		
		initRefreshLayout();
		// A new view starts in NORMAL on page 1, so its first reply builds the adapter.
		state = STATE_NORMAL;
        currPage = 1;   
		getCarBagList();
	}

	private void getCarBagList(){
		String mUid = Common.getUid(mContext);
		// Without a uid the login screen opens, and the empty check below then skips the request.
		checkIsLogin(mUid);
		if(TextUtils.isEmpty(mUid)) {
			onLoadFailed();
			return;
		}
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("uid",mUid);
		paramsMap.put("token",Common.getToken(mContext));
		// The page number is sent as a string built from currPage.
		paramsMap.put("page", ""+currPage);
		showProgressDialog();
		CallBack<JSONObject> b = new CallBack<JSONObject>(){
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				onLoadFailed();
			}
			
			@Override
			public void onComplete(boolean isSuccess, JSONObject o) {
				hideProgressDialog();

				if(!isSuccess) {
					onLoadFailed();
					return;
				}
				// Every state except MORE replaces the list, so a refresh or first load does not
				// repeat rows already shown. MORE drops the previous page's nine empty rows.
				if(state != STATE_MORE){
					if(mList != null && mList.size() >0)
						mList.clear();
				} else if(mList.size() >= 9){
					// Example: with 40 data rows and 9 blanks (49 in all), indices 40 to 48 are
					// removed, and page three's rows follow row 39.
					mList.subList(mList.size() - 9, mList.size()).clear();
				}
				int count = 0;
				JSONObject pageInfo = o.getJSONObject("pageInfo");
				// A reply without pageInfo leaves totalPage and currPage unchanged and shows a
				// count of 0.
				if(pageInfo != null){
					totalPage = pageInfo.getIntValue("pageCount");
					// Taking the server's page keeps load-more in step even if the server returns
					// a different page from the one asked for.
					currPage = pageInfo.getIntValue("page");
					count = pageInfo.getIntValue("total");
				}
				List<User> list = JSONArray.parseArray(o.getString("data"), User.class);
				if(list != null && list.size() >0){
					mList.addAll(list);
				}
				String show = ""+count;
				// Counts up to 99 show as numbers; 100 or more show as 99+.
				if(count > 99){
					show = "99+";
				}
				CardBagActivity act = (CardBagActivity) mContext;
				// The host must be CardBagActivity; getText3 supplies the label for this tab.
				act.getText3().setText("已过期("+show+")");

				showData();
			}
		};
		getData(b,"https://www.app-host.example/index.php" + GlobalInterface.MYGROUP,paramsMap);
	}
	
	private void checkIsLogin(String mUid){
		if(TextUtils.isEmpty(mUid)) {
			Intent intent = new Intent();
        	intent.setClass(mContext, LoginActivity.class);
        	startActivity(intent);
			return;
		}
	}
	
	private void onLoadFailed(){
		if(state == STATE_MORE){
			// Takes back the increment from loadMoreData, so a failed page is asked for again next
			// time.
			currPage--;
			mRefreshLaout.finishRefreshLoadMore();
		}else{
			mRefreshLaout.finishRefresh();
		}
	}
	
	private void showData(){
		 // Nine blanks go after the data on each load; onComplete removes them in MORE before
		 // adding the next page.
		 for (int i = 0; i < 9; i++) {
			 mList.add(new User());
        }
      switch (state) {
	      case STATE_NORMAL:
	    	  // Here the indicator stops before the adapter is built.
	    	  mRefreshLaout.finishRefresh();
	    	  oneAdapter = new CommonAdapter<User>(mContext,
	    			  R.layout.item_card_bag_three,mList){
			            @Override
			            protected void convert(ViewHolder holder, User item, int position) {

			            }
			          };
			  mRecyclerView.setAdapter(oneAdapter);
		      mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		      mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		      oneAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
		          @Override
		          public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		          }
		
		          @Override
		          public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
		              return false;
		          }
		      });
	        break;
	      case STATE_REFREH:
	    	  oneAdapter.notifyDataSetChanged();
              // A refresh reloads from page 1, so the view returns to the top.
              mRecyclerView.scrollToPosition(0);
              mRefreshLaout.finishRefresh();
	        break;
	      case STATE_MORE:
	    	  oneAdapter.notifyDataSetChanged();
              mRecyclerView.scrollToPosition(mList.size());
              mRefreshLaout.finishRefreshLoadMore();
	        break;           
	      }
	}
	
	 private void loadMoreData() {  
		 state = STATE_MORE;
         // Example: currPage 2 becomes 3 before the request is sent.
         currPage = ++currPage ;
         getCarBagList();       
    }  
	
	private void refreshData(){
		state = STATE_REFREH;
		currPage = 1;
		// After a failed first load the adapter is still null, and the REFRESH branch would call
		// notifyDataSetChanged on it, so NORMAL creates it.
		if(oneAdapter == null)
			state = STATE_NORMAL;
		getCarBagList();
	}
	
	private void initRefreshLayout(){
		mRefreshLaout.setLoadMore(true);
		mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
	        @Override
	        public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
	            refreshData();	        	
	        }

	        @Override
	        public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
	            super.onRefreshLoadMore(materialRefreshLayout);
	            // With currPage 2 and totalPage 2 no request is sent; the toast shows and the
	            // indicator is stopped.
	            if(currPage < totalPage)
	            	loadMoreData();
	            else{
	            	new XZToast(mContext,"没有更多数据啦");
	            	mRefreshLaout.finishRefreshLoadMore();
	            }
	        }
	    });
	}
}
