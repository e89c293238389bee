/*
 * Shows a convenience-store goods list for one community: a header holding a row of sub-category
 * tabs and a rotating banner pager, above a list whose rows let the user change cart quantities.
 * Data arrives through fragment arguments, setValue or a load broadcast; each path sets
 * mShopEntity and mCommunityId and calls showData, which rebuilds the tabs, and building the tabs
 * selects the first one, loads its banners via showAds and fetches its goods via getGoodsData.
 * Quantity changes from the adapter pass own-shop, closed and size checks, then become add, adjust
 * or delete requests whose success updates mGoodsList and the adapter and broadcasts cart refresh
 * intents. A background thread advances the banner every five seconds through viewHandler until
 * onDestroy sets mRotationStopped.
 */
package com.ixdelix.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.ConvenientStoreGoodsAdapter;
import com.ixdelix.adapter.ViewPagerAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ConvenientStoreGoods;
import com.ixdelix.entity.LoveShopBanner;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.entity.NearlyShopItem;
import com.ixdelix.entity.ShopCartNumEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.NumChangeListener;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.MyViewPager;
import com.ixdelix.widget.ViewPagerControl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ConvenientStoreGoodsListFragment extends BaseListFragment  {
	
	protected XZImageLoader mImageLoader;
	
	private RelativeLayout mAdsLayout;
	/**
	 * Id of the selected sub-category, sent as cat_id; getGoodsData refuses to run while it is
	 * empty.
	 */
	public String mCatId;
	
	/**
	 * Index of the banner page currently shown; showCircle highlights the dot at this index, and
	 * showAds resets it to 0.
	 */
	public int mPageIndxe=0;
	private ConvenientStoreGoodsAdapter gridAdapter;
	/**
	 * Backing list shared with the adapter, so it is cleared and refilled in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<ConvenientStoreGoods> mGoodsList = new ArrayList<ConvenientStoreGoods>();
	private int mCommunityId;
	
	private View mHeadView;
	
	private MyViewPager myViewpager;
	ViewPagerAdapter pagerAdapter;
	private LinearLayout mLayoutCircle;
	private LinearLayout mImageLayout;
	private NearlyShopEntity mShopEntity;
	
	//便利店种类展开封面
	private ArrayList<LoveShopBanner> bannerUrl = new ArrayList<LoveShopBanner>();
	private int viewPagerCurrentIndex=0;
	private boolean isContinue=true;
	/**
	 * Volatile because the rotation thread reads it while onDestroy writes it on the main thread.
	 */
	private volatile boolean mRotationStopped;
	private ViewPagerControl viewPagerControl;
	/**
	 * Next banner page for the rotation thread; whatOption advances it and wraps it, and
	 * onPageSelected syncs it to manual swipes.
	 */
	private AtomicInteger what;
	/**
	 * Together with mImageHeiht this gives a 500:160 banner ratio used to size the ads area in
	 * onCreate.
	 */
	private int mImageWidth = 500;
	private int mImageHeiht = 160;
	private int mHeight;
	
	
	private ImageView goTopImageView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mShopEntity = (NearlyShopEntity) bundle.getSerializable("entity");
			mCommunityId = bundle.getInt("communityid", 0);
		}
		mImageLoader = new XZImageLoader(mContext,0);
		// Scales the banner height to the screen width, e.g. a 1080 px wide screen gives 1080 /
		// 500 * 160 = 345.6, truncated to 345 px.
		mHeight = (int)((float)ScreenUtils.getScreenWidth(mContext)/mImageWidth*mImageHeiht);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.convenient_store_goodslist, container,	false);
	}
	
	/**
	 * Lets a host swap the shop entity and community after creation; mHeadView and mListView must
	 * already exist, so this only works after setupViews.
	 */
	public void setValue(int communityId, NearlyShopEntity entity)
	{
		mShopEntity = entity;
		mCommunityId = communityId;
		showData();
	}
	
	@Override
	public void setupViews(View v) {
		super.setupViews(v);
		
		// The header is inflated without a parent; showData attaches it to the list once, when the
		// adapter is first created.
		mHeadView = LayoutInflater.from(mContext).inflate(R.layout.convenient_store_child_fragment_head_view, null);
		mAdsLayout = (RelativeLayout)mHeadView.findViewById(R.id.ads_layout);
		mImageLayout = (LinearLayout)mHeadView.findViewById(R.id.image_layout);
		// Fixes the ads area height to the value computed in onCreate so the banner keeps its
		// aspect ratio.
		mAdsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mHeight));
		mLayoutCircle = (LinearLayout)mHeadView.findViewById(R.id.circlelayout);
		myViewpager = (MyViewPager)mHeadView.findViewById(R.id.fragment_view_pager);

		mHeadView.findViewById(R.id.child_menu_layout).setVisibility(View.VISIBLE);
		mListView.setDivider(null);
		mListView.smoothScrollToPosition(0);
		goTopImageView=(ImageView) v.findViewById(R.id.img_overlay);
		goTopImageView.setOnClickListener(this);
		
		if(Build.VERSION.SDK_INT>=9){
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER); 
		}
		mListView.setHeaderDividersEnabled(false);
		mListView.setBackgroundResource(R.color.white);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Position 0 is the header view, so the go-top button only appears once the list
				// has scrolled past the header and the first goods row.
				if(firstVisibleItem>1)
				{
					goTopImageView.setVisibility(View.VISIBLE);
				}
				else
				{
					goTopImageView.setVisibility(View.GONE);
				}
			}
		});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xizuelife.intent.action.ACTION_REFRESH_CONVENIENTSTORE_GOODS");
		filter.addAction("com.xizuelife.intent.action.ACTION_LOADCONVENIENTSTOREGOODS");
		// Android 13 and later take an export flag; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app. The registration is undone in onDestroyView.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			
			// A refresh reloads the goods of the current mCatId and community without changing the
			// tabs.
			if (action.equals("com.xizuelife.intent.action.ACTION_REFRESH_CONVENIENTSTORE_GOODS")) {
				getGoodsData(false,false);
			}
			else if (action.equals("com.xizuelife.intent.action.ACTION_LOADCONVENIENTSTOREGOODS")) {
				// This path reads its extras under the keys entitys and communityids, not the
				// argument keys used in onCreate.
				mShopEntity = (NearlyShopEntity) intent.getSerializableExtra(
						"entitys");
				mCommunityId = intent.getIntExtra("communityids", 0);
				showData();
			}
		}
	};
	
	/**
	 * Rebuilds the tabs, which also starts the first goods fetch, then empties the list so old
	 * rows vanish until the response arrives.
	 */
	private void showData() {
		initChldMenu((LinearLayout) mHeadView.findViewById(R.id.child_menu));
		if (mGoodsList != null && mGoodsList.size() > 0)
			mGoodsList.clear();
		
			// The header is added only on the first call, together with creating the adapter,
			// because it must not be added twice; later calls just refresh the existing adapter.
			if (gridAdapter == null) {
				mListView.addHeaderView(mHeadView);
				gridAdapter = new ConvenientStoreGoodsAdapter(mContext,mGoodsList);
				mListView.setAdapter(gridAdapter);
			} else {
				gridAdapter.notifyDataSetChanged();
			}
			// Listeners are set again on every call, so the adapter always reports quantity
			// changes to this fragment's two handlers.
			gridAdapter.setNumChangeListener(numChangeListener);
			gridAdapter.setGoodsNumChangedListener(goodsNumChangedListener);
		mListView.setVisibility(View.VISIBLE);
	
	}
	
	/**
	 * Fills the tab row from mShopEntity.mSecondMenuList; returns with an empty row when there is
	 * no entity.
	 */
	private void initChldMenu(LinearLayout childMenuLayout) {
		if (childMenuLayout.getChildCount() > 0)
			childMenuLayout.removeAllViews();
		// Four equal tab widths after reserving 20 dp per tab, e.g. a 1080 px screen where 80 dp
		// converts to 240 px gives (1080 - 240) / 4 = 210 px per tab.
		int bw = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction
				.dip2px(mContext, 20 * 4)) / 4;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(bw,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (mShopEntity == null)
			return;
		List<NearlyShopItem> mSecondMenuList = mShopEntity.mSecondMenuList;
		if (mSecondMenuList == null)
			mSecondMenuList = mShopEntity.mSecondMenuList = new ArrayList<NearlyShopItem>();
		// Every category except one specific name gets an extra first tab that uses the shop
		// entity's own id, covering the whole category.
		boolean isShowAll = mShopEntity != null && mShopEntity.name.equals("香烟") ? false: true;
		if (isShowAll)
			mSecondMenuList.add(0, new NearlyShopItem(mShopEntity.id + "", "全部"));
		StringBuilder scChange= new StringBuilder();
		for (int i = 0; i < mSecondMenuList.size(); i++) {
			// Copied into finals so each click listener remembers its own tab index and list.
			final int id = i;
			final List<NearlyShopItem> secondMenu = mSecondMenuList;
			View catagaryView = LayoutInflater.from(mContext).inflate(
					R.layout.tag_view, null);
			TextView textView = (TextView) catagaryView
					.findViewById(R.id.tag_title);
			textView.setText(mSecondMenuList.get(i).getName());
			scChange.append(mSecondMenuList.get(i).getName());
			catagaryView.setLayoutParams(params);
			// The first tab is selected without a click: its banners are loaded and its goods
			// fetched while the row is being built.
			if (i == 0){// 默认选中第一个
				if(bannerUrl!=null&&bannerUrl.size()>0){
					bannerUrl.clear();
				}
				if(mShopEntity.mSecondMenuList.get(i).ads!=null){
					bannerUrl.addAll(mShopEntity.mSecondMenuList.get(i).ads);
				}
				showAds();
				mCatId =  mSecondMenuList.get(i).getId();
				catagaryView.setSelected(true);
				this.getGoodsData(false, false);
			}
			catagaryView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							// Walks every tab so exactly the clicked one ends up selected and all
							// others are cleared.
							for (int i = 0; i < childMenuLayout.getChildCount(); i++) {
								if (i == id) {
									childMenuLayout.getChildAt(i).setSelected(
											true);
									mCatId = secondMenu.get(id).getId();
									// A sub-item without an id falls back to the shop entity's id,
									// so the request still has a category.
									if(TextUtils.isEmpty(mCatId)){
										mCatId = mShopEntity.id;
									}
									// Banners are replaced, not appended, so the pager only shows
									// the clicked tab's ads.
									if(bannerUrl!=null&&bannerUrl.size()>0){
										bannerUrl.clear();
									}
									if(mShopEntity.mSecondMenuList.get(id).ads!=null){
										bannerUrl.addAll(mShopEntity.mSecondMenuList.get(id).ads);
									}
									showAds();
									getGoodsData(false, false);
								} else
									childMenuLayout.getChildAt(i).setSelected(
											false);

							}
						}
					});
			childMenuLayout.addView(catagaryView);
		}
	}
	  
		private void getGoodsData(final boolean isLoadMore,final boolean change) {
			// Any dialog left from an earlier request is closed before validating, so an early
			// return never leaves one open.
			hideProgressDialog();
			if (mCommunityId == 0) {
				new XZToast(mContext, "该社区不存在");
				return;
			} else if (TextUtils.isEmpty(mCatId)) {
				new XZToast(mContext, "请选择商品类别");
				return;
			}
			
			Map<String, String> param = new HashMap<String, String>();
			String uid =Common.getUid(mContext);
			if(!TextUtils.isEmpty(uid))
				param.put("uid", uid);
			param.put("cat_id",mCatId+"");
			param.put("comid", mCommunityId+"");
			
			// The change flag suppresses the progress dialog for both showing and hiding; every
			// caller in this code passes false.
			if(!change)showProgressDialog();
			// getListData receives isLoadMore, so the same callback serves both a fresh load and a
			// next-page load.
			getListData(isLoadMore, new CallBack<JSONObject>() {
				@Override
				public void onError(VolleyError e) {
					if(!change)hideProgressDialog();
					new XZToast(mContext,
							e.errorMsg);
				}

				@Override
				public void onComplete(boolean success, JSONObject obj) {
					if(!change)hideProgressDialog();
					if (!success)
						return;
					Log.e("便利店商品列表",obj.toString());
					List<ConvenientStoreGoods> list = JSONObject.parseArray(
							obj.getString("data"), ConvenientStoreGoods.class);
					// A fresh load replaces the rows, while a load-more appends the parsed page
					// after the existing ones.
					if (!isLoadMore && mGoodsList != null
							&& mGoodsList.size() > 0)
						mGoodsList.clear();
					if (list != null && list.size() > 0)
						mGoodsList.addAll(list);
					gridAdapter.notifyDataSetChanged();
				}
			}, "https://www.shop.example/index.php" + GlobalInterface.STOREGOODSLIST, param);
}
	
	
	/**
	 * Shows or hides the banner area for the current bannerUrl and, on the first call only, wires
	 * the pager and starts the rotation thread; later calls just refresh the adapter.
	 */
	private void showAds(){
		isContinue=true;
		mPageIndxe=0;
		// A new counter is created on each call; the rotation thread reads the field every loop,
		// so it picks up the new one and starts again from page 0.
		what = new AtomicInteger(mPageIndxe);
		if(bannerUrl==null||bannerUrl.size()==0){
			// With no banners the whole header is hidden only when there are no sub-categories
			// either; otherwise just the pager and ads area are hidden and the tabs stay visible.
			if (mShopEntity.mSecondMenuList == null||mShopEntity.mSecondMenuList.size()<=0){
				mHeadView.setVisibility(View.GONE);
				mAdsLayout.setVisibility(View.GONE);
			}
			else {
			if (bannerUrl == null || bannerUrl.size() == 0) {
				myViewpager.setVisibility(View.GONE);
				mAdsLayout.setVisibility(View.GONE);
			}
		}
	}else{
		myViewpager.setVisibility(View.VISIBLE);
		mHeadView.setVisibility(View.VISIBLE);
		mAdsLayout.setVisibility(View.VISIBLE);
	}
		if(pagerAdapter==null){
			// The adapter holds the same bannerUrl list that the tab code clears and refills,
			// which is why notifyDataSetChanged is enough on later calls.
			pagerAdapter=new ViewPagerAdapter(mContext, bannerUrl);
			myViewpager.setAdapter(pagerAdapter);
			myViewpager.setOnSimpleClickListener(new MyViewPager.onSimpleClickListener() {//点击事件
				@Override
				public void setOnSimpleClickListenr(int position) {
					
				}
			});
			
			myViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Keeps mPageIndxe and the rotation counter on the page the user swiped to, so
					// auto-rotation continues from there.
					mPageIndxe=position;
					myViewpager.setCurrentItem(mPageIndxe);
					what.getAndSet(position);
					showCircle(bannerUrl.size()); 
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			viewPagerControl = new ViewPagerControl(myViewpager,bannerUrl);
			viewPagerControl.initViewPager();
			isContinue = viewPagerControl.isContinue();
			
			// 轮播线程：定时切换广告页
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass posts the current page to the main thread, then whatOption
					// advances the index and sleeps five seconds.
					while (!mRotationStopped) {
						if (isContinue) {
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
		
			}).start();
			
			
	}else{
		pagerAdapter.notifyDataSetChanged();
	}
		// viewPagerCurrentIndex is never reassigned here, so this always returns the pager to the
		// first page.
		myViewpager.setCurrentItem(viewPagerCurrentIndex);
		showCircle(bannerUrl.size());
	}
	
	
	@SuppressLint("HandlerLeak")
	private  final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			myViewpager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Advances the page and wraps past the end, e.g. with 3 banners the sequence is 0, 1, 2, 0;
	 * with none it stays at 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > bannerUrl.size() -1) {  //如果到最后一个切换到第一个
			what.set(0);
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}
	
	//容器
		private void showCircle(int count) {
			// Redraws all dots each time, with the selected drawable only at mPageIndxe.
			mLayoutCircle.removeAllViews();
			for (int i = 0; i < count; i++) {
				ImageView imgview = new ImageView(mContext);
				if (mPageIndxe == i) {
					imgview.setImageResource(R.drawable.main_circle_d);
				} else {
					imgview.setImageResource(R.drawable.main_circle_n);
				}
				imgview.setPadding(0, 0, 10, 0);
				mLayoutCircle.addView(imgview);
			}
		}

	@Override
	protected void onRefreshStateChanged(int mode, PullToRefreshBase view) {
		// Mode 1 reloads from the first page and mode 2 loads more, both for the current category.
		if (mode == 1)
			getGoodsData(false,false);
		else if (mode == 2)
			getGoodsData(true,false);
	}
	
	
	/*
	 * 数量变化时判断能否加入购物车
	 */
	NumChangeListener numChangeListener=new NumChangeListener() {
		
		@Override
		public void onNumChange(View view, View parentView, int groupPosition, int position,	int number, String goodsId) {
			// The position indexes mGoodsList directly, so it must be a row index in the data
			// list, not counting the header.
			ConvenientStoreGoods goods = mGoodsList.get(position);
				String info = goods.shop_info;//商家信息
				boolean isOwnSC = false;
				// shop_info is a JSON string; if its uid equals the logged-in uid the goods belong
				// to the user's own shop and cannot be added.
				if(!TextUtils.isEmpty(info)){
					JSONObject object = JSON.parseObject(info);
					if(object.containsKey("uid")){
						String orderUid = object.getString("uid");
						if(!TextUtils.isEmpty(orderUid)){
							if(orderUid.equals(Common.getUid(mContext))){
								isOwnSC = true;
							}
						}
					}
				}
				if(isOwnSC){
					new XZToast(mContext, "这是你自己的店铺");
					return;
				}
				if(goods.is_close==1){
					new XZToast(mContext, "该店铺已经打烊");
					return;
				}
				
				if(goods.is_size==1){
					new XZToast(mContext, "该商品存在规格，请查看商品详情选择规格");
					return;
				}
				
				String goodsIds = goods.id;
				// Zero deletes the goods; otherwise an item not yet in the cart is added, and one
				// already in it has its count set to number.
				if(number==0){//删除
					deleteGoodsFromShopCar(goodsIds,number,position);
				}else{//添加
					if(goods.cart_count==0){
						addGoodsToCar(goodsIds,position);
					}else{
						ajustShopCarNum(number,goodsIds,position);
					}
				}		
			}
	};
	
	GoodNumChangedListener goodsNumChangedListener=new GoodNumChangedListener() {
		
		@Override
		public void onNumberChanged(View view, String number, int maxNumber,
				int position, boolean showDialog) {
			
		}
		
		@Override
		public void onGroupChildNumChanged(View v, final String number, int maxNumber,
				int groupPosition, final int childPosition, boolean showDialog) {
			if(showDialog){
			// The dialog lets the user type a count up to maxNumber; only confirmation runs the
			// checks and requests below.
			DialogManager.showAddOrDiscreaseNumAlertDialog(mContext,mContext, v,number, maxNumber, new DialogManager.changeNumberListener(){
				@Override
				public void numberChanged(String num) {
					DialogManager.dismiss();
					final ConvenientStoreGoods goods = mGoodsList.get(childPosition);
					String info = goods.shop_info;//商家信息
					boolean isOwnSC = false;
					if(!TextUtils.isEmpty(info)){
					JSONObject object = JSON.parseObject(info);
					if(object.containsKey("uid")){
						String orderUid = object.getString("uid");
						if(!TextUtils.isEmpty(orderUid)){
							if(orderUid.equals(Common.getUid(mContext))){
								isOwnSC = true;
							}
						}
					}
					}
					if(isOwnSC){
						new XZToast(mContext, "这是你自己的店铺");
						return;
					}
					// Same checks as the row buttons, though here the size check comes before the
					// closed check, which changes which toast appears when both apply.
					if(goods.is_size==1){
						new XZToast(mContext, "该商品存在规格，请查看商品详情选择规格");
						return;
					}
					if(goods.is_close==1){
						new XZToast(mContext, "该店铺已经打烊");
						return;
					}
					final String goodsIds = goods.id;
                    // num must be a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    int count=Integer.parseInt(num);
					int oldCount=goods.cart_count;
					// The row is updated before the request is sent, so the list shows the new
					// count even while the server call is pending.
					mGoodsList.get(childPosition).cart_count=count;
			        gridAdapter.setmData(goodsIds, num);
			        gridAdapter.notifyDataSetChanged();
					if(count==0){
						deleteGoodsFromShopCar(goodsIds,count,childPosition);
					}else if(oldCount==0){
						addGoodsToCar(goodsIds,childPosition);
					}else{
						ajustShopCarNum(Integer.parseInt(num),goodsIds,childPosition);
					}
				}
				
				@Override
				public void cancleDialog() {
					DialogManager.dismiss();
				}
			});
		}
	}
	};
	
	
	/**
	 * Requires a logged-in user; without a uid it opens the login screen and sends nothing.
	 */
	private void deleteGoodsFromShopCar(final String goodsIds,final int number,final int position){
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String,String> params = new HashMap<String,String>();
		params.put("uid", uid);
		params.put("id", goodsIds);
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError e) {
				new XZToast(mContext, e.errorMsg);
			}
			@Override
			public void onComplete(boolean success, JSONObject obj) {
				if(!success)
					return;
				AppState state = new AppState(obj.getString("state"));
				
				// A nonzero state code is reported as failure and leaves the row unchanged.
				if(state==null||state.code!=0){
					new XZToast(mContext, "调整购物车数量失败");
					return;
				}
				if(state.code==0){
					// On success the row takes the requested number, which is 0 from both callers.
					mGoodsList.get(position).cart_count=number;
					gridAdapter.setmData(goodsIds, number+"");
					gridAdapter.notifyDataSetChanged();
					// Four broadcasts tell other screens to refresh cart counts, cart lists and
					// order lists.
					mContext.sendBroadcast(new Intent(
								"com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"));
					mContext.sendBroadcast(new Intent("com.lovelife.intent.action.refresh.shop_car.list"));
					mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.shopcart"));
					mContext.sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
			}
			}
			
		},"https://www.shop.example/index.php" + GlobalInterface.DELETE_SHOP_CAR_GOODS, params);
	}
	
	/**
	 * Always adds a count of 1; the id is only sent when non-empty.
	 */
	private void addGoodsToCar(String goodsIds, final int position){
		String count=1+"";
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String,String> params = new HashMap<String,String>();
		params.put("uid", uid);
		params.put("count", count);
		if (!TextUtils.isEmpty(goodsIds))
			params.put("id", goodsIds);
		final String ssd=goodsIds;
		HttpRequest.getInstance(mContext)
				.requestJSON(new CallBack<JSONObject>() {
					@Override
					public void onError(VolleyError e) {
						new XZToast(mContext, e.errorMsg);
					}
					@Override
					public void onComplete(boolean success, JSONObject obj) {
						if(!success)
							return;
						new XZToast(mContext, "添加购物车成功");
						String shopData=obj.getString("data");
						ShopCartNumEntity entity = JSONObject.parseObject(shopData,ShopCartNumEntity.class);
						// The row is only updated when the response data parses to an entity, but
						// the success toast and the refresh broadcasts are sent either way.
						if(entity!=null){
							// Adds one to the stored count while the adapter is told 1, since this
							// path is used when the item was not yet in the cart.
							int num=mGoodsList.get(position).cart_count+1;
							mGoodsList.get(position).cart_count=num;
							gridAdapter.setmData(ssd, 1+"");
							gridAdapter.notifyDataSetChanged();
						}
						
						mContext.sendBroadcast(new Intent(
								"com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"));
						mContext.sendBroadcast(new Intent("com.lovelife.intent.action.refresh.shop_car.list"));
						mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.shopcart"));
						mContext.sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
					} 
				}, "https://www.shop.example/index.php" + GlobalInterface.ADD_TO_SHOP_CART, params);
	
		
	}
	
	/**
	 * Sets the cart count of goods already in the cart to number, with the same login requirement
	 * as the other cart calls.
	 */
	private void ajustShopCarNum(final int number,final String goodId,final int position){
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String,String> params = new HashMap<String,String>();
		params.put("count", number+"");
		params.put("id", goodId);
		params.put("uid", uid);
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError e) {
				new XZToast(mContext, e.errorMsg);
			}
			@Override
			public void onComplete(boolean success, JSONObject obj) {
				if(!success)
					return;
				Log.e("ajustShopCarNum",obj.toString());
				AppState state = new AppState(obj.getString("state"));
				if(state==null){
					new XZToast(mContext, "调整购物车数量失败");
					return;
				}
				String msg = state.errorMsg;
				// Success updates the row and broadcasts the refreshes; failure shows the server's
				// message, or a default one when it is empty.
				if (state.code == 0){
					mGoodsList.get(position).cart_count=number;
					gridAdapter.setmData(goodId, number+"");
					gridAdapter.notifyDataSetChanged();
					mContext.sendBroadcast(new Intent(
								"com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"));
					mContext.sendBroadcast(new Intent("com.lovelife.intent.action.refresh.shop_car.list"));
					mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.refresh.shopcart"));
					mContext.sendBroadcast(new Intent("com.lovelife.intent.action.refresh.order.list"));
					return;
				}
				else if (state.code != 0) {
					if (TextUtils.isEmpty(msg)) {
						new XZToast(mContext, "调整购物车数量失败");
					} else {
						new XZToast(mContext, msg);
					}
				}
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.AJUST_SHOP_CAR_NUM, params);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);			
		switch (v.getId()) {
		case R.id.img_overlay:
			// The go-top overlay scrolls the list back to the header.
			mListView.smoothScrollToPosition(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in setupViews, so the receiver lives only as long as the
		// view.
		mContext.unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Ends the rotation loop; a thread in its five-second sleep exits when it next checks the
		// flag.
		mRotationStopped = true;
		// Drops page changes already posted by the rotation thread so none reach the pager after
		// destruction.
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
