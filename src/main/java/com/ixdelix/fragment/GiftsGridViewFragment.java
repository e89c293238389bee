/*
 * Shows a category browser: a left menu of categories and a grid of the selected category's
 * children under an auto-rotating banner header. Setup uses the saved location, or asks the
 * location service for one first, then requests the category list with lat/lng. The response
 * refills loveShopItemLists, selects category 0 through refreshBannerUrl and rebuilds the left
 * menu. refreshBannerUrl copies that category's ads into bannerUrl and calls initGridView, which
 * resets the page counters; addHeadView then builds the pager once, and refreshGirdView rebinds
 * the grid. A background thread advances the shared AtomicInteger and posts it to viewHandler,
 * which moves the pager.
 */
package com.ixdelix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.MenuListAdapter;
import com.ixdelix.adapter.ShopMallAdapter;
import com.ixdelix.adapter.ViewPagerAdapter;
import com.ixdelix.entity.LoveShopBanner;
import com.ixdelix.entity.LoveShopChild;
import com.ixdelix.entity.LoveShopItemList;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.HeaderGridView;
import com.ixdelix.widget.ListViewForScrollView;
import com.ixdelix.widget.MyViewPager;
import com.ixdelix.widget.ViewPagerControl;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GiftsGridViewFragment extends BaseFragment  implements MyViewPager.onSimpleClickListener{
	private View mView;
	private ScrollView leftScrollView;
	private ListViewForScrollView scrollListView;
	private HeaderGridView headerGridView;
	private ImageView goTopImageView;
	private View bannerLine;

	private MenuListAdapter mLeftMenuAdapter;
	private ArrayList<LoveShopItemList> loveShopItemLists;
	private ArrayList<LoveShopChild> loveShopChilds = new ArrayList<LoveShopChild>();
	private ShopMallAdapter gridAdapter;
	
	/**
	 * Never changed in this class, so every addHeadView call returns the pager to page 0.
	 */
	private int viewPagerCurrentIndex = 0;
	/**
	 * Width and height of the banner's aspect ratio, used only to derive mHeight.
	 */
	private int mImageWidth = 500;
	private int mImageHeiht = 160;
	ViewPagerAdapter pagerAdapter;
	/**
	 * Index of the highlighted indicator dot; set by onPageSelected and reset to 0 by
	 * initGridView.
	 */
	public int mPageIndxe = 0;
	
	private View mHeadView;
    private LinearLayout mLayoutCircle;
    private MyViewPager myViewpager;
    private RelativeLayout mImageLayout;
    private ArrayList<LoveShopBanner> bannerUrl = new ArrayList<LoveShopBanner>();
    protected XZImageLoader mImageLoader;
    
    /**
     * Gates the auto-scroll loop; after the pager is built it takes the value reported by
     * ViewPagerControl.
     */
    private boolean isContinue = true;
    private ViewPagerControl viewPagerControl;
    /**
     * Next page index, shared by the auto-scroll thread and the page-change listener. initGridView
     * replaces the object for each category; the field is volatile so the thread reads the new
     * counter on its next pass.
     */
    private volatile AtomicInteger what;
    private Thread autoScrollThread;
    
    private String mLat = "";
    private String mLng = "";
	private int mHeight;
	private int duration = 1*1000;
	LocationClient mLocationClient;
	private int mFragmentType;

	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		myViewpager.setCurrentItem(msg.what);
	    		super.handleMessage(msg);
	    	}
	    	
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = new XZImageLoader(mContext, 0);
				 // Banner height keeps the 500:160 ratio at full screen width; for a 1080 px wide
				 // screen, 1080 / 500 * 160 = 345.6, cast to 345.
				 mHeight = (int) ((float)ScreenUtils.getScreenWidth(mContext)/(float)mImageWidth*mImageHeiht);
		 if (getArguments() != null) {
			 mFragmentType = getArguments().getInt("type");
		 }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 // The root view is inflated once and reused; it is detached from its old parent first
		 // because a view can have only one parent, and adding it again would throw
		 // IllegalStateException.
		 if (mView != null) {
			 ViewGroup parent = (ViewGroup) mView.getParent();
			 if (parent != null)
				 parent.removeView(mView);
		 } else {
			 mView = inflater.inflate(R.layout.love_mall_fragment_gridview, container, false);
		 }
		 
		 return mView;
	}

	/**
	 * The progress dialog shown here is hidden by the callbacks in getDataFromServer. A client is
	 * started only when none is running; the callback stops and clears it, so a later call can
	 * start a new one.
	 */
	private void getLocationData() {
		showProgressDialog();
		if (mLocationClient==null) {
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Data is still requested afterwards, with whatever mLat and mLng held before.
					if (location == null) { // 获取不到定位选择城市
						Intent intent = new Intent();
						intent.setClass(mContext, ChangeCityListActivity.class);
						startActivity(intent);
					} else {
						mLat = String.valueOf(location.getLatitude());
						mLng = String.valueOf(location.getLongitude());
						
						// 保存定位信息
				    	MapInfo mMapInfo = new MapInfo();
				    	mMapInfo.setLat(String.valueOf(mLat));
				    	mMapInfo.setLon(String.valueOf(mLng));
				    	Common.saveCurrentLocation(mContext, mMapInfo);
					}
					
					if (mLocationClient != null) {
					    mLocationClient.stop();
					    mLocationClient = null;
					}
					getDataFromServer();
				}
			});
		}
		
	}

	@Override
	public void onDestroy() {
		// Interrupting ends the auto-scroll loop, which checks the interrupt flag. Removing
		// pending messages keeps a queued page change from reaching the pager after destruction.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		if (autoScrollThread != null) {
			autoScrollThread.interrupt();
		}
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
    
    @Override
	public void onResume() {
		super.onResume();
	};

	@SuppressLint("InflateParams")
	@Override
	public void setupViews(View view) {
		super.setupViews(view);

		// Views are looked up in mView, the root inflated in onCreateView.
		leftScrollView = (ScrollView) mView.findViewById(R.id.left_scrollView);
		scrollListView = (ListViewForScrollView) mView.findViewById(R.id.friend_left_menu);
		scrollListView.setCacheColorHint(0);
		scrollListView.setDivider(null);
		
		if (loveShopItemLists == null) {
			loveShopItemLists = new ArrayList<LoveShopItemList>();
		}
		// The header is inflated without a parent, so its height is set explicitly to the computed
		// banner height.
		mHeadView = LayoutInflater.from(mContext).inflate(R.layout.fragment_head_view, null);
		mImageLayout = (RelativeLayout) mHeadView.findViewById(R.id.image_layout);
		mImageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
		mLayoutCircle = (LinearLayout) mHeadView.findViewById(R.id.circlelayout);
		myViewpager = (MyViewPager) mHeadView.findViewById(R.id.fragment_view_pager);
		
		
		 // A saved location is preferred; the location service is asked only when none is stored.
		 MapInfo mMapInfo = Common.getCurrentLocation(mContext);
		 if (mMapInfo != null) {
			 mLat = mMapInfo.getLat();
			 mLng = mMapInfo.getLon();
		 }

		if (mMapInfo==null) {
			getLocationData();
		} else {
			getDataFromServer(); // 获取后台数据
		}


		// initView runs right after the request starts; the response callback later reaches
		// addHeadView and refreshGirdView, which rely on headerGridView and bannerLine found here.
		initView();
	}

	private void initView(){
		headerGridView = (HeaderGridView) mView.findViewById(R.id.head_GridView);
		bannerLine = mView.findViewById(R.id.banner_line);
		goTopImageView = (ImageView) mView.findViewById(R.id.img_overlay);
		goTopImageView.setOnClickListener(this);
		headerGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The back-to-top button is shown once the first visible position is 2 or more and
				// hidden otherwise.
				if (firstVisibleItem > 1) {
					goTopImageView.setVisibility(View.VISIBLE);
				} else {
					goTopImageView.setVisibility(View.GONE);
				}
			}
		});
		
	}
	

    @Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.img_overlay) {
			// Position 0 is the banner header, so this returns to the very top.
			headerGridView.smoothScrollToPosition(0);

		}
	}
    
    private void initGridView(int index) {
    	// A fresh counter for each category makes rotation restart from the first banner.
    	isContinue = true;
	
		mPageIndxe = 0;
		what = new AtomicInteger(0);
        
		addHeadView(index);
	}
    
    private void getDataFromServer() {

		String dataUrl = null;
		
		// Type 1 and type 2 select different category list endpoints; the type comes from the
		// "type" argument read in onCreate.
		if (mFragmentType == 1) {
			dataUrl = "https://www.app-server.example/index.php" + GlobalInterface.CATEGORYPERSONLISTS;
		} else if (mFragmentType == 2) {
			dataUrl = "https://www.app-server.example/index.php" + GlobalInterface.CATEGORYGIFTLISTS;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		// Coordinates are sent only when both are non-empty.
		if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
			params.put("lng", mLng);
			params.put("lat", mLat);
		}
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError errorCode) {
				hideProgressDialog();
				// 获取数据失败
				new XZToast(mContext,errorCode.errorMsg);
				
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();

				if (!success) {
					return;
				}
				// The "data" field is parsed as an array of categories, each carrying its ads and
				// children.
				List<LoveShopItemList> mLeftMenuList = JSONObject.parseArray(json.getString("data"),LoveShopItemList.class);
			
				// The list is cleared and refilled in place rather than replaced.
				if (loveShopItemLists != null && loveShopItemLists.size() > 0) { // 清空原数据
					loveShopItemLists.clear();
				}

				if (mLeftMenuList!=null && mLeftMenuList.size() > 0) { // 重新加载数据
					loveShopItemLists.addAll(mLeftMenuList);
				}
				
				// Shows the first category when the response holds one.
				if (loveShopItemLists.size() > 0) {
					refreshBannerUrl(0);
				}
				// The left menu is rebuilt even when the response held no categories.
				initLeftMenu();

			}

		}, dataUrl, params);
	}
    
    private void addHeadView(int index){
    	// With no ads, the header and its divider line are hidden but the grid is still refreshed.
    	if (bannerUrl==null||bannerUrl.size() == 0) {
    		mHeadView.setVisibility(View.GONE);
    		bannerLine.setVisibility(View.GONE);
		} else{
			mHeadView.setVisibility(View.VISIBLE);
			bannerLine.setVisibility(View.VISIBLE);
		}
    	// The pager, its listener, the control and the auto-scroll thread are created only on the
    	// first call. Later calls just notify the adapter, because it holds the same bannerUrl
    	// list that refreshBannerUrl refills in place.
    	if (pagerAdapter == null) {
			
    		pagerAdapter = new ViewPagerAdapter(mContext,bannerUrl);
    		myViewpager.setAdapter(pagerAdapter);
    		myViewpager.setOnSimpleClickListener(this);
    		myViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    			@Override
    			public void onPageSelected(int position) {
    				// Syncing the dot index and the counter lets auto-scroll continue from the
    				// page the user swiped to.
    				mPageIndxe = position;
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
    		
       	 	autoScrollThread = new Thread(new Runnable() {
    		
    			@Override
    			public void run() {
    				// Each pass posts the current index, then whatOption advances it and sleeps 5
    				// seconds.
    				while (!Thread.currentThread().isInterrupted()) {
    					if (isContinue) {
    						viewHandler.sendEmptyMessage(what.get());
    						whatOption();
    					}
    				}
    			}
    		});
    		autoScrollThread.start();
		
    	} else {
    		pagerAdapter.notifyDataSetChanged();
    	}
    	
    	myViewpager.setCurrentItem(viewPagerCurrentIndex);
    	
    	showCircle(bannerUrl.size());
    	
    	refreshGirdView(index);
    
    }  
    
    /**
     * Moves to the next banner and wraps past the end back to 0.
     */
    private void whatOption() {
    	// Example with 3 banners: 2 becomes 3, which exceeds 2, so it wraps to 0. With no banners,
    	// size - 1 is -1 and the counter always resets to 0. An interrupt during the sleep re-sets
    	// the flag so the loop in addHeadView exits.
    	what.incrementAndGet();
    	if (what.get() > bannerUrl.size() - 1) {
    		what.set(0);
    	}
    	try {
    		Thread.sleep(5000);
    	} catch (InterruptedException e) {
    		Thread.currentThread().interrupt();
    		
    	}
    }
    
    private void showCircle(int count) {
    	// Dots are rebuilt from scratch on every call; the one at mPageIndxe uses the selected
    	// drawable, and each gets 10 px of right padding.
    	mLayoutCircle.removeAllViews();
    	
    	for (int i = 0; i < count; i++){
    		ImageView imageview = new ImageView(mContext);
    		if (mPageIndxe==i) {
    			imageview.setImageResource(R.drawable.main_circle_d);
    		}else {
    			imageview.setImageResource(R.drawable.main_circle_n);
    		}
    		
    		imageview.setPadding(0, 0, 10, 0);
    		mLayoutCircle.addView(imageview);
    	}
    }
    
    private void refreshGirdView(int index) {

		headerGridView.setBackgroundResource(R.color.background_color);
		// The grid is forced to a single column.
		headerGridView.setNumColumns(1);

		if (loveShopChilds != null && loveShopChilds.size() > 0) {
			loveShopChilds.clear();
		}

		// index must be a valid position in loveShopItemLists; the children are copied into
		// loveShopChilds, the same list the adapter was built with.
		if (loveShopItemLists.get(index).getChild() != null && loveShopItemLists.get(index).getChild().size() > 0) {
			loveShopChilds.addAll(loveShopItemLists.get(index).getChild());
		}
		
		// The header is added only once, together with the first adapter; later calls update the
		// page index and notify. Fragment type 1 uses category type "2", any other type uses "3".
		if (gridAdapter == null) {
			headerGridView.addHeaderView(mHeadView);
			gridAdapter = new ShopMallAdapter(mContext,index,loveShopChilds);
			gridAdapter.setNum(3);
			if (mFragmentType==1) {
				gridAdapter.setCateType("2");
			} else {
				gridAdapter.setCateType("3");
			}
			headerGridView.setAdapter(gridAdapter);
		} else {
			gridAdapter.setPageIndex(index);
			gridAdapter.setNum(3);
			gridAdapter.notifyDataSetChanged();
			if (mFragmentType==1) {
				gridAdapter.setCateType("2");
			} else {
				gridAdapter.setCateType("3");
			}
		}
		
	}
    
    private void refreshBannerUrl(int index){
		
		// index must be within loveShopItemLists. bannerUrl is cleared in place because the pager
		// adapter and ViewPagerControl hold this same list.
		if (bannerUrl != null && bannerUrl.size() > 0) {
			bannerUrl.clear();
		}
		if (loveShopItemLists.get(index).getAd() != null) {
			bannerUrl.addAll(loveShopItemLists.get(index).getAd());
		}
		initGridView(index);
	}

	private void initLeftMenu() {

		// A new adapter is created for each server response, starting with item 0. Tapping an item
		// reloads banners and grid for that category and scrolls back to the top.
		mLeftMenuAdapter = new MenuListAdapter(mContext, loveShopItemLists, 0, new ListViewItemListener() {
			@Override
			public void onItemBtnLongClick(View v, int position) {
			}

			@Override
			public void onItemBtnClick(View v, int position) {
				refreshBannerUrl(position);
				headerGridView.smoothScrollToPosition(0);
			}
		});

		scrollListView.setAdapter(mLeftMenuAdapter);
	}
	
	@Override
	public void setOnSimpleClickListenr(int position) {

	}

}
