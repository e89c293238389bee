/*
 * Ships an order for a shop. It loads the delivery methods available for the shop and order into a
 * list. Tapping a method with isPublic 1 opens WriteOrderonActivity; any other method shows a fare
 * confirmation dialog and posts the shipment directly. Shop id, order id and user name come from
 * the launching intent. A successful post finishes this screen and sends a close broadcast that
 * every screen registered for that action, this one included, answers by finishing.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.R;
import com.ixdelix.adapter.DeliverGoodsAdpter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.DeliverType;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MMAlert;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配送方式
 */
public class DeliverGoodsActivity extends BaseListActivity implements AdapterView.OnItemClickListener{
	/**
	 * Handed to the adapter; it is only cleared and refilled in place.
	 */
	private List<DeliverType> mData=new ArrayList<DeliverType>();
	private DeliverGoodsAdpter mAdapter;
	private TextView mCynoraDeliverBtn;
	private String mShopid;
	private String mOrderId;
	private TextView mSelfDeliverBtn;
	private String mUserName;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_view);
    }
	 

	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, "发货");		
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		mListView.setOnItemClickListener(this);
		// Pull-to-refresh is disabled, which is why onRefreshStateChanged is left empty.
		mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
		mShopid=getIntent().getStringExtra("shopid");
		mOrderId =getIntent().getStringExtra("orderid");
		mUserName = getIntent().getStringExtra("username");
		IntentFilter filter = new IntentFilter();
		// commitData sends this same action after a successful shipment, so every screen
		// registered for it closes.
		filter.addAction("com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE");
		registerReceiver(mFinishBroadcat, filter);
		getTransportType();
	}
	private void getTransportType(){
		//1. 如果没有网络，则提醒用户查看网络连接
		if(!Common.getNetWorkState()){
			new XZToast(mContext, "请检查网络连接");
			return ;
		}
		//2.如果未登录，则提醒用户登录
		String uid=Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			new XZToast(mContext, "请登录");
			return ;
		}
		if(TextUtils.isEmpty(mShopid) ||TextUtils.isEmpty(mOrderId)){
			new XZToast(mContext, "店铺或商品不存在");
			return ;
		}
		Map<String, String> parmas=new HashMap<String, String>();
		parmas.put("uid", uid);
		parmas.put("orderid", mOrderId);
		parmas.put("shopid", mShopid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				// The Volley error's message is shown as is.
				new XZToast(mContext, error.getMessage());
				
			}
			
			@Override
			public void onComplete(boolean state, JSONObject result) {
				hideProgressDialog();
				if(!state){
					return ;
				}
				Log.e("DeliverGoodsActivty", result.toString());
				AppState state2=new AppState(result.getString("state"));
				if(state2==null){
					new XZToast(mContext, "配送方式不存在");
					return ;
				}
				String errorMsg=state2.errorMsg;
				// A non-zero code only shows the message; the data field is still parsed and
				// listed.
				if(state2.code!=0){
					new XZToast(mContext, errorMsg);
				}
				// When data is missing or empty, the list ends up empty after the clear below.
				List<DeliverType> list=JSON.parseArray(result.getString("data"), DeliverType.class);
				if(mData !=null && mData.size()>0){
					mData.clear();
				}
				if(list !=null && list.size()>0){
					mData.addAll(list);
				}
				updateListView();
			}
		}, "https://www.api-host.example/index.php"+GlobalInterface.EXPRESS, parmas);
	}

	private void updateListView(){
		if(mAdapter !=null){
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter=new DeliverGoodsAdpter(mContext, mData);
			mListView.setAdapter(mAdapter);	
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
	
	
		}
	}	

	@Override
	protected void onRefreshStateChanged(int refreshViewState, PullToRefreshBase refreshView) {
		
		
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
		// Positions are offset by one, so position 1 maps to mData index 0. Position 0 and any
		// out-of-range position are ignored.
		int actualposition=position-1;
		if(actualposition < 0 ||actualposition>=mData.size()){
			return ;
		}
		final DeliverType deliverType=mData.get(actualposition);
		//isPublic为1时跳转到填写订单页面,否则弹出运费确认框
		if(deliverType.isPublic==1){
			Intent intent = new Intent(mContext, WriteOrderonActivity.class);
			// The whole DeliverType goes to the next screen, together with the shop and order ids.
			intent.putExtra("entity", mData.get(actualposition));
			intent.putExtra("shopid", mShopid);
			intent.putExtra("orderId", mOrderId);
			startActivity(intent);
		}else{
			// The dialog shows the user name and the method's fee. On confirm, the text from its
			// callback is sent as remarks, along with the method's id and fee.
			MMAlert.showTransportPriceDialog(mContext, mUserName, deliverType.expressfee, 2, new MMAlert.OnAlertOkSelectId(){

				@Override
				public void onOkClick(int id, String text) {
					commitData(text, deliverType.id, deliverType.expressfee);
				}
				
			}, null);
			
		}
				
	}

	//2.提交 
	private void commitData(String remarks, String fare, double expressFree) {
		// 1.获取用户信息
		String uid = Common.getUid(mContext);
		// The same login, shop and order checks as getTransportType run again, because the dialog
		// callback can arrive later.
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return ;
		}
		// 2.获取店铺信息
		if (TextUtils.isEmpty(mShopid)) {
			new XZToast(mContext, "店铺不存在");
			return ;
		}
		// 4.获取该订单信息
		if (TextUtils.isEmpty(mOrderId)) {
			new XZToast(mContext, "该订单不存在");
			return ;
		}
		Map<String, String> params = new HashMap<String, String>();		
		// 5.设置用户id
		params.put("uid", uid);
		// 6.设置店铺id
		params.put("shopid", mShopid);
		// 7.设置订单id
		params.put("orderid", mOrderId);
		// The chosen method's id is sent under the key "fare".
		params.put("fare", fare);
		// The fee and the isUser flag are sent only for a non-zero fee. For example, 0.0 sends
		// neither, while 5.0 sends expressfee "5.0" and isUser "1".
		if (expressFree !=0) {
			params.put("expressfee", String.valueOf(expressFree));
			params.put("isUser", "1");
		}
		
		// Remarks are optional and are left out when empty.
		if (!TextUtils.isEmpty(remarks)) {
			params.put("fh_remark", remarks);
		}
		
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.getMessage());
				
			}
			
			@Override
			public void onComplete(boolean state, JSONObject result) {
				hideProgressDialog();
				if(!state){
					return ;
				}
				AppState state2=new AppState(result.getString("state"));
				if(state2==null){
					new XZToast(mContext, "发货失败");
					return ;
				}
				String errorMsg=state2.errorMsg;
				if(state2.code!=0){
					// On failure the server message is shown, or "发货失败" when it is empty, and the
					// screen stays open.
					errorMsg = TextUtils.isEmpty(errorMsg) ? "发货失败" : errorMsg;
					new XZToast(mContext, errorMsg);
					return ;
				}				
				errorMsg = TextUtils.isEmpty(errorMsg) ? "发货成功" : errorMsg;
				new XZToast(mContext, errorMsg);
				// The screen finishes first, then the close broadcast tells every other screen
				// registered for the action to finish too.
				finish();
				Intent intent = new Intent("com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE");
				sendBroadcast(intent);
			}
		}, "https://www.api-host.example/index.php"+GlobalInterface.SENDORDER, params);
	}
	BroadcastReceiver mFinishBroadcat = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without an action are ignored.
			if(intent !=null && !TextUtils.isEmpty(intent.getAction())){
				String action=intent.getAction();
				if(action.equals("com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE")){
					finish();
				}
				
			}else{
				return ;
			}
		}
		
	};
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if(mFinishBroadcat!=null){
        	// Pairs with registerReceiver in setupViews; if setupViews never ran,
        	// unregisterReceiver throws IllegalArgumentException.
        	unregisterReceiver(mFinishBroadcat);
        }
    }
}
