/*
 * Hosts the life screen: a three-tab header over a ViewPager of three child fragments, plus a
 * title bar with the user's head image and a shopping-cart button with a count badge. Tab clicks
 * and page swipes both go through refreshTopItem, which highlights the chosen tab, shows the cart
 * button and badge only on the first tab, and hands the filter arrow to the second tab's fragment.
 * The cart count is fetched for logged-in users and cached in shooCartNum, so returning to the
 * first tab can restore the badge. A receiver registered in onCreateView and unregistered in
 * onDestroyView refetches the count, clears it on logout, or reloads the head image.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.ProfileActivity;
import com.ixdelix.R;
import com.ixdelix.activity.MyShopCarActivity;
import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.entity.LifeTopMainItem;
import com.ixdelix.entity.ShopCartNumEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeMainFragment extends BaseFragment {

	/**
	 * Broadcast actions this fragment listens for; the receiver matches incoming actions against
	 * these exact strings.
	 */
	public static final String REFRESH_USER_HEAD_ICON = "com.lovelife.intent.action.REFRESH_USER_HEAD_ICON";
	public static final String ACTION_LOGIN_OUT = "com.lovelife.intent.action.ACTION_LOGIN_OUT";
	public static final String ACTION_REFRESH_SHOP_CART_NUM = "com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"; 

	private LinearLayout loveShopLayout;
	private LinearLayout acrossLayout;
	private LinearLayout grabConpusLayout;
	private LinearLayout arrowLayout;// 筛选箭头布局

	protected ImageView mLogoBtn;// 头像按钮
	protected ImageView mRightBtn;// 购物车按钮
	protected TextView titileTextView;
	protected TextView shopCartNumTv; // 购物车数量TextView
    public ImageView shade_left,shade_right;
	private TextView loveShopTv;
	private TextView acrossShopTv;
	private TextView grabConpusTv;
	private ImageView arrowImageView;

	/**
	 * Tab layouts and labels in tab order; a list position equals the tab index and the ViewPager
	 * page index, which refreshTopItem relies on.
	 */
	private List<LinearLayout> topItemLayoutList = new ArrayList<LinearLayout>();
	private List<TextView> topItemTvList = new ArrayList<TextView>();
	private int currIndex = 0; // 记录当点击哪个tab标签
	/**
	 * Last fetched cart count; setVisibility uses it to decide whether the badge shows on the
	 * first tab, and logout resets it to 0.
	 */
	private int shooCartNum = 0; // 购物车数量

	// tab 序号
	private static final int COLUMN_FIRST = 0;
	private static final int COLUMN_SECOND = 1;
	private static final int COLUMN_THREE = 2;

	private XZImageLoader mImageLoader;
	private ViewPager mViewPager;

	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private List<LifeTopMainItem> lifeTopList = new ArrayList<LifeTopMainItem>();
    /**
     * Kept so that refreshTopItem can make the second tab's fragment the filter arrow's click
     * listener.
     */
    private NearyShopFragment nearyShopFragment;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.life_top_item, null);
		// Paired with the unregister call in onDestroyView, so there is one registration per view;
		// Android throws when unregistering a receiver that is not registered, and registering
		// twice would deliver each broadcast twice.
		registerBrocast();
		return view;
	}

	private void registerBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_SHOP_CART_NUM);
		filter.addAction(ACTION_LOGIN_OUT);
		filter.addAction(REFRESH_USER_HEAD_ICON);
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		mContext.unregisterReceiver(refreshBrocastReceiver);
		super.onDestroyView();
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
        
		mImageLoader = new XZImageLoader(mContext);
		// setTitleContent looks up title-bar views through getView() rather than the passed view,
		// and it assigns mRightBtn and shopCartNumTv, which initView then uses, so it must run
		// first.
		setTitleContent(R.drawable.login_icon, R.drawable.white_shop_car, mContext
				.getResources().getString(R.string.life));
		initView(view);
	}

	private void initView(View view) {

		// Cleared first because the fragment can rebuild its view, and each pass would otherwise
		// append three more entries.
		if (topItemLayoutList.size() > 0) {
			topItemLayoutList.clear();
		}
		if (topItemTvList.size() > 0) {
			topItemTvList.clear();
		}
        
		loveShopTv = (TextView) view.findViewById(R.id.love_shop_tv);
		acrossShopTv = (TextView) view.findViewById(R.id.acorss_shop_tv);
		grabConpusTv = (TextView) view.findViewById(R.id.grabConpus_tv);

		loveShopLayout = (LinearLayout) view.findViewById(R.id.love_shop_lv);
		acrossLayout = (LinearLayout) view
				.findViewById(R.id.acorss_shop_layout);
		grabConpusLayout = (LinearLayout) view.findViewById(R.id.grab_conpus_lv);
		
		arrowLayout = (LinearLayout) view.findViewById(R.id.arrow_layout);
		
		topItemLayoutList.add(loveShopLayout);
		topItemLayoutList.add(acrossLayout);
		topItemLayoutList.add(grabConpusLayout);
		
		topItemTvList.add(loveShopTv);
		topItemTvList.add(acrossShopTv);
		topItemTvList.add(grabConpusTv);
		
		arrowImageView = (ImageView) view.findViewById(R.id.accross_shop_arrow);
		// Applies first-tab visibility before any click: the cart button shows and the badge stays
		// hidden while the count is 0.
		setVisibility(mRightBtn, 0, false);

		loveShopTv.setOnClickListener(this);
		acrossShopTv.setOnClickListener(this);
		grabConpusTv.setOnClickListener(this);
        
        shade_left=(ImageView) view.findViewById(R.id.shade_left);
        shade_right=(ImageView) view.findViewById(R.id.shade_right);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);

		initColumnItem();
		initFragment();
		// The count is only requested when a uid is stored; otherwise shooCartNum keeps its
		// current value, 0 at start.
		if (!TextUtils.isEmpty(Common.getUid(mContext))) {
			getShopCartNum();
		}
	}
    
	/**
	 * 获取购物车的数量
	 */
	private void getShopCartNum() {
		// cartcount goes through Integer.parseInt, so a decimal string is expected. For example,
		// "3" sets the count to 3 but shows the badge only while the first tab is current. A
		// missing data object or cartcount resets the count to 0 and hides the badge, and errors
		// leave the badge as it was.
		String uid = Common.getUid(mContext);

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);

		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean success, JSONObject data) {
				if (!success) {
					return;
				}

				ShopCartNumEntity result = JSONObject.parseObject(data.getString("data"), ShopCartNumEntity.class);

				if (result != null && result.cartcount != null) {
					shooCartNum = Integer.parseInt(result.cartcount);
					shopCartNumTv.setText(result.cartcount);
					if (currIndex == COLUMN_FIRST) {
						if (shooCartNum > 0) {
							shopCartNumTv.setVisibility(View.VISIBLE);
						} else {
							shopCartNumTv.setVisibility(View.GONE);
						}
					} else {
						shopCartNumTv.setVisibility(View.GONE);
					}
				} else {
					shooCartNum = 0;
					shopCartNumTv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(VolleyError error) {
				
			}
		},
				"https://www.app.example/index.php" + GlobalInterface.GET_SHOP_CART_NUM, params);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.love_shop_tv:
			// Each tab label sets currIndex, updates the header, then moves the pager; when the
			// page changes, pageListener runs the same header update again.
			currIndex = 0;
			refreshTopItem(currIndex);
			mViewPager.setCurrentItem(currIndex);
			break; 
		case R.id.acorss_shop_tv:
			currIndex = 1;
			refreshTopItem(currIndex);
			mViewPager.setCurrentItem(currIndex);
			break;
			
		case R.id.grabConpus_tv:
			currIndex = 2;
			refreshTopItem(currIndex);
			mViewPager.setCurrentItem(currIndex);
			
			break;
			
		// The cart and head buttons both send users with no stored uid to the login screen first.
		case R.id.right_btn:
			// 进入购物车
			if (TextUtils.isEmpty(Common.getUid(mContext))) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, MyShopCarActivity.class);
				startActivity(intent);
			}
			break;
             
		case R.id.logo_icon:
			if (TextUtils.isEmpty(Common.getUid(mContext))) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, ProfileActivity.class);
				mContext.startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initColumnItem() {
		// Order here fixes tab order: indices 0, 1 and 2 hold LoveMallGridViewFragment,
		// NearyShopFragment and GrabConpusFragment, matching COLUMN_FIRST to COLUMN_THREE.
		if (lifeTopList.size() > 0) {
			lifeTopList.clear();
		}
		
		lifeTopList.add(new LifeTopMainItem(new LoveMallGridViewFragment()));
		lifeTopList.add(new LifeTopMainItem(new NearyShopFragment()));
		lifeTopList.add(new LifeTopMainItem(new GrabConpusFragment()));
		
		// The cast holds because index 1 was just filled with a NearyShopFragment.
		nearyShopFragment = (NearyShopFragment) lifeTopList.get(1).getmFragment();
	}

	/**
	 * @param mRightBtn2
	 *            頭像或者图标按钮
	 * @param remove
	 *            第一个tab下为是否隐藏，第二个tab下为是否显示
	 * */
	private void setVisibility(ImageView mRightBtn2, int index, boolean remove) {
		// Index 0 shows the badge only for a positive count and shows the button unless remove is
		// set; index 1 hides the badge and shows the button only when remove is set; any other
		// index hides both. Only the first branch attaches the click listener.
		if (index == COLUMN_FIRST) {
			if (shooCartNum > 0) {
				shopCartNumTv.setVisibility(View.VISIBLE);
			} else {
				shopCartNumTv.setVisibility(View.GONE);
			}
			if (remove) {
				mRightBtn2.setVisibility(View.GONE);
			} else {
				mRightBtn2.setVisibility(View.VISIBLE);
				mRightBtn2.setOnClickListener(this);
			}
		} else if (COLUMN_SECOND == index) {
			shopCartNumTv.setVisibility(View.GONE);
			if (remove) {
				mRightBtn2.setVisibility(View.VISIBLE);
			} else {
				mRightBtn2.setVisibility(View.GONE);
			}
		} else {
			mRightBtn2.setVisibility(View.GONE);
			shopCartNumTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 1. 点击三个tab释的item刷新状态 2. 判断头像和购物车图标是否正确显示 3. 设置当前分类下的筛选箭头是否显示
	 * 
	 * @param index
	 */
	private void refreshTopItem(int index) {

		// Tab i gets the selected background and green text when i equals index, and every other
		// tab is reset, so for index 0 to 2 exactly one tab is highlighted.
		for (int i = 0; i < topItemLayoutList.size(); i++) {
			if (index == i) {
				topItemLayoutList.get(i)
						.setBackgroundResource(R.drawable.artical_selected_bg);
			} else {
				topItemLayoutList.get(i).setBackgroundResource(R.color.transparent);
			}
		}
		
		for (int i = 0; i < topItemTvList.size(); i++) {
			if (index == i) {
				topItemTvList.get(i).setTextColor(Color.parseColor("#1e902b"));
			} else {
				topItemTvList.get(i).setTextColor(Color.parseColor("#636363"));
			}
		}

		// Passing remove as false means the cart button is visible only on tab 0.
		setVisibility(mRightBtn, index, false);

		// 设置第二个tab下面的列表筛选箭头点击
		if (COLUMN_SECOND == index) {
			// The arrow forwards clicks to nearyShopFragment only on tab 1; on other tabs it is
			// made unclickable but keeps the listener set earlier.
			arrowLayout.setClickable(true);
			arrowLayout.setOnClickListener(nearyShopFragment);
		} else {
			arrowLayout.setClickable(false);
		}
	}
      
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			// Swipes update currIndex and the header in the same way tab clicks do, so both paths
			// leave the same state.
			currIndex = index;
            mViewPager.setCurrentItem(currIndex);
			refreshTopItem(currIndex);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * @Description: 初始化fragment集合以及viewpager集合
	 */
	private void initFragment() {
		// Builds the page list from lifeTopList, so initColumnItem must run first; the pager gets
		// a new adapter each time the view is set up.
		mFragments.clear();
		int size = lifeTopList.size();
		for (int i = 0; i < size; i++) {
			mFragments.add(lifeTopList.get(i).getmFragment());
		}
		mViewPager.setCurrentItem(currIndex);
		NewsFragmentPagerAdapter adapter = new NewsFragmentPagerAdapter(
				getChildFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}
    
	private void setTitleContent(int head, int item, String title) {
		mLogoBtn = ((ImageView) getView().findViewById(R.id.logo_icon));
		getView().findViewById(R.id.left_icon).setVisibility(View.GONE);
		mRightBtn = ((ImageView) getView().findViewById(R.id.right_btn));
		titileTextView = ((TextView) getView().findViewById(R.id.title));
		shopCartNumTv = ((TextView) getView().findViewById(R.id.shop_car_num));

		mRightBtn.setOnClickListener(this);
		mLogoBtn.setOnClickListener(this);

		// A resource id of 0 leaves that element unchanged.
		if (head != 0 ) {
			refreshUsserHead(head);
		}
		if (item != 0 ) {
			mRightBtn.setImageResource(item);
			mRightBtn.setVisibility(View.VISIBLE);
		}

		if (title != "" ) {
			titileTextView.setText(title);
		}
	}

	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// All three actions redraw the head with login_icon as the fallback; logout also
			// zeroes the cached count and hides the badge without making a request.
			String action = intent.getAction();
			if (action.equals(ACTION_REFRESH_SHOP_CART_NUM)) {
				getShopCartNum();
				refreshUsserHead(R.drawable.login_icon);
			} else if (action.equals(ACTION_LOGIN_OUT)) {
				shooCartNum = 0;
				shopCartNumTv.setVisibility(View.GONE);
				refreshUsserHead(R.drawable.login_icon);
			} else if (action.equals(REFRESH_USER_HEAD_ICON)) {
				refreshUsserHead(R.drawable.login_icon);
			}
		}
	};

	private void refreshUsserHead(int defaultResource) {
		// 显示头像
		User result = Common.getLoginResult(mContext);
		if (result != null && !TextUtils.isEmpty(result.head)) {
			mImageLoader.loadImage(mContext, mLogoBtn, result.head);
		} else {
			mLogoBtn.setImageResource(defaultResource);
		}
		mLogoBtn.setVisibility(View.VISIBLE);
	}

}
