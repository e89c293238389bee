/*
 * Shows one seller's shop: its header, a horizontal strip of goods categories and a
 * pull-to-refresh list of that category's goods. A shop object from the launching intent drives
 * everything: its id fetches the categories, and that response fills the header and loads the
 * first category's goods. Tapping a category, pulling or loading more refetches goods for the
 * index held in itemPosition. Follow and collect send the shop's current flag as the action and
 * flip it locally on success, then broadcast the new state. The more-sheet also offers sharing,
 * sending the shop to a chosen friend as a chat message, and reporting.
 */
package com.ixdelix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.EmojiBaseListActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.TargetActivitiy;
import com.ixdelix.adapter.ShopDetailHorizontalScrollViewAdapter;
import com.ixdelix.adapter.ShopGoodsListAdapter;
import com.ixdelix.entity.GoodsListEntity;
import com.ixdelix.entity.Shop;
import com.ixdelix.entity.ShopDetailCategoryItem;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.MyHorizontalScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 卖家详情
 */
public class ShopDetailActivity extends EmojiBaseListActivity implements AdapterView.OnItemClickListener{
	
	private LinearLayout leftBackLayout;
	private RelativeLayout rightMoreLayout;
	private XZImageLoader mImageLoader;
	private Dialog dlg;
	private Shop shop;
	private LinearLayout topLogoLayout;
	private ImageView logoImageView,shopImage;
	private TextView shopName,followTv,callTv,vipNumTv;
	/**
	 * Categories from the last category response, in server order; the scroll view's adapter and
	 * pull refresh both index into this same list.
	 */
	private List<ShopDetailCategoryItem> catrgoryLists = new ArrayList<ShopDetailCategoryItem>();
	private MyHorizontalScrollView horizontalScrollView;
	private LinearLayout shopCatrgoryLayout;
	/**
	 * The one list instance handed to the goods adapter; it is only cleared and refilled in place,
	 * so notifying the adapter is enough to redraw it.
	 */
	private List<GoodsListEntity> shopGoodsLists = new ArrayList<GoodsListEntity>();
	private ShopGoodsListAdapter shopGoodsListAdapter;
	private ShopDetailHorizontalScrollViewAdapter horizontalScrollViewAdapter;
	/**
	 * Index of the selected category; it starts at 0, which matches the first category loaded
	 * automatically after the categories arrive.
	 */
	private int itemPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail);
	}

	@Override
	public void setupViews() {
		// Views are looked up and the image loader is created before the intent is read, because
		// the network callbacks that follow write into those views and call the loader.
		super.setupViews();
		inivTitleView();
		initView();
		mImageLoader = new XZImageLoader(mContext, 0);
		getIntentsData(getIntent());
	}
	
	@Override
	public void refreshShop(Intent intent) {
		// Reloads the screen for the shop carried by the new intent, using the same path as the
		// first load.
		super.refreshShop(intent);
		getIntentsData(intent);
	}
	
	private void getIntentsData(Intent intent){
		// A missing intent or missing shop extra leaves the current shop and screen untouched and
		// sends no request.
		if(intent != null){
			if(intent.getSerializableExtra("shop") != null){
				shop = (Shop) intent.getSerializableExtra("shop");
				// The shop is stored before the request starts because the category callback reads
				// its fields in initMainView.
				getShopCategoryData(shop.id);
			}
		}
	}
	
	private void initView(){
		shopImage = (ImageView)findViewById(R.id.shop_image);
		followTv = (TextView)findViewById(R.id.follow_tv);
		callTv = (TextView)findViewById(R.id.call_tv);
		vipNumTv = (TextView) findViewById(R.id.goods_vip_tv);
		horizontalScrollView = (MyHorizontalScrollView)findViewById(R.id.shop_detail_scrollView);
		shopCatrgoryLayout = (LinearLayout)findViewById(R.id.shop_detail_categoryLayout);
		followTv.setOnClickListener(this);
		callTv.setOnClickListener(this);
		horizontalScrollView.setOnItemClickListener(onItemClickListener);
		// Goods rows open the goods detail screen through this activity's onItemClick.
		mListView.setOnItemClickListener(this);
		
	}

	private void updateListView() {
    	 // The adapter is created on the first call and only notified afterwards, since it already
    	 // holds shopGoodsLists.
    	 if(shopGoodsListAdapter != null){
    		 shopGoodsListAdapter.notifyDataSetChanged();
    	 }else{
    		 shopGoodsListAdapter = new ShopGoodsListAdapter(mContext, shopGoodsLists,mItemListener);
    		 mListView.setAdapter(shopGoodsListAdapter);
    	 }
    }
	
	/**
	 * Passed to every goods row; both callbacks currently do nothing.
	 */
	ListViewItemListener mItemListener = new ListViewItemListener() {

		@Override
		public void onItemBtnLongClick(View v, int position) {
		}

		@Override
		public void onItemBtnClick(View v, int position) {

		}
	};
	/*
	 * 关注
	 * */
	private void followShop(final String shopId,final int action){
    	// Following requires a login; without a uid the login screen opens and no request is sent.
    	final String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", shopId);
		// The action is the shop's current follow flag, so a shop at 0 is followed and one at 1 is
		// unfollowed.
		params.put("action", String.valueOf(action));
    	showProgressDialog();
		HttpRequest http = HttpRequest.getInstance(this);
		http.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject jsonObject) {
				hideProgressDialog();
				if (!isSuccess){
					return;
				}
				/**
				 * json数据
				 */
				Log.e("json_data", jsonObject.getString("data"));
				// On success the local flag and label are flipped to match: action 0 gives
				// is_follow 1 and the cancel label, action 1 gives 0 and the follow label.
				if(action == 0){
					shop.is_follow = 1;
					followTv.setText("取消关注");
				}else if(action == 1){
					shop.is_follow = 0;
					followTv.setText("+ 关注");
				}
				// The updated shop is broadcast so other screens can show the new follow state.
				Intent intent = new Intent();
				intent.putExtra("shop", shop);
				intent.setAction("com.xizuelife.intent.action.refresh.isfollow");
				sendBroadcast(intent);
			}

		}, "https://www.shopapp.example/index.php" + GlobalInterface.FOLLOW_SHOP, params);
    }
	
	/*
	 * 获取商品分类列表
	 * */
    private void getShopCategoryData(final String shopId) {
    	final String uid = Common.getUid(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", shopId);
		// Categories can be fetched while logged out; the uid is added only when one exists.
		if(!TextUtils.isEmpty(uid)){
			params.put("uid", uid);
		}
    	showProgressDialog();
    	getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject jsonObject) {
				hideProgressDialog();
				if (!isSuccess){
					return;
				}
				/**
				 * json数据
				 */
				Log.e("json_data", jsonObject.getString("data"));
				
				// A null parse result leaves the category list empty rather than failing.
				List<ShopDetailCategoryItem> categoryItems = JSONArray.parseArray(jsonObject.getString("data"), ShopDetailCategoryItem.class);
				
				if(catrgoryLists.size()>0){
					catrgoryLists.clear();
				}
				if(categoryItems != null){
					catrgoryLists.addAll(categoryItems);
				}
				// A new adapter is built over the refreshed list on every response, and
				// initMainView hands it to the scroll view.
				horizontalScrollViewAdapter = new ShopDetailHorizontalScrollViewAdapter(mContext, catrgoryLists);
				//初始化mShopDetailHorizontalScrollViewAdapter
				initMainView();
				//初始化第一页数据
				if(catrgoryLists != null&&catrgoryLists.size()>0){
					getShopGoodsList(shopId,catrgoryLists.get(0).id,false);
				}
			}
			
		}, "https://www.shopapp.example/index.php" + GlobalInterface.GET_SHOP_CATEGORY, params);
	}
    
    /*
     * 获取商品列表
     * */
    private void getShopGoodsList(String shopId,String cateId,final boolean isLoadMore){
    	final String uid = Common.getUid(mContext);
		Map<String, String> params = new HashMap<String, String>();
		if(!TextUtils.isEmpty(uid)){
			params.put("uid", uid);
		}
		params.put("shopid", shopId);
		params.put("shopcateid", cateId);
		showProgressDialog();
    	// isLoadMore goes both to getListData and to the callback, which decides whether the old
    	// rows are kept.
    	getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject jsonObject) {
				hideProgressDialog();
				if (!isSuccess){
					return;
				}
				/**
				 * json数据
				 */
				Log.e("json_data", jsonObject.getString("data"));
				
				List<GoodsListEntity> listEntities = JSONObject.parseArray(jsonObject.getString("data"), GoodsListEntity.class);
				// A refresh replaces the rows and a load-more appends; for example two pages of 10
				// give 20 rows, while a refresh after that gives 10 again.
				if(!isLoadMore){
					if(shopGoodsLists != null && shopGoodsLists.size()>0){
						shopGoodsLists.clear();
					}
				}
				// An empty or null page adds nothing, so a refresh that returns nothing leaves the
				// list empty.
				if(listEntities != null && listEntities.size() > 0){
					shopGoodsLists.addAll(listEntities);
				}
				updateListView();
			}

		}, "https://www.shopapp.example/index.php" + GlobalInterface.LOVE_LIFE_GOODS_LIST, params);
    }

	//初始化卖家详情
	private void initMainView() {
		// Builds the category strip from the adapter made in the category callback.
		horizontalScrollView.initDatas(horizontalScrollViewAdapter);
		vipNumTv.setText("会员 "+shop.membercount);
		// Shops without a logo or large banner fall back to bundled drawables instead of loading a
		// blank URL.
		if(!TextUtils.isEmpty(shop.logo)){
			mImageLoader.loadImage(mContext, logoImageView, shop.logo);
		}else{
			logoImageView.setImageResource(R.drawable.login_icon);
		}
		shopName.setText(shop.name);
		if(!TextUtils.isEmpty(shop.logoadlarge)){
			mImageLoader.loadImage(mContext, shopImage, shop.logoadlarge);
		}else{
			shopImage.setImageResource(R.drawable.shop_bg);
		}
		// A follow flag other than 0 or 1 leaves the button text as it was.
		if(shop.is_follow == 0){
			followTv.setText("+ 关注");
		}else if(shop.is_follow == 1){
			followTv.setText("取消关注");
		}
		// Creates the goods adapter if needed, so the list is attached even before any goods
		// arrive.
		updateListView();
	}

	private void inivTitleView() {
		leftBackLayout = (LinearLayout) findViewById(R.id.left_layout);
		rightMoreLayout = (RelativeLayout) findViewById(R.id.right_more_layout);
		topLogoLayout = (LinearLayout) findViewById(R.id.shop_detail_top_layout);
		logoImageView = (ImageView)findViewById(R.id.shop_logoImageView);
		shopName = (TextView) findViewById(R.id.shop_name);
		
		findViewById(R.id.add_btn).setOnClickListener(this);
		leftBackLayout.setOnClickListener(this);
		rightMoreLayout.setOnClickListener(this);
		topLogoLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The keyboard is hidden before any action, so a screen change does not leave it open.
		hideKeyboard();
        switch (view.getId()) {
        case R.id.left_layout:
        	finish();
       	break;
		case R.id.shop_detail_top_layout:
			Intent intent = new Intent();
			intent.putExtra("title", "卖家详情");
			intent.putExtra("shop", shop);
			intent.setClass(mContext, ShopIntroduceActivity.class);
			startActivity(intent);
			break;
        case R.id.follow_tv:
        	// Passes the current flag, which followShop sends as the action to toggle it.
        	followShop(shop.id, shop.is_follow);
        	break;
        case R.id.call_tv:
        	callNumber(shop.contact);
        	break;
        case R.id.add_btn:
        	showMoreDialog();
        	break;
        default:
                break;
        }
    }
	
	private void callNumber(String number){
    	// Only numbers accepted by isMobileNum are dialled; anything else is ignored without
    	// feedback.
    	if(FeatureFunction.isMobileNum(number)){
    		ToolUtil.callPhone(mContext, number);
    	}
    }

	@SuppressWarnings("deprecation")
	private void showMoreDialog() {
		dlg = new Dialog(this, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.goods_detail_dialog, null);
		// A minimum width far wider than a screen makes the sheet stretch across the whole width.
		layout.setMinimumWidth(10000);

		Button cancel = (Button) layout.findViewById(R.id.goods_detail_cancelbtn);
		cancel.setText(this.getResources().getString(R.string.cancel));

		LinearLayout forwardLayout = (LinearLayout) layout.findViewById(R.id.forward_layout);
		Button forward = (Button) layout.findViewById(R.id.forward_btn);
		// The forward entry and the find-group row are hidden for shops; collect, share,
		// send-to-friend and report stay visible.
		forward.setVisibility(View.GONE);
		forwardLayout.setVisibility(View.GONE);
		Button collection = (Button) layout.findViewById(R.id.collection_btn);
		
		// The label shows the action a tap will take: 0 offers collecting, 1 offers cancelling it.
		int collectionType = shop.iscollection;
		if(collectionType == 0){
			collection.setText("收藏");
 		}else if(collectionType == 1){
 			collection.setText("取消收藏");
 		}
		collection.setOnClickListener(moreOnClickListener);
		Button share = (Button) layout.findViewById(R.id.share_btn);
		share.setOnClickListener(moreOnClickListener);
		Button shareFriend = (Button) layout.findViewById(R.id.share_friends_btn);
		
		LinearLayout sendToFriendsLayout = (LinearLayout) layout.findViewById(R.id.send_to_friends_layout);
		
		shareFriend.setOnClickListener(moreOnClickListener);
		sendToFriendsLayout.setOnClickListener(moreOnClickListener);
		
		LinearLayout layoutFindGroup = (LinearLayout) layout.findViewById(R.id.findgrouplayout);
		layoutFindGroup.setVisibility(View.GONE);
		
		Button btnReport = (Button) layout.findViewById(R.id.report_btn);
		btnReport.setOnClickListener(moreOnClickListener);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});

		WindowManager.LayoutParams params = dlg.getWindow()
				.getAttributes();
		params.x = 0;
		params.y = -1000;
		// Bottom gravity pins the sheet to the lower edge, and outside taps or back close it.
		params.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(params);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}
	
	View.OnClickListener moreOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// 先判断是否有登录成功
			String uid = Common.getUid(mContext);
			// Every sheet action requires a login; without a uid the login screen opens and the
			// sheet stays open.
			if (TextUtils.isEmpty(uid)) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				return;
			}

			switch (view.getId()) {
			case R.id.collection_btn:
				dlg.dismiss();
				collection(dlg);
				break;
			case R.id.share_btn:
				dlg.dismiss();
				shareToAll();
				break;
			// The send-to-friends row and its button lead to the same action.
			case R.id.send_to_friends_layout:
			case R.id.share_friends_btn:
				dlg.dismiss();
				shareToFriend();
				break;
			case R.id.report_btn:
				dlg.dismiss();
				Intent intent = new Intent();
				// The report screen gets a numeric type and the shop id as the reported item.
				intent.putExtra("type", 8);
				intent.putExtra("reportId", shop.id);
				intent.setClass(mContext, UserReportActivity.class);
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	protected void collection(Dialog dlg) {
		dlg.dismiss();
		// Dismisses the sheet, then toggles the shop's collected state on the server.
		collecteShop(shop.id);
	}
	
	private void collecteShop(final String shopId) {
		final String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", shopId);
		// The current collected flag is sent as the action, the same toggle scheme as following.
		params.put("action", String.valueOf(shop.iscollection));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				// Unlike the other requests, a failure here is reported to the user in a toast.
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject jsonObject) {
				hideProgressDialog();
				if (!isSuccess)
					return;
				/**
				 * json数据
				 */
				Log.e("json_data", jsonObject.getString("data"));
				 // On success the flag flips; only a cancelled collection also broadcasts a
				 // refresh of the collection list.
				 if (shop.iscollection == 0) {
					new XZToast(mContext, "收藏成功");
					shop.iscollection = 1;
				} else if(shop.iscollection == 1){
					shop.iscollection = 0;
					new XZToast(mContext, "取消成功");
					// 发送广播刷新收藏列表
					sendBroadcast(new Intent("com.lovelife.intent.action.REFRESH_GOODS_COLLECTION"));
				}
				// Every successful toggle broadcasts the new flag so other screens can update
				// their collected state.
				Intent intent = new Intent();
				intent.putExtra("isCollected", shop.iscollection);
				intent.setAction("com.xizuelife.intent.action.refresh.iscollected");
				sendBroadcast(intent);
			}
		}, "https://www.shopapp.example/index.php" + GlobalInterface.COLLECT_SHOP, params);
	}
	
	// 分享都所有朋友
	protected void shareToAll() {
		String title = mContext.getResources().getString(R.string.share_title);
		String desc = mContext.getResources().getString(R.string.share_url);
		String content = mContext.getResources().getString(R.string.share_content);
		String downUrl = mContext.getResources().getString(R.string.share_download_url);

		// Shares the app's fixed title, link, text and download address from resources rather than
		// anything about this shop.
		shareContent(title, desc, content, downUrl, 0, "", "", "");
	}
	
	// 分享需要跳转到列表中选择要分享的人员
	protected void shareToFriend() {
		Intent intent = new Intent();
		intent.putExtra("isGiveOutGMoney", false);
		intent.setClass(mContext, TargetActivitiy.class);
		// Request code 68 is matched in onActivityResult to receive the chosen friend.
		this.startActivityForResult(intent, 68);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A friend message is sent only for code 68, a RESULT_OK, and data that carries a user.
		if (requestCode == 68) {
			if (resultCode == RESULT_OK) {
				if (data == null)
					return;
				User user = (User) data.getSerializableExtra("user");
				if (user != null) {
					sendGoodsMsgToFriends(user);
				}
			}
		}
	}
	
	private void sendGoodsMsgToFriends(User user) {
		// 100: 单聊会话
		TCSession session = TCChatManager.getInstance().getSessionByID(user.uid, 100);
		if (session == null) {
			session = new TCSession();
			session.setChatType(100);
			session.setSessionName(user.name);
			session.setSessionHead(user.head);
			session.setFromId(user.uid);
		}
		
		// 发送推荐消息
		TCMessage recomandMsg = new TCMessage();
		// A random UUID tags each message so every send is distinct.
		recomandMsg.setMessageTag(UUID.randomUUID().toString());
		recomandMsg.setToId(session.getFromId());
		recomandMsg.setToName(session.getSessionName());
		recomandMsg.setToHead(session.getSessionHead());
		// Sender fields come from the stored login result, which is looked up once for each field.
		recomandMsg.setFromId(Common.getLoginResult(mContext).uid);
		recomandMsg.setFromName(Common.getLoginResult(mContext).name);
		recomandMsg.setFromHead(Common.getLoginResult(mContext).head);
		recomandMsg.setChatType(session.getChatType());
		recomandMsg.setMessageType(101);
		recomandMsg.setSendTime(System.currentTimeMillis());
		// The shop itself travels as the message's extended string, serialized by Shop.getInfo.
		String jsonString = Shop.getInfo(shop);
		recomandMsg.setMessageExtendStr(jsonString);
		Intent recomandIntent = new Intent("com.research.intent.action.ACTION_SEND_RECOMAND");
		recomandIntent.putExtra("recomandMsg", recomandMsg);
		recomandIntent.putExtra("session", session);
		// The send is handed off by broadcast with the message and session, and the success toast
		// follows at once, not after any delivery result.
		sendBroadcast(recomandIntent);
		
		new XZToast(mContext, "发送成功");
	}
	
	private void sendGoodsToFriends(User user) {
		final String uid = Common.getUid(mContext);

		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
		// The whole shop serialized to JSON is sent as the message content, and action is always
		// 10.
		String jsonData = getJsonRequestParameter(shop);

		Map<String, String> params = new HashMap<String, String>();
		params.put("uids", user.uid);
		params.put("uid", uid);
		params.put("content", jsonData);
		params.put("action", "10");

		showProgressDialog();
		HttpRequest httpRequest = HttpRequest.getInstance(mContext);
		httpRequest.requestJSON(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject jsonObject) {
				hideProgressDialog();
				if (!isSuccess)
					return;
				
				new XZToast(mContext, "发送成功");
			}
		}, "https://www.shopapp.example/index.php" + GlobalInterface.SEND_TO_FRIENDS, params);

	}
	
	private String getJsonRequestParameter(Shop mShop) {
		try {
			// Returns null if serialization throws, and the null then becomes the request content.
			String jsonData = JSONObject.toJSON(mShop).toString();
			Log.i("JsonData：", jsonData);
			return jsonData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onRefreshStateChanged(int refreshType, PullToRefreshBase refreshView) {
		// Pull refresh and load-more always act on the currently selected category.
		pullRrefresh(itemPosition, refreshType);
	}

	private void pullRrefresh(int position,int type){
		// Ignores the request when no shop is loaded or the stored index is outside the category
		// list, for example index 2 with only 2 categories.
		if(shop == null || position < 0 || position >= catrgoryLists.size()){
			return;
		}
		// Type 1 reloads the first page and type 2 appends the next one; other types do nothing.
		if(type == 1){//下拉涮新
			getShopGoodsList(shop.id, catrgoryLists.get(position).id, false);
		}else if(type == 2){//加载更多
			getShopGoodsList(shop.id, catrgoryLists.get(position).id, true);
		}
	}

	MyHorizontalScrollView.OnItemClickListener onItemClickListener = new MyHorizontalScrollView.OnItemClickListener() {
		@Override
		public void onClick(View view, int index) {
			// The tapped index is kept so later pulls reload the same category.
			itemPosition = index;
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.shop_bg_lv);
			TextView textView = (TextView) view.findViewById(R.id.item_name_tv);
			layout.setBackgroundResource(R.drawable.artical_selected_bg);
			textView.setTextColor(Color.parseColor("#1e902b"));
			// Scrolls by whole item widths to bring the tapped title to the left edge, for example
			// index 3 with 120 px items scrolls to 360.
			horizontalScrollView.scrollTo(index * view.getWidth(),0);//将选中的Title移动到左边
			
			// Old goods are cleared and redrawn first so the previous category's rows don't show
			// while the new ones load.
			if(shopGoodsLists != null&& shopGoodsLists.size() > 0){
				shopGoodsLists.clear();
				updateListView();
			}
			
			// 更新列表数据
			mListView.setSelection(0);
			// A full reload of page one for the tapped category, not an append.
			getShopGoodsList(shop.id, catrgoryLists.get(index).id,false);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The list position runs one ahead of shopGoodsLists, so position 1 opens the first goods
		// entry.
		String goodsId = shopGoodsLists.get(position - 1).id;
		Intent intent = new Intent();
		intent.putExtra("goodsId", goodsId);
		intent.putExtra("fromShop", true);
		intent.setClass(mContext, GoodsDetailActivity.class);
		// The goods detail screen opens with request code 64 and is told it came from a shop.
		startActivityForResult(intent, 64);
	}
}
