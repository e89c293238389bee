/*
 * Shows one shop's detail screen, with a welfare tab and a goods-list tab that swap fragments in
 * the tabcontent container. setupViews reads the shop id and claim flag from the launching intent,
 * wires the buttons and search box, then shows the welfare fragment first. Searching or clearing
 * the box moves to the goods tab and broadcasts the keywords. The cart badge is loaded from the
 * server at setup and reloaded when a refresh broadcast arrives. The more button opens a complaint
 * menu that starts the report screen.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.activity.MyShopCarActivity;
import com.ixdelix.activity.ReportSellorActivity;
import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.entity.ShopCartNumEntity;
import com.ixdelix.fragment.NearyShopGoodsListFragment;
import com.ixdelix.fragment.VipWelfareFragment;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.sortlist.ClearEditText;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.BaseFragmentActivity;
import com.cynora.framework.api.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外卖商家详情
 */
public class NearShopDetailActivity extends BaseFragmentActivity implements TextView.OnEditorActionListener
{
	/**
	 * Fragment now shown in the tabcontent container; null until the first switch, and
	 * onSwitchContentFrom uses it to choose between add, hide-and-add or hide-and-show.
	 */
	private Fragment mContentFragment;
	private ClearEditText mContentEdit;
	/**
	 * Shop id taken from the intent's "id" extra; passed to both fragments and to the report
	 * screen.
	 */
	private String mShopId;
	/** 特惠优惠 */
	private LinearLayout mVipWelfareLayout;
	/** 外卖商品 */
	private LinearLayout mShopGoodsLayout;
	private TextView mVipWelfareTextView;
	private TextView mShopGoodsTextView;
	/**
	 * Which tab is highlighted: 0 for welfare, which is also the int default that matches the
	 * welfare fragment shown at setup, and 1 for goods. The tab clicks check it to skip a switch
	 * to the tab already shown.
	 */
	private int mTag;
	/**
	 * Latest search-box text; null until the first edit, then kept current by the text watcher.
	 */
	private String mFilterContent;

	/**
	 * Pager position, written only by pageListener; it stays 0 unless that listener is attached,
	 * so search and clear then always switch to the goods tab.
	 */
	private int mSelectIndex;
	private Button mShopCarBtn;
	private TextView shopCartNumTv; // 购物车商品数量
	private int mColumnSelectIndex = 0;

	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * Claim flag from the "is_claim" extra, defaulting to true; it decides whether the more button
	 * is shown and is passed to the goods fragment.
	 */
	private boolean mIsClaim = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neary_shop_detail_view);
	}

	/**
	 * Reloads the cart badge when a refresh action arrives and hides it on logout, so the count
	 * keeps up with changes made on other screens.
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM") || action.equals("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"))
			{
				getShopCartNum();
			} else if (action.equals("com.xizuelife.intent.action.ACTION_LOGIN_OUT"))
			{

				shopCartNumTv.setVisibility(View.GONE);
			}

		}

	};

	/**
	 * Registered at setup and unregistered in onDestroy, so the receiver lives as long as this
	 * activity.
	 */
	private void registerBrocast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM");
		filter.addAction("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM");
		filter.addAction("com.xizuelife.intent.action.ACTION_LOGIN_OUT");
		mContext.registerReceiver(refreshBrocastReceiver, filter);
	}

	@Override
	public void setupViews()
	{
		// Registered before any data loads, so refresh broadcasts sent while the screen is open
		// are not missed.
		registerBrocast();

		mShopId = getIntent().getStringExtra("id");
		mIsClaim = getIntent().getBooleanExtra("is_claim", true);

		initTitleView();
		mVipWelfareLayout = (LinearLayout) findViewById(R.id.vip_welfare_layout);
		mShopGoodsLayout = (LinearLayout) findViewById(R.id.shop_goods_layout);
		mVipWelfareLayout.setOnClickListener(this);
		mShopGoodsLayout.setOnClickListener(this);
		mVipWelfareTextView = (TextView) findViewById(R.id.vip_welfare_text);
		mShopGoodsTextView = (TextView) findViewById(R.id.shop_goods_text);
		mContentEdit = (ClearEditText) findViewById(R.id.searchcontent);
		mContentEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mFilterContent = s.toString();
			}
		});
		mContentEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mContentEdit.setSingleLine(true);
		mContentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		mContentEdit.setOnEditorActionListener(this);
		mContentEdit.setOnClearClickLister(mOnClearClick);

		// Asks for the cart count only when a user id is stored, since the request posts that id.
		if (!TextUtils.isEmpty(Common.getUid(mContext)))
		{
			getShopCartNum();
		}
		// Removes fragments the manager already holds before the first tab is shown, so the
		// container starts from the one fragment added next.
		recyleFragme();
		Bundle bundle = new Bundle();
		bundle.putString("shopid", mShopId);
		onSwitchContentFrom(VipWelfareFragment.class.getName(), bundle);

	}

	/**
	 * Clearing the box empties the filter and, with the pager index at 0, shows the goods list in
	 * full.
	 */
	ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick()
	{

		@Override
		public void onClearListener()
		{
			mContentEdit.setText("");
			mFilterContent = "";
			if (mSelectIndex == 0)
			{
				mTag = 1;
				mVipWelfareLayout.setBackgroundResource(R.drawable.shop_goods_btn);
				mShopGoodsLayout.setBackgroundResource(R.drawable.vip_welfare_btn);
				mVipWelfareTextView.setTextColor(mContext.getResources().getColor(R.color.application_black));
				mShopGoodsTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				Bundle bundle = new Bundle();
				bundle.putString("shopid", mShopId);
				bundle.putBoolean("is_claim", mIsClaim);
				onSwitchContentFrom(NearyShopGoodsListFragment.class.getName(), bundle);
			}
		}
	};

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener()
	{

		public void onPageScrollStateChanged(int state)
		{

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		public void onPageSelected(int position)
		{
			mSelectIndex = position;
		}
	};

	/**
	 * Handles only the keyboard's search action, returning true to consume it; any other action
	 * returns false and gets default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
		{
			hideKeyboard();
			mFilterContent = mContentEdit.getText().toString();
			if (mSelectIndex == 0)
			{
				mTag = 1;
				mVipWelfareLayout.setBackgroundResource(R.drawable.shop_goods_btn);
				mShopGoodsLayout.setBackgroundResource(R.drawable.vip_welfare_btn);
				mVipWelfareTextView.setTextColor(mContext.getResources().getColor(R.color.application_black));
				mShopGoodsTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				Bundle bundle = new Bundle();
				bundle.putString("shopid", mShopId);
				bundle.putBoolean("is_claim", mIsClaim);
				onSwitchContentFrom(NearyShopGoodsListFragment.class.getName(), bundle);
			}

			// Sends the keywords by broadcast rather than a direct call, so any registered
			// receiver, such as the goods list, can apply the filter; an empty box sends an empty
			// string.
			Intent i = new Intent("com.xizuelife.intent.action.action_changeshopcat");
			i.putExtra("keywords", mFilterContent);
			mContext.sendBroadcast(i);
			return true;
		}
		return false;
	}

	/**
	 * Each fragment is removed in its own transaction; commitAllowingStateLoss lets this run even
	 * after state was saved, and any exception is printed and ignored.
	 */
	private void recyleFragme()
	{
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		if (fragmentList != null && fragmentList.size() != 0)
		{
			try
			{
				for (int i = 0; i < fragmentList.size(); i++)
				{
					if (fragmentList.get(i) != null)
					{
						getSupportFragmentManager().beginTransaction().remove(fragmentList.get(i))
								.commitAllowingStateLoss();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one welfare and one goods fragment with the same arguments the tab switches use,
	 * welfare first so its index is 0 like the pager position.
	 */
	private void initFragment()
	{
		mFragments.clear();
		VipWelfareFragment neary = new VipWelfareFragment();
		Bundle bundle = new Bundle();
		bundle.putString("shopid", mShopId);
		neary.setArguments(bundle);
		mFragments.add(neary);

		NearyShopGoodsListFragment fragment = new NearyShopGoodsListFragment();
		bundle = new Bundle();
		bundle.putString("shopid", mShopId);
		bundle.putBoolean("is_claim", mIsClaim);
		fragment.setArguments(bundle);
		mFragments.add(fragment);

		@SuppressWarnings("unused")
		NewsFragmentPagerAdapter fragmentAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
	}

	/**
	 * Returns the current filter text, or null if the box was never edited.
	 */
	public String getText()
	{
		return mFilterContent;
	}

	private void initTitleView()
	{

		LinearLayout back = (LinearLayout) findViewById(R.id.left_btn);

		back.setOnClickListener(this);

		mShopCarBtn = (Button) findViewById(R.id.shop_car_btn);
		mShopCarBtn.setOnClickListener(this);

		shopCartNumTv = (TextView) findViewById(R.id.shop_car_num);

		Button mMore = (Button) findViewById(R.id.more_btn);

		// The more button, which opens the complaint menu, is hidden and left without a listener
		// when the shop is not claimed.
		if (!mIsClaim)
		{
			mMore.setVisibility(View.GONE);
		} else
		{
			mMore.setVisibility(View.VISIBLE);
			mMore.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.more_btn:
		{
			MMAlert.showAlert(mContext, "",
					new String[] { "投诉商家", "我要投诉服务员" },
					null, new MMAlert.OnAlertSelectId()
					{
						@Override
						public void onClick(int whichButton)
						{
							String mTitle = "";
							int committype = 0;

							// Choice 0 reports the shop as type 8 and choice 1 reports a waiter as
							// type 9; any other index leaves the type at 0 and returns without
							// starting the report screen.
							if (whichButton == 0)
							{
								committype = 8;
								mTitle = "投诉商家";
							} else if (whichButton == 1)
							{
								committype = 9;
								mTitle = "投诉服务员";
							}
							if (committype == 0)
							{
								return;
							}

							Intent intent = new Intent(mContext, ReportSellorActivity.class);
							intent.putExtra("title", mTitle);
							intent.putExtra("shopid", mShopId);
							intent.putExtra("type", committype);

							startActivity(intent);
						}

					}, null);
			break;
		}
		case R.id.shop_car_btn:
			// With no stored user id the cart button opens the login screen instead of the cart.
			if (TextUtils.isEmpty(Common.getUid(mContext)))
			{
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				return;
			}
			Intent intent = new Intent();
			intent.setClass(mContext, MyShopCarActivity.class);
			startActivity(intent);
			break;
		case R.id.left_btn:

			finish();

			break;
		case R.id.shop_goods_layout:
			// The guard keeps a second tap on the active tab from re-styling it and switching
			// fragments again.
			if (mTag == 1)
			{
				return;
			}
			mTag = 1;
			mVipWelfareLayout.setBackgroundResource(R.drawable.shop_goods_btn);
			mShopGoodsLayout.setBackgroundResource(R.drawable.vip_welfare_btn);
			mVipWelfareTextView.setTextColor(mContext.getResources().getColor(R.color.application_black));
			mShopGoodsTextView.setTextColor(mContext.getResources().getColor(R.color.white));
			Bundle bundle = new Bundle();
			bundle.putString("shopid", mShopId);
			bundle.putBoolean("is_claim", mIsClaim);
			onSwitchContentFrom(NearyShopGoodsListFragment.class.getName(), bundle);

			break;
		case R.id.vip_welfare_layout:
			// Switching back to welfare passes only the shop id, as the welfare fragment takes no
			// claim flag.
			if (mTag == 0)
			{
				return;
			}
			mTag = 0;
			mVipWelfareLayout.setBackgroundResource(R.drawable.vip_welfare_btn);
			mShopGoodsLayout.setBackgroundResource(R.drawable.shop_goods_btn);
			mVipWelfareTextView.setTextColor(mContext.getResources().getColor(R.color.white));
			mShopGoodsTextView.setTextColor(mContext.getResources().getColor(R.color.application_black));

			bundle = new Bundle();
			bundle.putString("shopid", mShopId);
			onSwitchContentFrom(VipWelfareFragment.class.getName(), bundle);
			break;
		}
	}

	/**
	 * 获取购物车商品数量
	 */
	private void getShopCartNum()
	{
		String uid = Common.getUid(mContext);
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("uid", uid);
		@SuppressWarnings("rawtypes")
		CallBack callBack = new CallBack<JSONObject>()
		{

			@Override
			public void onComplete(boolean isSuccess, JSONObject object)
			{
				// A failed request leaves the badge as it was; onError also does nothing.
				if (!isSuccess)
				{
					return;
				}
				// The count comes as a string under "data"; a missing entity or count hides the
				// badge.
				String str = object.getString("data");

				ShopCartNumEntity shopCartNum = JSONObject.parseObject(str, ShopCartNumEntity.class);
				if (shopCartNum == null || shopCartNum.cartcount == null)
				{
					shopCartNumTv.setVisibility(View.GONE);
				} else
				{
					// The count is parsed as an integer only to test it: "3" shows the badge with
					// text "3", while "0" hides it.
					if (Integer.parseInt(shopCartNum.cartcount) > 0)
					{
						shopCartNumTv.setVisibility(View.VISIBLE);
						shopCartNumTv.setText(shopCartNum.cartcount);
					} else
					{
						shopCartNumTv.setVisibility(View.GONE);
					}

				}
			}

			@Override
			public void onError(VolleyError error)
			{
			}
		};

		String url = "https://www.shop.example/index.php" + GlobalInterface.GET_SHOP_CART_NUM;
		getData(callBack, url, postParams);

	}

	/**
	 * Reuses a fragment by looking it up with its class name as tag, so arguments only take effect
	 * when the fragment is first created. Example: welfare is added first; switching to goods
	 * hides welfare and adds goods; switching back finds welfare by tag and, since it is already
	 * added, hides goods and shows welfare.
	 */
	private void onSwitchContentFrom(String className, Bundle args)
	{
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		Fragment fragment = supportFragmentManager.findFragmentByTag(className);
		if (fragment == null)
		{
			fragment = Fragment.instantiate(mContext, className, args);
		}
		// Asking for the fragment already shown is a no-op.
		if (mContentFragment == fragment)
		{
			return;
		}
		FragmentTransaction transaction = supportFragmentManager.beginTransaction();
		if (null == mContentFragment)
		{
			transaction.add(R.id.tabcontent, fragment, className);
		} else if (!fragment.isAdded())
		{
			transaction.hide(mContentFragment).add(R.id.tabcontent, fragment, className);
			// Hide does not pause a fragment, so onPause is called by hand on the one leaving the
			// screen.
			mContentFragment.onPause();
		} else
		{
			transaction.hide(mContentFragment).show(fragment);
			mContentFragment.onPause();
			// A reused fragment gets onAttach and onResume called by hand, since show alone does
			// not resume it.
			fragment.onAttach(this);
			fragment.onResume();
		}
		transaction.commitAllowingStateLoss();
		if (mContentFragment != null)
		{
			// Visibility hints are updated after the commit so only the newly shown fragment
			// reports itself visible.
			mContentFragment.setUserVisibleHint(false);
		}
		mContentFragment = fragment;
		mContentFragment.setUserVisibleHint(true);
	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();

		// Unregisters the receiver registered in registerBrocast when the activity is destroyed.
		if (refreshBrocastReceiver != null)
		{
			unregisterReceiver(refreshBrocastReceiver);
		}
	}

}
