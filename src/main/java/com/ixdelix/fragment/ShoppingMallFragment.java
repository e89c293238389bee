/*
 * Shows a shopping mall screen made of a title bar with search and cart buttons, two tab headers,
 * and a ViewPager holding two child grid fragments. setupViews builds the title bar first, then
 * initView collects the tab views, builds the pager and, if a uid is stored, asks the server for
 * the cart count. Tab clicks and page swipes both write currIndex and call refreshTopItem, which
 * keeps the headers and the pager in step. A broadcast receiver lives from onCreateView to
 * onDestroyView and updates the cart badge when the cart or login state changes. setTitleContent
 * reads views through getView(), so it only works after onCreateView has returned a view.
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
import com.ixdelix.R;
import com.ixdelix.activity.MyShopCarActivity;
import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.entity.LifeTopMainItem;
import com.ixdelix.entity.ShopCartNumEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.SearchShopDialog;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingMallFragment extends BaseFragment {

	/**
	 * Broadcast actions the receiver reacts to; senders must use these exact strings.
	 */
	public static final String ACTION_REFRESH_SHOP_CART_NUM = "com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM";
	public static final String ACTION_LOGIN_OUT = "com.lovelife.intent.action.ACTION_LOGIN_OUT";
	public static final String REFRESH_USER_HEAD_ICON = "com.lovelife.intent.action.REFRESH_USER_HEAD_ICON";

	protected LinearLayout mLeftLayout;
	protected ImageView mLeftIcon;
	protected ImageView mLogoBtn;
	protected ImageView mRightBtn;
	protected TextView titileTextView;
	protected TextView shopCartNumTv;

	private static final int COLUMN_FIRST = 0;
	private static final int COLUMN_SECOND = 1;
	private static final int COLUMN_THREE = 2;

	public ImageView shade_left, shade_right;// 移动导航条左右两侧阴影

	private ViewPager mViewPager;
	private TextView loveShopTv;
	private TextView grabConpusTv;
	private LinearLayout loveShopLayout;
	private LinearLayout grabConpusLayout;
	/**
	 * Parallel lists filled in initView: index 0 is the love shop tab and index 1 is the grab
	 * coupons tab, matching pager pages 0 and 1.
	 */
	private List<LinearLayout> topItemLayoutList = new ArrayList<LinearLayout>();
	private List<TextView> topItemTvList = new ArrayList<TextView>();
	/**
	 * Index of the selected tab and page. getShopCartNum also reads it, because the badge is shown
	 * only while page 0 is selected.
	 */
	private int currIndex = 0;
	private XZImageLoader mImageLoader;
	/**
	 * Last cart count above zero received from the server; a reply of zero or less leaves it
	 * unchanged.
	 */
	private int shooCartNum = 0;

	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private List<LifeTopMainItem> lifeTopList = new ArrayList<LifeTopMainItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shopping_mall_item, null);
		// Registered once per created view and unregistered in onDestroyView, so every
		// registration is released when the view goes away.
		registerBrocast();
		return view;
	}

	@Override
	public void onDestroyView() {
		mContext.unregisterReceiver(refreshBrocastReceiver);
		super.onDestroyView();
	}

	private void registerBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_SHOP_CART_NUM);
		intentFilter.addAction(ACTION_LOGIN_OUT);
		intentFilter.addAction(REFRESH_USER_HEAD_ICON);
		mContext.registerReceiver(refreshBrocastReceiver, intentFilter);
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);

		// 控件初始化
		mImageLoader = new XZImageLoader(mContext);
		// The left search icon opens the search dialog and the right cart icon opens the cart or
		// the login screen; see onClick. This call must come before initView, because it assigns
		// shopCartNumTv.
		setTitleContent(R.drawable.search_icon_btn,
				R.drawable.white_shop_car, "商城");
		initView(view);
	}

	private void initView(View view) {
		// The lists are cleared so that a rebuilt view does not append a second pair of tabs,
		// which would shift the indexes away from the pager pages.
		if (topItemLayoutList.size() > 0)
			topItemLayoutList.clear();
		if (topItemTvList.size() > 0)
			topItemTvList.clear();

		loveShopTv = (TextView) view.findViewById(R.id.love_shop_tv);
		grabConpusTv = (TextView) view.findViewById(R.id.grabConpus_tv);
		loveShopLayout = (LinearLayout) view.findViewById(R.id.love_shop_lv);
		grabConpusLayout = (LinearLayout) view
				.findViewById(R.id.grab_conpus_lv);

		topItemLayoutList.add(loveShopLayout);
		topItemLayoutList.add(grabConpusLayout);

		topItemTvList.add(loveShopTv);
		topItemTvList.add(grabConpusTv);

		loveShopTv.setOnClickListener(this);
		grabConpusTv.setOnClickListener(this);

		shade_left = (ImageView) view.findViewById(R.id.shade_left);
		shade_right = (ImageView) view.findViewById(R.id.shade_right);

		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);

		initFragment();
		// The cart count is requested only when a uid is stored, meaning a user is logged in.
		if (!TextUtils.isEmpty(Common.getUid(mContext)))// 登录后才刷新购物车数量信息
			getShopCartNum();
	}

	private void getShopCartNum() {
		String uid = Common.getUid(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// The full request URL is the fixed host path followed by the cart count endpoint
		// constant.
		final String url = "https://www.mall.example/index.php" + GlobalInterface.GET_SHOP_CART_NUM;
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
			}

			@Override
			public void onComplete(boolean ok, JSONObject json) {
				// On failure the badge keeps whatever state it already had.
				if (!ok)
					return;
				// The "data" field is a JSON string that is parsed again into the entity, whose
				// cartcount is held as text. For example, "3" on page 0 stores 3 and shows "3";
				// "0" on page 0, or any value on page 1, hides the badge.
				String info = json.getString("data");
				ShopCartNumEntity shopCartNumEntity = JSONObject.parseObject(
						info, ShopCartNumEntity.class);

				if (shopCartNumEntity != null
						&& null != shopCartNumEntity.cartcount) {
					if (currIndex == 0) {
						if (Integer.parseInt(shopCartNumEntity.cartcount) > 0) {
							shooCartNum = Integer
									.parseInt(shopCartNumEntity.cartcount);
							shopCartNumTv.setVisibility(View.VISIBLE);
							shopCartNumTv
									.setText(shopCartNumEntity.cartcount);
						} else {
							shopCartNumTv.setVisibility(View.GONE);
						}
					} else {
						shopCartNumTv.setVisibility(View.GONE);
					}
				} else {
					shopCartNumTv.setVisibility(View.GONE);
				}

			}

		}, url, params);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// With no stored uid, the cart button opens the login screen instead of the cart.
		case R.id.right_btn:
			if (TextUtils.isEmpty(Common.getUid(mContext))) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				Intent myShopCarIntent = new Intent();
				myShopCarIntent.setClass(mContext, MyShopCarActivity.class);
				startActivity(myShopCarIntent);
			}
			break;
		// A tab's layout and its text map to the same index. The layouts receive their click
		// listeners in refreshTopItem, not in initView.
		case R.id.love_shop_lv:
		case R.id.love_shop_tv:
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
		case R.id.grab_conpus_lv:
			currIndex = 1;
			refreshTopItem(currIndex);
			mViewPager.setCurrentItem(currIndex);
			break;
		case R.id.left_btn:
			SearchShopDialog mDialog = new SearchShopDialog(mContext, 1,
					new SearchShopDialog.OnFinishClick() {

						@Override
						public void onFinishListener() {

						}
					}, 2);
			mDialog.show();
			break;
		}
	}

	private void setVisibility(ImageView imageView, int visibility, boolean type) {
		if (visibility == 0) {
			if (shooCartNum > 0) {
				shopCartNumTv.setVisibility(View.VISIBLE);
			} else {
				shopCartNumTv.setVisibility(View.GONE);
			}
			if (type)
				imageView.setVisibility(View.GONE);
			else {
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(this);
			}
		} else if (1 == visibility) {
			shopCartNumTv.setVisibility(View.GONE);
			if (type)
				imageView.setVisibility(View.VISIBLE);
			else {
				imageView.setVisibility(View.GONE);
			}

		} else {
			imageView.setVisibility(View.GONE);
			shopCartNumTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Gives the tab at currIndex the selected background and green text, and gives the others a
	 * transparent background and grey text. It also attaches the layout click listeners, so a
	 * layout click has no effect until this method has run once.
	 */
	private void refreshTopItem(int currIndex) {
		for (int i = 0; i < topItemLayoutList.size(); i++) {
			if (currIndex == i) {
				topItemLayoutList.get(i).setBackgroundResource(
						R.drawable.artical_selected_bg);
			} else {
				topItemLayoutList.get(i).setBackgroundResource(
						R.color.transparent);

			}
			topItemLayoutList.get(i).setOnClickListener(this);
		}
		for (int j = 0; j < topItemTvList.size(); j++) {
			if (currIndex == j) {
				topItemTvList.get(j).setTextColor(Color.parseColor("#1e902b"));
			} else {
				topItemTvList.get(j).setTextColor(Color.parseColor("#636363"));
			}
		}
	}

	/**
	 * 初始化栏目项
	 */
	private void initColumnItem() {
		if (lifeTopList.size() > 0)
			lifeTopList.clear();

		this.lifeTopList.add(new LifeTopMainItem(new LoveMallGridViewFragment()));
		this.lifeTopList.add(new LifeTopMainItem(new GiftsGridViewFragment()));
		this.lifeTopList.add(new LifeTopMainItem(new GiftsGridViewFragment()));

	}

	/**
	 * Builds the pages in the same order as the tab lists: page 0 is the love mall grid and page 1
	 * is a gifts grid created with argument type 2. The pager uses the child fragment manager, so
	 * these pages belong to this fragment.
	 */
	private void initFragment() {
		mFragments.clear();// 清空
		LoveMallGridViewFragment LoveMallGridViewFragment = new LoveMallGridViewFragment();
		mFragments.add(LoveMallGridViewFragment);
		GiftsGridViewFragment girldViewFragement = new GiftsGridViewFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		girldViewFragement.setArguments(bundle);
		mFragments.add(girldViewFragement);
		mViewPager.setCurrentItem(currIndex);
		NewsFragmentPagerAdapter mAdapter = new NewsFragmentPagerAdapter(
				getChildFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Swiping the pager updates currIndex and the header highlight, mirroring what a tab click
		// does.
		public void onPageSelected(int position) {
			currIndex = position;
			mViewPager.setCurrentItem(currIndex);
			refreshTopItem(currIndex);
		}
	};

	/**
	 * A zero resource id leaves that icon as the layout defines it. The click listener on the left
	 * layout is set only when a left icon is given.
	 */
	private void setTitleContent(int leftIcon, int rightIcon, String title) {
		mLeftLayout = (LinearLayout) getView().findViewById(R.id.left_btn);
		getView().findViewById(R.id.left_icon).setVisibility(View.GONE);
		mLeftIcon = (ImageView) getView().findViewById(R.id.left_btn_icon);
		mRightBtn = (ImageView) getView().findViewById(R.id.right_btn);
		titileTextView = (TextView) getView().findViewById(R.id.title);
		shopCartNumTv = (TextView) getView().findViewById(R.id.shop_car_num);
		mRightBtn.setOnClickListener(this);

		if (leftIcon != 0) {
			mLeftIcon.setVisibility(View.VISIBLE);
			mLeftIcon.setImageResource(leftIcon);
			mLeftLayout.setOnClickListener(this);
		}

		if (rightIcon != 0) {
			mRightBtn.setImageResource(rightIcon);
			mRightBtn.setVisibility(View.VISIBLE);
		}

		if (title != "") {
			titileTextView.setText(title);
		}
	}

	/**
	 * A cart refresh reloads the count from the server; a logout hides the badge at once without a
	 * request. All three actions also refresh the user head icon.
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_REFRESH_SHOP_CART_NUM)) {
				getShopCartNum();
				refreshUsserHead(R.drawable.login_icon);
			} else if (action.equals(ACTION_LOGIN_OUT)) {
				shopCartNumTv.setVisibility(View.GONE);
				refreshUsserHead(R.drawable.login_icon);
			} else if (action.equals(REFRESH_USER_HEAD_ICON)) {
				refreshUsserHead(R.drawable.login_icon);
			}
		}
	};

	/**
	 * Does nothing while mLogoBtn is null. Otherwise it loads the logged-in user's head image if
	 * one is set and falls back to the given icon if not.
	 */
	private void refreshUsserHead(int loginIcon) {
		if (mLogoBtn == null)
			return;
		User user = Common.getLoginResult(mContext);
		if (user != null && !TextUtils.isEmpty(user.head)) {
			mImageLoader.loadImage(mContext, mLogoBtn, user.head);
		} else {
			mLogoBtn.setImageResource(loginIcon);
		}
		mLogoBtn.setVisibility(View.VISIBLE);
	}

}
