/*
 * Shows one shop product, identified by the "goodsId" intent extra, and lets the user buy it, add
 * it to the cart, follow its shop, collect it, chat with the seller, forward it with a comment, or
 * send it to a chat friend or group. Startup reads the stored community and location, then either
 * loads the details at once or first waits for a one-shot location fix. Each successful detail
 * response is rendered by initViewData and then followed by a browsing-history fetch for the side
 * drawer. Picking size tags rebuilds mSizeid and reloads the details with it, and that same string
 * gates adding to the cart. The comment, like, gallery and size-group lists belong to the activity
 * and are shared with their adapters, so they are cleared and refilled in place.
 */
package com.ixdelix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.MyGroupListActivity;
import com.ixdelix.NearShopDetailActivity;
import com.ixdelix.R;
import com.ixdelix.TargetActivitiy;
import com.ixdelix.WebViewActivity;
import com.ixdelix.adapter.EmojiAdapter;
import com.ixdelix.adapter.GoodsDetailCommentAdapter;
import com.ixdelix.adapter.GoodsDetailGridViewAdapter;
import com.ixdelix.adapter.HistoryAdapter;
import com.ixdelix.adapter.LoveLifeViewPagerAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.BrandContent;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.ConfirmOrderEntity;
import com.ixdelix.entity.GoodsCommentEntity;
import com.ixdelix.entity.GoodsDetailBrandsEntity;
import com.ixdelix.entity.GoodsDetailEntity;
import com.ixdelix.entity.GoodsDetailLikeEntity;
import com.ixdelix.entity.GoodsPrice;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.LookRecord;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.Picture;
import com.ixdelix.entity.SendGoodsToFriendsEntity;
import com.ixdelix.entity.Shop;
import com.ixdelix.entity.ShopCartNumEntity;
import com.ixdelix.entity.User;
import com.ixdelix.fragment.GoodsDetailBannerItemFragment;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.CircleImageView;
import com.ixdelix.widget.MeasureListView;
import com.ixdelix.widget.MotionScrollView;
import com.ixdelix.widget.MylistCustomGridView;
import com.ixdelix.widget.ProgressWebView;
import com.ixdelix.widget.ScrollViewContainer;
import com.ixdelix.widget.Tag;
import com.ixdelix.widget.TagListView;
import com.ixdelix.widget.TagView;
import com.cynora.framework.XZBaseAdapter;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZProgressDialog;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * The activity is the click listener for the static views, the scroll listener for the bottom
 * scroll view, the touch listener for the scroll container and the page listener for the emoji
 * pager. The banner pager gets its own anonymous listener in initPager.
 */
@SuppressLint("InflateParams")
public class GoodsDetailActivity extends BaseFragmentActivity
        implements View.OnClickListener, MotionScrollView.OnScrollListener, ScrollViewContainer.OnScrollViewTouched,
        ViewPager.OnPageChangeListener {
	/**
	 * Broadcast actions that other screens send to update this one. refreshBrocastReceiver handles
	 * these three plus one literal cart-list action.
	 */
	public static final String ACTION_REFRESH_IS_COLLECTED = "com.xizuelife.intent.action.refresh.iscollected";
	public static final String ACTION_REFRESH_IS_FOLLOW = "com.xizuelife.intent.action.refresh.isfollow";
	public static final String ACTION_REFRESH_SHOP_CAR_COUNT = "com.xizuelife.intent.action.refresh.shopcart";

	private TextView goodsName;
	private TextView goodsDescrib;
	private TextView sellerShopName;

	private RelativeLayout goodsCommentLayout;
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;
	private LinearLayout addLayout;
	private TextView currentPageIndex;
	private TextView totalPageNum;
	private ViewPager topViewPager;
	private LinearLayout addShopCartLayout;
	private LinearLayout shopCartLayout;
	private LinearLayout followLayout;
	private LinearLayout bottomTabMenu;
	private TextView shopCarGoodsNum;
	private TextView followTextView;
	private LinearLayout joinMergeOrderLayout;
	private LinearLayout goShopAtOnceLayout;
	
	private ProgressWebView goodsDetailWebView;
	private ProgressWebView goodsStandardWebView;
	private ProgressWebView goodsSalesServiceWebView;

	private TextView goodsGoodCommment;
	private TextView goodsTotalComment;
	private TextView goodsRewardMark;

	private MotionScrollView bottomScrollView;
	private MeasureListView commentListView;
	private MeasureListView goodsBrandsListView;
	private GoodsDetailGridViewAdapter likeAdapter;
	private GoodsDetailCommentAdapter commentAdapter;
	private GoodsDetailBrandAdapter brandAdapter;
	private LinearLayout bottomViewLayout;
	private RelativeLayout goodsSellerLayout;
	private CircleImageView sellerImageView;

	private MylistCustomGridView gridView;

	private LinearLayout mCommentMenuLayout;

	private ScrollViewContainer scrollViewContainer;
	private LinearLayout freeTranspotationLayout;
	private TextView vipGTv;
	private TextView vipPriceTv;
	private LinearLayout vipPriceLayout;
	private CheckBox specailCheckBox;

	private LinearLayout mVipDescLayout;
	private RelativeLayout mParityLayout;
	private RelativeLayout mSpecificationsLayout;
	private TextView mNoFreightTV;
	private TextView mVipShopTV;
	private TextView mIsSelfSendTV;
	private TextView mNoReasonTV;
	private TextView mChatBtn;

	private TextView mSaleCountTV;
	private TextView mStockTV;
	private TextView mParityTV;

	private XZImageLoader mImageLoader;
	private String mCityName;
	/**
	 * Start as empty strings. They are replaced from the stored MapInfo in onCreate or from the
	 * live location callback, and are sent with detail and comment requests.
	 */
	String mLat = "";
	String mLng = "";
	private Shop shop;
	private String shopId;
	/**
	 * A value of 1 shows the reward marks and routes successful sends and forwards through
	 * fowardGoodsRemark. That method sets it back to 0 once the reward is recorded.
	 */
	private int isReward = 0;
	private int mCheckSizeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_detail);
		mImageLoader = new XZImageLoader(this, R.drawable.login_icon);
		Intent intent = getIntent();
		// Launch extras. Without goodsId no detail request is made, and the layout stays as
		// inflated.
		goodsId = intent.getStringExtra("goodsId");
		fromShop = intent.getBooleanExtra("fromShop", false);
		isNearlyMerge = intent.getBooleanExtra("isNearlyMerge", false);
		isSpecialPrice = intent.getBooleanExtra("isSpecialPrice", false);
		
		// The city name from the stored community is sent as the "city" request parameter and used
		// in the delivery label. It stays null when there is no community or city.
		CommunityEntity community = Common.getCommunity(mContext);
		if (community != null) {
			CityEntity city = community.city;
			if (city != null) {
				mCityName = city.name;
			}
		}
		// A null MapInfo means no stored fix. The branch below then asks for a live location
		// instead of loading at once.
		MapInfo mapInfo = Common.getCurrentLocation(mContext);
		if (mapInfo != null) {
			mLat = mapInfo.getLat();
			mLng = mapInfo.getLon();
		}
		// initView must run before initPager, because initPager sets its adapter on the
		// topViewPager that initView finds.
		initMenu();
		initView();
		initPager();
		initListView();
		// The cart badge is only requested for a logged-in user. Otherwise it keeps its layout
		// text.
		if (!TextUtils.isEmpty(Common.getUid(mContext))) {
			getShopCartNum();
		}
		// Both branches end in getGoodsDetailData. The location path passes false for the dialog
		// flag because getLocationData has already shown the dialog.
		if (mapInfo == null) {
			getLocationData();
		} else {
			if (!TextUtils.isEmpty(goodsId)) {
				getGoodsDetailData(mLat + "", mLng + "", goodsId, true);
			}
		}
		// The receiver registered here is unregistered in onDestroy.
		registerBrocast();
	}

	private void registerBrocast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lovelife.intent.action.refresh.shop_car.list");
		filter.addAction(ACTION_REFRESH_SHOP_CAR_COUNT);
		filter.addAction(ACTION_REFRESH_IS_FOLLOW);
		filter.addAction(ACTION_REFRESH_IS_COLLECTED);
		registerReceiver(refreshBrocastReceiver, filter);
	}

	/**
	 * Keeps the follow label, the cart state and the collection flag in step with changes made on
	 * other screens.
	 */
	BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REFRESH_IS_FOLLOW.equals(action)) {
				// Replaces the held shop with the one carried by the broadcast, then picks one of
				// four follow or membership labels from is_follow and is_open_member. Values other
				// than 0 or 1 leave the label unchanged.
				Shop tempShop = (Shop) intent.getSerializableExtra("shop");
				shop = tempShop;
				if (shop.is_follow == 1) {
					if (shop.is_open_member == 1) {
						followTextView.setText("取消会员");
					} else {
						followTextView.setText("取消关注");
					}
				} else if (shop.is_follow == 0) {
					if (shop.is_open_member == 1) {
						followTextView.setText("成为会员");
					} else {
						followTextView.setText("+ 关注");
					}
				}
			} else if ("com.lovelife.intent.action.refresh.shop_car.list".equals(action)) {
				// Both cart actions reload the whole detail with the progress dialog, not only the
				// badge.
				getGoodsDetailData(mLat + "", mLng + "", goodsId, true);
			} else if (ACTION_REFRESH_SHOP_CAR_COUNT.equals(action)) {
				getGoodsDetailData(mLat + "", mLng + "", goodsId, true);
			} else if (ACTION_REFRESH_IS_COLLECTED.equals(action)) {
				// Defaults to 0 when the extra is missing. It is written into the loaded entity's
				// shop_info, so it needs a detail to have been loaded first.
				int isCollected = intent.getIntExtra("isCollected", 0);
				goodsDetailEntity.shop_info.iscollection = isCollected;
			}
		}
	};

	private MenuDrawer historyMenuDrawer;
	private ListView mLookRecordListView;
	private HistoryAdapter historyAdapter;
	/**
	 * The history rows, shared with historyAdapter and cleared and refilled by getLookRecord. Rows
	 * are opened by position in initListView.
	 */
	private List<LookRecord> mLookRecordList = new ArrayList<LookRecord>();

	private void initMenu() {
		// An overlay drawer on the end edge holds the browsing-history list from
		// menudrawer_history, with the product layout as its content.
		historyMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.END);
		historyMenuDrawer.setMenuView(R.layout.menudrawer_history);
		historyMenuDrawer.setMenuSize(260);
		historyMenuDrawer.setContentView(R.layout.good_detail);
		historyMenuDrawer.setDropShadowEnabled(false);
	}

	/**
	 * Finds the views and wires their listeners. Every later method reads these fields, so this
	 * must run before any data arrives.
	 */
	private void initView() {
		mSpecificationsLayout = (RelativeLayout) findViewById(R.id.specifications_layout);
		mStockTV = (TextView) findViewById(R.id.stock);
		mSaleCountTV = (TextView) findViewById(R.id.sale_count);

		topViewPager = (ViewPager) findViewById(R.id.fragment_view_pager);
		goodsRewardMark = (TextView) findViewById(R.id.goods_detail_reward_mark);

		currentPageIndex = (TextView) findViewById(R.id.page_index);
		totalPageNum = (TextView) findViewById(R.id.image_total_num);
		goodsName = (TextView) findViewById(R.id.goods_name_des);
		goodsDescrib = (TextView) findViewById(R.id.goods_describ);
		sellerShopName = (TextView) findViewById(R.id.seller_shopName);
		followTextView = (TextView) findViewById(R.id.follow_tv);
		goodsGoodCommment = (TextView) findViewById(R.id.goods_good_comment_num);
		goodsTotalComment = (TextView) findViewById(R.id.goods_comment_totalNum);

		goodsSellerLayout = (RelativeLayout) findViewById(R.id.goods_seller_layout);
		goodsSellerLayout.setOnClickListener(this);

		goodsCommentLayout = (RelativeLayout) findViewById(R.id.goods_comment_layout);
		goodsCommentLayout.setOnClickListener(this);

		titleRightLayout = (LinearLayout) findViewById(R.id.right_layout);
		shopCartLayout = (LinearLayout) findViewById(R.id.shop_car_layout);
		shopCartLayout.setOnClickListener(this);

		goShopAtOnceLayout = (LinearLayout) findViewById(R.id.go_pay_atOnce_layout);
		goShopAtOnceLayout.setOnClickListener(this);

		addShopCartLayout = (LinearLayout) findViewById(R.id.add_shop_layout);
		addShopCartLayout.setOnClickListener(this);

		joinMergeOrderLayout = (LinearLayout) findViewById(R.id.join_order_merge_layout);
		joinMergeOrderLayout.setOnClickListener(this);

		bottomTabMenu = (LinearLayout) findViewById(R.id.bottom_menu);

		findViewById(R.id.shop_car_layout).setOnClickListener(this);

		sellerImageView = (CircleImageView) findViewById(R.id.seller_smallImage);
		followLayout = (LinearLayout) findViewById(R.id.follow_layout);
		followLayout.setOnClickListener(this);

		freeTranspotationLayout = (LinearLayout) findViewById(R.id.free_transpotation_layout);
		goodsBrandsListView = (MeasureListView) findViewById(R.id.goods_brands_list);
		gridView = (MylistCustomGridView) findViewById(R.id.favorite_gridView);
		brandLine = findViewById(R.id.brand_line);
		commentLine = findViewById(R.id.comment_list_line);
		commentListView = (MeasureListView) findViewById(R.id.goods_comment_list);
		// Builds the comment adapter over the still-empty commentList. Later loads then only need
		// notifyDataSetChanged.
		refreshCommentListView();
		findViewById(R.id.left_layout_btn).setOnClickListener(this);
		findViewById(R.id.look_history_image).setOnClickListener(this);
		findViewById(R.id.look_more_image).setOnClickListener(this);

		goodsDetailWebView = (ProgressWebView) findViewById(R.id.goods_detail_webView);
		goodsStandardWebView = (ProgressWebView) findViewById(R.id.goods_standard_webView);
		goodsSalesServiceWebView = (ProgressWebView) findViewById(R.id.goods_detailsales_service_webView);

		// ids and bottomTv pair up by index, giving the three tabs (description, specification,
		// after-sale) that switchBottomTv colours.
		for (int i = 0; i < ids.length; i++) {
			bottomTv[i] = (TextView) findViewById(ids[i]);
			bottomTv[i].setOnClickListener(this);
		}
		vipPriceLayout = (LinearLayout) findViewById(R.id.goods_vip_price_layout);
		vipPriceTv = (TextView) findViewById(R.id.goods_vip_price);
		vipGTv = (TextView) findViewById(R.id.goods_vip_give_G);
		mChatBtn = (TextView) findViewById(R.id.chat_btn);
		mChatBtn.setOnClickListener(this);
		mVipDescLayout = (LinearLayout) findViewById(R.id.shop_vip_desc_layout);
		mNoFreightTV = (TextView) findViewById(R.id.no_freight);
		mVipShopTV = (TextView) findViewById(R.id.vip_shop);
		mIsSelfSendTV = (TextView) findViewById(R.id.give);
		mNoReasonTV = (TextView) findViewById(R.id.return_goods);
		mParityTV = (TextView) findViewById(R.id.compare_price);
		mParityLayout = (RelativeLayout) findViewById(R.id.jd_layout);
		mParityLayout.setOnClickListener(this);

		shopCarGoodsNum = (TextView) findViewById(R.id.shop_car_num);
		topLayout = (LinearLayout) findViewById(R.id.top_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_content_layout);
		addLayout = (LinearLayout) findViewById(R.id.bottom_add_layout);
		bottomViewLayout = (LinearLayout) findViewById(R.id.bottom_view_layout);

		bottomScrollView = (MotionScrollView) findViewById(R.id.bootom_ScrollView);
		bottomScrollView.setOnScrollListener(this);

		mCommentMenuLayout = (LinearLayout) findViewById(R.id.comment_menu_layout);
		scrollViewContainer = (ScrollViewContainer) findViewById(R.id.scrollView_container);
		scrollViewContainer.setOnScrollViewTouched(this);
		// showEmojiView assigns mContentEdit, so it must run before the two listener calls on the
		// next lines.
		showEmojiView();
		mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
		mContentEdit.setOnClickListener(sendTextClickListener);
		mEmojiBtn = (Button) findViewById(R.id.emoji_btn);
		mEmojiBtn.setOnClickListener(this);
		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);

		mTransportPriceLayout = (LinearLayout) findViewById(R.id.transport__price_layout);
		transport_addr = (TextView) findViewById(R.id.transport_addr);
		transport_price = (TextView) findViewById(R.id.transport_price);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches registerBrocast in onCreate.
		if (refreshBrocastReceiver != null) {
			unregisterReceiver(refreshBrocastReceiver);
		}
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		// Stops a location request whose callback never arrived, so it cannot call back into a
		// destroyed screen.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * Copied from the price block in initViewData.
	 */
	private double special_price;

	private double pindan_price;
	private CheckBox qiangxianCheckBox;
	private TextView specailGTv;
	private TextView specailPriceTv;
	private LinearLayout specailPriceLayout;
	private TextView mergePriceTv;
	private LinearLayout mergePriceLayout;
	private CheckBox mergeCheckBox;
	private TextView mergeGTv;

	/**
	 * Renders a loaded entity into every section. It returns with nothing changed when the entity
	 * is null or has no id, so a rejected response leaves the previous content on screen.
	 */
	private void initViewData(final GoodsDetailEntity goodsDetailEntity, boolean loadAnimation) {
		if (goodsDetailEntity == null || TextUtils.isEmpty(goodsDetailEntity.id)) {
			return;
		}
		mStockTV.setText("库存:" + goodsDetailEntity.stock + "件");
		String shopUid = goodsDetailEntity.shop_info != null ? goodsDetailEntity.shop_info.uid : null;
		String uid = Common.getUid(mContext);
		// Add-to-cart is hidden on the user's own shop. When both uids are known, the button is
		// hidden if they are equal. Otherwise it is hidden when the shop uid is missing or "0".
		// For example, a logged-out user viewing a shop whose uid is "0" sees no add button.
		if (!TextUtils.isEmpty(shopUid) && !TextUtils.isEmpty(uid)) {
			if (shopUid.equals(uid)) {
				addShopCartLayout.setVisibility(View.GONE);
			} else {
				addShopCartLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (goodsDetailEntity.shop_info == null || TextUtils.isEmpty(goodsDetailEntity.shop_info.uid)
					|| goodsDetailEntity.shop_info.uid.equals("0")) {
				addShopCartLayout.setVisibility(View.GONE);
			} else {
				addShopCartLayout.setVisibility(View.VISIBLE);
			}
		}
		if (!TextUtils.isEmpty(goodsDetailEntity.compare_desc)) {
			mParityLayout.setVisibility(View.VISIBLE);
			mParityTV.setText(goodsDetailEntity.compare_desc);
		} else {
			mParityLayout.setVisibility(View.GONE);
		}
		// These containers are only shown once a valid detail has arrived.
		scrollViewContainer.setVisibility(View.VISIBLE);
		bottomTabMenu.setVisibility(View.VISIBLE);
		titleRightLayout.setVisibility(View.VISIBLE);

		// isCollection drives the collect button label in showMoreDialog and the action sent by
		// collecteGoods.
		isCollection = goodsDetailEntity.iscollection;
		isReward = goodsDetailEntity.isreward;
		if (isReward == 0) {
			goodsRewardMark.setVisibility(View.GONE);
		} else if (isReward == 1) {
			goodsRewardMark.setVisibility(View.VISIBLE);
		}
		int isfreeship = goodsDetailEntity.isfreeship;
		if (isfreeship == 0) {
			freeTranspotationLayout.setVisibility(View.GONE);
		} else if (isfreeship == 1) {
			freeTranspotationLayout.setVisibility(View.VISIBLE);
		}
		// The lists are cleared rather than replaced because the adapters and the pager hold these
		// same list objects. A new list would leave them showing stale data.
		if (goodsBrandLists.size() > 0) {
			goodsBrandLists.clear();
		}
		if (goodsBrandMap.size() > 0) {
			goodsBrandMap.clear();
		}
		if (like.size() > 0) {
			like.clear();
		}
		if (gallery.size() > 0) {
			gallery.clear();
		}
		if (commentList.size() > 0) {
			commentList.clear();
		}
		// Of these price values, only special_price and pindan_price are kept beyond this block.
		GoodsPrice price = goodsDetailEntity.price;
		if (price != null) {
			double normal_price = price.normal_price;
			double member_price = price.member_price;
			String gold = price.gold;

			String special_first_gold = price.special_first_gold;
			double special_first_price = price.special_first_price;
			String special_gold = price.special_gold;
			special_price = price.special_price;

			String pindan_first_gold = price.pindan_first_gold;
			double pindan_first_price = price.pindan_first_price;
			String pindan_gold = price.pindan_gold;
			pindan_price = price.pindan_price;
		}

		// Shows the member price when it is non-zero, otherwise the sale price.
		if (goodsDetailEntity.memberprice != 0.0) {
			vipPriceTv.setText("￥" + goodsDetailEntity.memberprice);
		} else {
			vipPriceTv.setText("￥" + goodsDetailEntity.saleprice);
		}
		vipGTv.setText("+" + goodsDetailEntity.gold + "熊猫币");
		int false_salescount = goodsDetailEntity.false_salescount;
		mSaleCountTV.setText("商品销量:" + false_salescount + "件");
		// okrate is a fraction scaled to a percentage. For example, 0.5 is shown as "50.0"
		// followed by the rating label.
		goodsGoodCommment.setText(goodsDetailEntity.okrate.floatValue() * 100 + "%好评度");
		goodsTotalComment
				.setText("评论（" + goodsDetailEntity.totalcount + "人评论" + goodsDetailEntity.friendcount + "个好友评论)");
		// Comments are appended to the shared list and the adapter is notified, which also toggles
		// the divider line.
		if (goodsDetailEntity.comment != null && goodsDetailEntity.comment.size() > 0) {
			commentList.addAll(goodsDetailEntity.comment);
			refreshCommentListView();
		}
		// Each entry is one size group. The divider is visible only when at least one group
		// exists.
		final ArrayList<GoodsDetailBrandsEntity> brands = goodsDetailEntity.size;
		if (brands != null && brands.size() > 0) {
			brandLine.setVisibility(View.VISIBLE);
		} else {
			brandLine.setVisibility(View.GONE);
		}
		if (brands != null) {
			goodsBrandLists.addAll(brands);
		}
		// Appends the pre-selected values to brandBuffer. onTagClick clears the buffer before it
		// rebuilds it.
		initBrandStringBuffer(goodsBrandLists);
		refreshBrandListView(brands);
		// For four images the counter reads "1" and "/4". initPager then rebinds the banner pager
		// to the refilled gallery.
		ArrayList<Picture> gallery2 = goodsDetailEntity.gallery;
		if (gallery2 != null) {
			this.gallery.addAll(gallery2);
			if (this.gallery != null && this.gallery.size() > 0) {
				int size2 = this.gallery.size();
				totalPageNum.setText("/" + size2);
				currentPageIndex.setText("1");
			}
			initPager();
		}
		ArrayList<GoodsDetailLikeEntity> likeList = goodsDetailEntity.like;
		if (likeList != null) {
			like.addAll(likeList);
			refreshLikeGridView();
		}
		goodsName.setText(goodsDetailEntity.name);
		goodsDescrib.setText(goodsDetailEntity.description);
		// The shop section sets the follow label, logo and name, and stores shopId and shop for
		// the follow and seller clicks.
		if (goodsDetailEntity.shop_info != null) {
			if (goodsDetailEntity.shop_info.is_follow == 0) {
				if (goodsDetailEntity.shop_info.is_open_member == 1) {
					followTextView.setText("成为会员");
				} else {
					followTextView.setText("+ 关注");
				}
			} else if (goodsDetailEntity.shop_info.is_follow == 1) {
				if (goodsDetailEntity.shop_info.is_open_member == 1) {
					followTextView.setText("取消会员");
				} else {
					followTextView.setText("取消关注");
				}
			}
			if (!TextUtils.isEmpty(goodsDetailEntity.shop_info.logo)) {
				mImageLoader.loadImage(this, sellerImageView, goodsDetailEntity.shop_info.logo);
			}
			sellerShopName.setText(goodsDetailEntity.shop_info.name);
			shopId = goodsDetailEntity.shop_info.id;
			shop = goodsDetailEntity.shop_info;
		}
		// Each tab has its own web view. switchBottomTv(0) then leaves only the description
		// visible.
		goodsDetailWebView.loadUrl(goodsDetailEntity.detailUrl);
		goodsStandardWebView.loadUrl(goodsDetailEntity.parameters);
		goodsSalesServiceWebView.loadUrl(goodsDetailEntity.sale_service);
		switchBottomTv(0);
		// Each shop flag equal to 1 shows its badge. Any other value hides it.
		if (goodsDetailEntity.shop_info != null) {
			if (goodsDetailEntity.shop_info.is_baoyou == 1) {
				mNoFreightTV.setVisibility(View.VISIBLE);
			} else {
				mNoFreightTV.setVisibility(View.GONE);
			}
			if (goodsDetailEntity.shop_info.is_open_member == 1) {
				mVipShopTV.setVisibility(View.VISIBLE);
			} else {
				mVipShopTV.setVisibility(View.GONE);
			}
			if (goodsDetailEntity.shop_info.is_selfsend == 1) {
				mIsSelfSendTV.setVisibility(View.VISIBLE);
			} else {
				mIsSelfSendTV.setVisibility(View.GONE);
			}
			if (goodsDetailEntity.shop_info.is_noreason == 1) {
				mNoReasonTV.setVisibility(View.VISIBLE);
			} else {
				mNoReasonTV.setVisibility(View.GONE);
			}
		}
		// The delivery row appears only for shops of type 1. fare is a JSON string: for example
		// {"name":"Express","fee":"8"} gives "Express: 8" with the currency unit, and a missing
		// key becomes an empty string.
		if (goodsDetailEntity.shop_info != null && goodsDetailEntity.shop_info.type == 1) {
			mTransportPriceLayout.setVisibility(View.VISIBLE);
			transport_addr.setText("配送至:" + mCityName);
			String freightStr = goodsDetailEntity.fare;
			if (!TextUtils.isEmpty(freightStr)) {
				JSONObject freightObject = JSON.parseObject(freightStr);
				if (freightObject != null && !freightObject.isEmpty()) {
					String name = freightObject.containsKey("name") ? freightObject.getString("name") : "";
					String fee = freightObject.containsKey("fee") ? freightObject.getString("fee") : "";
					transport_price.setText(name + ": " + fee + "元");
				}
			}
		} else {
			mTransportPriceLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins each group's selected value with commas onto brandBuffer without clearing it first.
	 * For example, selected "Red" and "XL" append "Red,XL".
	 */
	private void initBrandStringBuffer(ArrayList<GoodsDetailBrandsEntity> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String selected = list.get(i).selected;
				if (i == list.size() - 1) {
					brandBuffer.append(selected);
				} else {
					brandBuffer.append(selected + ",");
				}
			}
		}
	}

	private TextView qiangxianGTv;
	private TextView qiangxianPriceTv;
	private LinearLayout qiangxianPriceLayout;

	private boolean isNearlyMerge;

	private boolean isSpecialPrice;

	private CheckBox mergeQiangxianCheckBox;

	private TextView mergeQiangxianGTv;

	private TextView mergeQiangxianPriceTv;

	private LinearLayout mergeQiangxianPriceLayout;

	private TextView discountDesTv;

	private TextView discountDesContent;

	private LinearLayout discountDesLayout;

	private TextView mergeDiscountDesTv;

	private TextView mergeDiscountDesContent;

	private LinearLayout mergeDiscountDesLayout;

	private TextView mergeOverTime;

	private TextView mergeQiangxianGoodsTotalNum;

	private TextView mergeQiangxianTime;

	private TextView specialOverTime;

	private TextView mergeCanBuyNum;

	private TextView mergeCanMergeNum;

	private TextView qiangxianLimitNum;

	private TextView qiangxianGoodsTotalNum;

	private TextView specialGoodsTotalNum;

	/**
	 * A one-based index of the chosen price option, set by switchCheckBox and sent inside shared
	 * product messages. The default 1 matches checkId 0.
	 */
	private int checkedPriceIndex = 1;

	/**
	 * Checks only the box at checkId and sets the footer buttons. Ids 4 or 5 leave only the
	 * merge-order button, 2 or 3 leave only buy-now, and any other id shows buy-now plus
	 * add-to-cart. For example, checkId 3 stores index 4 and shows buy-now alone.
	 */
	private void switchCheckBox(int checkId) {
		checkedPriceIndex = checkId + 1;
		for (int i = 0; i < topCheckList.size(); i++) {
			if (checkId == i) {
				topCheckList.get(i).setChecked(true);
			} else {
				topCheckList.get(i).setChecked(false);
			}
		}

		if (checkId == 4 || checkId == 5) {
			goShopAtOnceLayout.setVisibility(View.GONE);
			addShopCartLayout.setVisibility(View.GONE);
			joinMergeOrderLayout.setVisibility(View.VISIBLE);
		} else if (checkId == 2 || checkId == 3) {
			goShopAtOnceLayout.setVisibility(View.VISIBLE);
			addShopCartLayout.setVisibility(View.GONE);
			joinMergeOrderLayout.setVisibility(View.GONE);
		} else {
			goShopAtOnceLayout.setVisibility(View.VISIBLE);
			addShopCartLayout.setVisibility(View.VISIBLE);
			joinMergeOrderLayout.setVisibility(View.GONE);
		}
	}

	private List<CheckBox> topCheckList = new ArrayList<CheckBox>();

	@Override
	public void onScroll(int scrollY) {
		if (scrollY > goodsStandardLayoutTop) {
			if (addLayout.getParent() != topLayout) {
				bottomLayout.removeView(addLayout);
				topLayout.addView(addLayout);
			}
		} else {
			if (addLayout.getParent() != bottomLayout) {
				topLayout.removeView(addLayout);
				bottomLayout.addView(addLayout);
			}
		}
	}

	/**
	 * Stays 0 until the window first gains focus. Before that, any positive scroll moves addLayout
	 * to the top.
	 */
	private int goodsStandardLayoutTop;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Measured here because view bottoms are only known after layout. It is re-read each
			// time focus returns.
			goodsStandardLayoutTop = bottomViewLayout.getBottom();
		}
	}

	private LinearLayout mTransportPriceLayout;
	private TextView transport_addr;
	private TextView transport_price;
	/**
	 * The comment rows shared with commentAdapter.
	 */
	private ArrayList<GoodsCommentEntity> commentList = new ArrayList<GoodsCommentEntity>();
	/**
	 * The banner images read by MyPagerAdapter.
	 */
	private ArrayList<Picture> gallery = new ArrayList<Picture>();
	/**
	 * The related goods shown by likeAdapter and opened by position in mLikeGridViewClickListener.
	 */
	private ArrayList<GoodsDetailLikeEntity> like = new ArrayList<GoodsDetailLikeEntity>();
	/**
	 * At most one dialog is kept here, because showProgressDialog hides any previous one first.
	 */
	XZProgressDialog mProgressDialog = null;
	/**
	 * The last accepted detail. The cart, buy, comment, compare, send and reward handlers read it
	 * directly, so they assume a detail has loaded.
	 */
	private GoodsDetailEntity goodsDetailEntity;

	/**
	 * Creates the adapter once and notifies it afterwards. The divider shows only when there are
	 * comments, and the row click listener is set again on every call.
	 */
	private void refreshCommentListView() {
		if (commentAdapter == null) {
			commentAdapter = new GoodsDetailCommentAdapter(this, commentList);
			commentListView.setAdapter(commentAdapter);
		} else {
			commentAdapter.notifyDataSetChanged();
		}
		if (commentList != null && commentList.size() > 0) {
			commentLine.setVisibility(View.VISIBLE);
		} else {
			commentLine.setVisibility(View.GONE);
		}
		commentListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Same create-once-then-notify pattern over the shared like list.
	 */
	private void refreshLikeGridView() {
		if (likeAdapter == null) {
			likeAdapter = new GoodsDetailGridViewAdapter(this, like, mLikeGridViewClickListener);
			gridView.setAdapter(likeAdapter);
		} else {
			likeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter reads goodsBrandLists directly rather than the list passed in.
	 */
	private void refreshBrandListView(ArrayList<GoodsDetailBrandsEntity> goodsBrandEntity) {
		if (brandAdapter == null) {
			brandAdapter = new GoodsDetailBrandAdapter(this);
			goodsBrandsListView.setAdapter(brandAdapter);
		} else {
			brandAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Any comment row opens the full comment list for the current product, whatever its position.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.putExtra("goodsId", goodsDetailEntity.id);
			intent.setClass(GoodsDetailActivity.this, GoodsCommentActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * The last count shown on the cart badge.
	 */
	private int shooCartNum;

	/**
	 * Fetches the cart count for the badge. Errors show the server message and close any progress
	 * dialog.
	 */
	private void getShopCartNum() {
		String uid = Common.getUid(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		HttpRequest.getInstance(this).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(final VolleyError e) {
				new XZToast(GoodsDetailActivity.this, e.errorMsg);
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonObject) {
				if (!flag) {
					return;
				}
				Log.i("carcout", jsonObject.getString("data"));
				ShopCartNumEntity shopCartNumEntity = JSONObject.parseObject(jsonObject.getString("data"),
						ShopCartNumEntity.class);
				// A count above 0 is shown with the circle background, for example "3". A zero,
				// missing or unparsed count empties the text.
				if (shopCartNumEntity != null && shopCartNumEntity.cartcount != null) {
					if (Integer.parseInt(shopCartNumEntity.cartcount) > 0) {
						shooCartNum = Integer.parseInt(shopCartNumEntity.cartcount);
						shopCarGoodsNum.setText(shopCartNumEntity.cartcount);
						shopCarGoodsNum.setBackgroundResource(R.drawable.white_circle_shape);
					} else {
						shopCarGoodsNum.setText("");
					}
				} else {
					shopCarGoodsNum.setText("");
				}
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.GET_SHOP_CART_NUM, params);
	}

	private LocationClient mLocationClient;

	/**
	 * Requests one live location. The dialog shown here stays up until the detail response or a
	 * null fix closes it.
	 */
	private void getLocationData() {
		showProgressDialog();
		if (mLocationClient == null) {
			mLocationClient = ToolUtil.getLocation(GoodsDetailActivity.this, new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// With no fix, the user is sent to the city picker and no detail is loaded.
					if (location == null) {
						hideProgressDialog();
						Intent intent = new Intent();
						intent.setClass(GoodsDetailActivity.this, ChangeCityListActivity.class);
						startActivity(intent);
					} else {
						mLat = String.valueOf(location.getLatitude());
						mLng = String.valueOf(location.getLongitude());
						Log.e("LoveLift::", mLat + "----weidu:" + mLng);
						if (!TextUtils.isEmpty(goodsId)) {
							// Passes false because the dialog shown at the start of this method is
							// still up.
							getGoodsDetailData(mLat + "", mLng + "", goodsId, false);
						}
					}
					// Stops after the first callback, so the request is one-shot.
					if (mLocationClient != null) {
						mLocationClient.stop();
						mLocationClient = null;
					}
				}
			});
		}
	}

	/**
	 * The "&&"-joined titles of the checked size tags, built in onTagClick. It is sent as "size"
	 * by the detail and add-to-cart requests and validated in checkAddCar.
	 */
	private String mSizeid;

	/**
	 * Loads the product detail. A response is accepted only when it carries an id. Both success
	 * and failure close the dialog, and a successful response goes on to fetch the history.
	 */
	private void getGoodsDetailData(String lat, String lng, String goodsId, boolean isLoadding) {
		String uid = Common.getUid(this);
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		// city is null when no community is stored.
		params.put("city", mCityName);
		if (!TextUtils.isEmpty(mSizeid)) {
			params.put("size", String.valueOf(mSizeid));
		}
		params.put("goodsid", goodsId);
		params.put("lat", lat);
		params.put("lng", lng);
		// The dialog is shown only when asked for. Callers whose dialog is already up pass false.
		if (isLoadding) {
			showProgressDialog();
		}
		HttpRequest.getInstance(this).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(final VolleyError e) {
				new XZToast(GoodsDetailActivity.this, e.errorMsg);
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonObject) {
				if (!flag) {
					hideProgressDialog();
					return;
				}
				String string = jsonObject.getString("data");
				Log.i("lovelife", string);
				GoodsDetailEntity goodsEntity = JSONObject.parseObject(string, GoodsDetailEntity.class);
				// A response without an id keeps the previous entity and views.
				if (goodsEntity != null && !TextUtils.isEmpty(goodsEntity.id)) {
					goodsDetailEntity = goodsEntity;
					initViewData(goodsDetailEntity, isLoadding);
				}
				hideProgressDialog();
				// History is fetched after every successful response, even one whose entity was
				// rejected.
				getLookRecord();
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.LOVE_LIFE_GOODS_DETAIL, params);
	}

	/**
	 * Fills the history drawer. It needs a logged-in uid, and errors are ignored.
	 */
	private void getLookRecord() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Log.e("GoodsDetailActivity", "用户不存在，不能查看浏览记录");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		HttpRequest.getInstance(this).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(final VolleyError e) {
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonObject) {
				List<LookRecord> list = null;
				AppState state = new AppState(jsonObject.getString("state"));
				// The list is cleared before the state is checked, so a non-zero state leaves the
				// drawer empty.
				if (mLookRecordList != null && mLookRecordList.size() > 0) {
					mLookRecordList.clear();
				}
				if (state != null && state.code == 0) {
					list = JSONArray.parseArray(jsonObject.getString("data"), LookRecord.class);
					if (list != null && list.size() > 0) {
						mLookRecordList.addAll(list);
					}
				}
				// Despite its name, this refreshes the history list.
				updateBrandListView();
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.LOOKRECORD, params);
	}

	/**
	 * Creates the HistoryAdapter on the first call and only notifies it afterwards.
	 */
	private void updateBrandListView() {
		if (historyAdapter != null) {
			historyAdapter.notifyDataSetChanged();
		} else {
			historyAdapter = new HistoryAdapter(mContext, mLookRecordList);
			mLookRecordListView.setAdapter(historyAdapter);
		}
	}

	private MyPagerAdapter myViewPagerAdapter;

	/**
	 * Called once from onCreate with an empty gallery and again after each load. The adapter is
	 * created once, but it is set on the pager each time so the pager rebuilds its pages from the
	 * refilled gallery.
	 */
	private void initPager() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (myViewPagerAdapter == null) {
			myViewPagerAdapter = new MyPagerAdapter(fragmentManager);
		} else {
			myViewPagerAdapter.notifyDataSetChanged();
		}
		topViewPager.setAdapter(myViewPagerAdapter);
		topViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The page position is zero-based and the counter is one-based, so page 0 shows
				// "1".
				currentPageIndex.setText("" + (position + 1));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * The history list lives in the drawer layout found here.
	 */
	private void initListView() {
		mLookRecordListView = (ListView) findViewById(R.id.listView1);
		mLookRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the drawer, then opens the chosen product in a new detail screen on top
				// of this one.
				historyMenuDrawer.toggleMenu();
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("goodsId", mLookRecordList.get(position).id);
				startActivity(intent);
			}
		});
	}

	private TextView[] bottomTv = new TextView[3];
	private int[] ids = new int[] { R.id.goods_description, R.id.goods_standard,R.id.goods_Package_after_sale };

	/**
	 * Collects each TagListView inflated by the brand adapter.
	 */
	private List<TagListView> tagListView = new ArrayList<TagListView>();
	private List<String> tagSelectIdList = new ArrayList<String>();
	/**
	 * Shared by initBrandStringBuffer and onTagClick.
	 */
	private StringBuffer brandBuffer = new StringBuffer();
	/**
	 * Maps each size group name to the tags currently shown for it. onTagClick reads the checked
	 * states from here, and groups with the same name share one entry.
	 */
	private Map<String, ArrayList<Tag>> goodsBrandMap = new HashMap<String, ArrayList<Tag>>();
	private String goodsId = null;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_layout_btn:
			finish();
			break;
		case R.id.look_history_image:
			historyMenuDrawer.toggleMenu();
			break;
		case R.id.add_shop_layout:
		{
			// A closed shop or an empty stock stops the add before the size checks in checkAddCar.
			if (goodsDetailEntity.is_close == 1) {
				new XZToast(mContext, "该店铺已经打烊");
				return;
			}
			if(goodsDetailEntity.stock <= 0){
				new XZToast(mContext, "很抱歉，库存不足");
				return;
			}
			checkAddCar();
		}
			break;
		case R.id.go_pay_atOnce_layout:
			// Buys one unit immediately, with extend "0".
			goPayAtOnce(goodsDetailEntity.id, String.valueOf(1), "0");
			break;
		case R.id.chat_btn: {
			if (goodsDetailEntity != null && goodsDetailEntity.shop_info != null) {
				Intent intent = new Intent();
				intent.setClass(this.mContext, ChatUserActivity.class);
				TCChatManager instance = TCChatManager.getInstance();
				// Reuses the existing one-to-one session with the shop owner, using chat type 100
				// as sendGoodsMsgToFriends does. Otherwise it builds a new session carrying the
				// shop's is_follow in its extend map.
				TCSession session = instance.getSessionByID(goodsDetailEntity.shop_info.uid, 100);
				if (session == null) {
					session = new TCSession();
					session.setChatType(100);
					session.setSessionName(goodsDetailEntity.shop_info.username);
					session.setSessionHead(goodsDetailEntity.shop_info.logo);
					session.setFromId(goodsDetailEntity.shop_info.uid);
					HashMap<String, String> extendMap = new HashMap<String, String>();
					extendMap.put("isfollow", String.valueOf(goodsDetailEntity.shop_info.is_follow));
					session.setExtendMap(extendMap);
				}
				intent.putExtra("session", session);
				startActivity(intent);
			}
		}
			break;
		case R.id.look_more_image: {
			showMoreDialog();
		}
			break;
		case R.id.shop_car_layout: {
			// The cart needs a logged-in user. Otherwise the login screen opens instead.
			String uid = Common.getUid(this);
			if (TextUtils.isEmpty(uid)) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, MyShopCarActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.goods_description:
			// Each tab scrolls the bottom view back to the top before switching web views.
			bottomScrollView.scrollTo(0, 0);
			switchBottomTv(0);
			break;
		case R.id.goods_standard:
			bottomScrollView.scrollTo(0, 0);
			switchBottomTv(1);
			break;
		case R.id.goods_Package_after_sale:
			bottomScrollView.scrollTo(0, 0);
			switchBottomTv(2);
			break;
		case R.id.goods_seller_layout: {
			if (TextUtils.isEmpty(shopId)) {
				new XZToast(mContext, "店铺不存在");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("id", shopId);
			// is_claim is put as false only when the shop has no owner uid. Otherwise the extra is
			// absent.
			if (goodsDetailEntity.shop_info == null || TextUtils.isEmpty(goodsDetailEntity.shop_info.uid)
					|| goodsDetailEntity.shop_info.uid.equals("0")) {
				intent.putExtra("is_claim", false);
			}
			intent.setClass(mContext, NearShopDetailActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.call_layout: {
			// Dials only when the contact passes FeatureFunction.isMobileNum.
			if (!TextUtils.isEmpty(goodsDetailEntity.shop_info.contact)) {
				callNumber(goodsDetailEntity.shop_info.contact);
			}
		}
			break;
		case R.id.follow_layout: {
			if (TextUtils.isEmpty(shopId) || shop == null) {
				new XZToast(mContext, "店铺或商品不存在");
				return;
			}
			// Passes the current is_follow as the action. followShop flips it when the request
			// succeeds.
			followShop(shopId, shop.is_follow);
		}
			break;
		case R.id.goods_comment_layout: {
			Intent intent = new Intent();
			intent.putExtra("goodsId", goodsDetailEntity.id);
			intent.setClass(this, GoodsCommentActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.emoji_btn: {
			// Toggles the emoji panel and keeps mIsShowEmojiView in step with its visibility.
			if (mIsShowEmojiView) {
				mIsShowEmojiView = false;
				hideEmojiGridView();
			} else {
				mIsShowEmojiView = true;
				showEmojiGridView();
			}
		}
			break;
		case R.id.jd_layout: {
			Intent intent = new Intent(mContext, WebViewActivity.class);
			// Opens the price-comparison page in the web view screen with type 1.
			intent.putExtra("url", goodsDetailEntity.compare_url);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
			break;
		case R.id.send_btn: {
			// Hides the keyboard, then posts the comment bar's text as a forward of this product.
			hideKeyboard();
			sendGoods(goodsDetailEntity.id);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Asks the server to prepare an order. The second argument is sent as "count" and passed on
	 * with the parsed ConfirmOrderEntity to the confirm screen. A null parse opens nothing.
	 */
	private void goPayAtOnce(final String id, final String sizeid, String isShopCart) {
		String uid = Common.getUid(this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", id);
		params.put("count", sizeid);
		params.put("extend", isShopCart);
		showProgressDialog();
		HttpRequest.getInstance(this).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(final VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonObject) {
				hideProgressDialog();
				if (!flag) {
					return;
				}
				Log.e("json_data", jsonObject.getString("data"));
				ConfirmOrderEntity confirmOrderEntity = JSONObject.parseObject(jsonObject.getString("data"),
						ConfirmOrderEntity.class);
				if (confirmOrderEntity != null) {
					Intent intent = new Intent();
					intent.putExtra("isShopCart", false);
					intent.putExtra("goodsId", id);
					intent.putExtra("count", sizeid);
					intent.putExtra("extend", isShopCart);
					intent.putExtra("confirOrderEntity", confirmOrderEntity);
					intent.setClass(GoodsDetailActivity.this, ConfirmOrderActivity.class);
					startActivity(intent);
				}
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.GO_BUY_AT_ONCE, params);
	}

	/**
	 * Numbers that fail the mobile check are silently ignored.
	 */
	private void callNumber(String phoneNumber) {
		if (FeatureFunction.isMobileNum(phoneNumber)) {
			ToolUtil.callPhone(mContext, phoneNumber);
		}
	}

	/**
	 * action is the current follow state: 0 follows and 1 unfollows. On success is_follow flips
	 * and the label follows it. For example, action 0 on a membership shop sets is_follow to 1 and
	 * shows the cancel-membership text.
	 */
	private void followShop(String shopId, final int action) {
		String uid = Common.getUid(this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", shopId);
		params.put("action", String.valueOf(action));
		showProgressDialog();
		HttpRequest.getInstance(this).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(final VolleyError e) {
				hideProgressDialog();
				new XZToast(mContext, e.errorMsg);
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonObject) {
				hideProgressDialog();
				if (!flag) {
					return;
				}
				Log.e("json_data", jsonObject.getString("data"));
				if (action == 0) {
					shop.is_follow = 1;
					if (shop.is_open_member == 1) {
						followTextView.setText("取消会员");
					} else {
						followTextView.setText("取消关注");
					}
				} else if (action == 1) {
					shop.is_follow = 0;
					if (shop.is_open_member == 1) {
						followTextView.setText("成为会员");
					} else {
						followTextView.setText("+ 关注");
					}
				}
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.FOLLOW_SHOP, params);
	}

	/**
	 * Adds one unit to the cart. When flag is true the selected mSizeid is sent as "size". The
	 * callback's own flag parameter is the response success flag, not this one.
	 */
	private void addGoodsToCar(boolean flag) {
		String count = String.valueOf(1);
		String uid = Common.getUid(this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		if (flag) {
			params.put("size", mSizeid);
		}
		params.put("uid", uid);
		params.put("count", count);
		if (!TextUtils.isEmpty(goodsDetailEntity.id)) {
			params.put("id", goodsDetailEntity.id);
		}
		showProgressDialog();
		HttpRequest.getInstance(this).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(final VolleyError e) {
				hideProgressDialog();
				new XZToast(GoodsDetailActivity.this, e.errorMsg);
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonObject) {
				hideProgressDialog();
				if (!flag) {
					return;
				}
				new XZToast(GoodsDetailActivity.this, "添加购物车成功");
				ShopCartNumEntity shopCartNumEntity = JSONObject.parseObject(jsonObject.getString("data"),
						ShopCartNumEntity.class);
				if (shopCartNumEntity != null) {
					addGoodsToShopCar(shopCartNumEntity);
				}
				// Lets other screens refresh their cart counts.
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CART_NUM"));
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.ADD_TO_SHOP_CART, params);
	}

	/**
	 * Goods with size groups need one "&&"-separated choice per group. With two groups, "Red&&XL"
	 * passes, while "Red", an empty string or a value starting or ending with "&" shows a toast
	 * and returns false.
	 */
	private boolean checkAddCar() {
		boolean flag = false;
		if (goodsDetailEntity.size != null && goodsDetailEntity.size.size() > 0) {
			if (TextUtils.isEmpty(mSizeid) || mSizeid.startsWith("&") || mSizeid.endsWith("&")) {
				new XZToast(mContext, "请选择规格");
				return false;
			}
			// The part count must be at least the number of size groups.
			String arrays[] = mSizeid.split("&&");
			if (arrays == null || arrays.length < goodsDetailEntity.size.size()) {
				new XZToast(mContext, "请检查规格选择是否完整");
				return false;
			} else {
				flag = true;
			}
		} else {
			// Goods without size groups are added with no size parameter.
			flag = false;
		}
		addGoodsToCar(flag);
		return true;
	}

	/**
	 * Updates the badge from the count returned by the add request. An empty count leaves the
	 * badge unchanged.
	 */
	private void addGoodsToShopCar(ShopCartNumEntity shopCartNumEntity) {
		if (!TextUtils.isEmpty(shopCartNumEntity.cartcount)) {
			shooCartNum = Integer.parseInt(shopCartNumEntity.cartcount);
			shopCarGoodsNum.setText("" + shooCartNum);
			shopCarGoodsNum.setBackgroundResource(R.drawable.white_circle_shape);
		}
	}

	/**
	 * 0 means not collected and 1 means collected. The same value is sent as the collect action.
	 */
	private int isCollection = 0;
	/**
	 * A scratch list that setColorTagList refills for each row before the row's TagListView takes
	 * it.
	 */
	private ArrayList<Tag> brandTags = new ArrayList<Tag>();
	private View brandLine;
	private View commentLine;

	/**
	 * Colours the chosen tab red and the others grey, and shows only the web view for tab i.
	 * Values outside 0 to 2 change only the colours.
	 */
	private void switchBottomTv(int i) {
		for (int j = 0; j < ids.length; j++) {
			if (j == i) {
				bottomTv[j].setTextColor(getResources().getColor(R.color.red));
			} else {
				bottomTv[j].setTextColor(getResources().getColor(R.color.more_deep_gray));
			}
		}
		if (i == 0) {
			goodsDetailWebView.setVisibility(View.VISIBLE);
			goodsStandardWebView.setVisibility(View.GONE);
			goodsSalesServiceWebView.setVisibility(View.GONE);
		} else if (i == 1) {
			goodsDetailWebView.setVisibility(View.GONE);
			goodsStandardWebView.setVisibility(View.VISIBLE);
			goodsSalesServiceWebView.setVisibility(View.GONE);
		} else if (i == 2) {
			goodsDetailWebView.setVisibility(View.GONE);
			goodsStandardWebView.setVisibility(View.GONE);
			goodsSalesServiceWebView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The sheet from showMoreDialog, dismissed by the listener below.
	 */
	private Dialog dlg;
	/**
	 * Each sheet action needs a logged-in user and a loaded product. Failing either check opens
	 * the login screen or shows a toast before anything is dismissed.
	 */
	View.OnClickListener moreOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String uid = Common.getUid(GoodsDetailActivity.this);
			if (TextUtils.isEmpty(uid)) {
				Intent intent = new Intent();
				intent.setClass(GoodsDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			if (goodsDetailEntity == null || TextUtils.isEmpty(goodsDetailEntity.id)) {
				new XZToast(mContext, "该商品不存在或已删除");
				return;
			}

			switch (v.getId()) {
			case R.id.share_btn:
				// Each action dismisses the sheet before it runs. The collect action dismisses it
				// inside collection().
				dlg.dismiss();
				shareToAll();
				break;
			case R.id.report_btn: {
				Intent intent = new Intent();
				intent.putExtra("type", 7);
				intent.putExtra("reportId", goodsDetailEntity.id);
				intent.setClass(mContext, UserReportActivity.class);
				mContext.startActivity(intent);
				dlg.dismiss();
				break;
			}
			case R.id.collection_btn:
				collection(dlg);
				break;
			case R.id.forward_btn:
			case R.id.forward_layout:
				dlg.dismiss();
				forwardTo();
				break;
			case R.id.send_to_friends_layout:
			case R.id.share_friends_btn:
				dlg.dismiss();
				shareToFriend();
				break;
			case R.id.send_to_group_layout:
			case R.id.share_group_btn:
				dlg.dismiss();
				shareToGroup();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a new bottom sheet on each open and replaces dlg. The labels and reward marks are
	 * read from isCollection and isReward at that moment.
	 */
	private void showMoreDialog() {
		dlg = new Dialog(this, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.goods_detail_dialog, null);
		// A minimum width far larger than a screen makes the sheet fill the window width.
		layout.setMinimumWidth(10000);
		Button cancelBtn = (Button) layout.findViewById(R.id.goods_detail_cancelbtn);
		cancelBtn.setText(getResources().getString(R.string.cancel));
		Button collectionBtn = (Button) layout.findViewById(R.id.collection_btn);
		// The label matches the action collecteGoods will send.
		if (isCollection == 0) {
			collectionBtn.setText("收藏");
		} else if (isCollection == 1) {
			collectionBtn.setText("取消收藏");
		}
		Button forwardBtn = (Button) layout.findViewById(R.id.forward_btn);
		LinearLayout forwardLayout = (LinearLayout) layout.findViewById(R.id.forward_layout);

		TextView forwardRemark = (TextView) layout.findViewById(R.id.zhuamfa_reward_mark);
		// Each reward mark is shown only while isReward is 1.
		if (isReward == 0) {
			forwardRemark.setVisibility(View.GONE);
		} else if (isReward == 1) {
			forwardRemark.setVisibility(View.VISIBLE);
		}
		forwardBtn.setOnClickListener(moreOnClickListener);
		forwardLayout.setOnClickListener(moreOnClickListener);

		collectionBtn.setOnClickListener(moreOnClickListener);
		layout.findViewById(R.id.share_btn).setOnClickListener(moreOnClickListener);

		Button shareFriendBtn = (Button) layout.findViewById(R.id.share_friends_btn);
		LinearLayout shareFriendLayout = (LinearLayout) layout.findViewById(R.id.send_to_friends_layout);
		shareFriendBtn.setOnClickListener(moreOnClickListener);
		shareFriendLayout.setOnClickListener(moreOnClickListener);
		TextView remarkTv = (TextView) layout.findViewById(R.id.send_to_friends_reward_mark);

		if (isReward == 0) {
			remarkTv.setVisibility(View.GONE);
		} else if (isReward == 1) {
			remarkTv.setVisibility(View.VISIBLE);
		}
		Button shareGroupBtn = (Button) layout.findViewById(R.id.share_group_btn);
		LinearLayout shareGroupLayout = (LinearLayout) layout.findViewById(R.id.send_to_group_layout);

		shareGroupBtn.setOnClickListener(moreOnClickListener);
		shareGroupLayout.setOnClickListener(moreOnClickListener);

		TextView groupRemark = (TextView) layout.findViewById(R.id.send_to_group_reward_mark);
		if (isReward == 0) {
			groupRemark.setVisibility(View.GONE);
		} else if (isReward == 1) {
			groupRemark.setVisibility(View.VISIBLE);
		}
		Button reportBtn = (Button) layout.findViewById(R.id.report_btn);
		reportBtn.setOnClickListener(moreOnClickListener);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});

		// Anchors the sheet to the bottom edge and lets a touch outside it or the back key cancel
		// it.
		final WindowManager.LayoutParams wl = dlg.getWindow().getAttributes();
		wl.x = 0;
		wl.y = -1000;
		wl.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(wl);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Opens the comment bar. The send button then posts the text through sendGoods.
	 */
	protected void forwardTo() {
		mCommentMenuLayout.setVisibility(View.VISIBLE);
	}

	protected void collection(Dialog dlg2) {
		dlg2.dismiss();
		collecteGoods(goodsDetailEntity.id);
	}

	/**
	 * Collects or uncollects the product depending on isCollection.
	 */
	private void collecteGoods(final String id) {
		String uid = Common.getUid(this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", id);

		// Sends the current state as the action. On success the state flips and other screens are
		// told to refresh their collections.
		params.put("action", String.valueOf(isCollection));
		showProgressDialog();
		HttpRequest.getInstance(this).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(final VolleyError e) {
				hideProgressDialog();
				new XZToast(GoodsDetailActivity.this, e.errorMsg);
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonObject) {
				hideProgressDialog();
				if (!flag) {
					return;
				}
				if (isCollection == 0) {
					new XZToast(mContext, "收藏成功");
					isCollection = 1;
				} else if (isCollection == 1) {
					isCollection = 0;
					new XZToast(mContext, "取消成功");
				}
				sendBroadcast(new Intent("com.lovelife.intent.action.REFRESH_GOODS_COLLECTION"));
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.COLLECT_GOODS, params);
	}

	/**
	 * Shares with app-wide strings from resources, not product fields, and does nothing before a
	 * product has loaded.
	 */
	protected void shareToAll() {
		if (goodsDetailEntity == null) {
			return;
		}
		String title = mContext.getResources().getString(R.string.share_title);
		String targetUrl = mContext.getResources().getString(R.string.share_url);
		String content = mContext.getResources().getString(R.string.share_content);
		String imageUrl = mContext.getResources().getString(R.string.share_download_url);
		shareContent(title, targetUrl, content, imageUrl, 0, "", "", "");
	}

	/**
	 * Opens a group picker. The picked group comes back in onActivityResult under request 77.
	 */
	private void shareToGroup() {
		String uid = Common.getUid(this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("isSelectSend", true);
		intent.putExtra("title", "选择群组");
		intent.setClass(mContext, MyGroupListActivity.class);
		startActivityForResult(intent, 77);
	}

	/**
	 * Opens a friend picker. The picked user comes back in onActivityResult under request 67.
	 */
	protected void shareToFriend() {
		String uid = Common.getUid(this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("isGiveOutGMoney", false);
		intent.setClass(mContext, TargetActivitiy.class);
		startActivityForResult(intent, 67);
	}

	/**
	 * Request 67 carries a "user" and request 77 a "selectGroup". A cancelled pick, a missing
	 * intent or a null value sends nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 67 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			User user = (User) data.getSerializableExtra("user");
			if (user != null) {
				sendGoodsMsgToFriends(user);
			}
		} else if (requestCode == 77 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			Group group = (Group) data.getSerializableExtra("selectGroup");
			if (group != null) {
				sendGoodsMsgToGroup(group);
			}
		}
	}

	/**
	 * Builds a product message for a group session, using chat type 200, or reuses an existing
	 * one, then hands it off by broadcast.
	 */
	private void sendGoodsMsgToGroup(Group group) {
		TCChatManager instance = TCChatManager.getInstance();
		TCSession session = instance.getSessionByID(group.getGroupID(), 200);
		if (session == null) {
			session = new TCSession();
			session.setChatType(200);
			session.setFromId(group.getGroupID());
			session.setSessionName(group.getGroupName());
			session.setSessionHead(group.getGroupLogoSmall());
		}
		TCMessage message = new TCMessage();
		// A random UUID gives each message its own tag.
		message.setMessageTag(UUID.randomUUID().toString());
		message.setToId(session.getFromId());
		message.setToName(session.getSessionName());
		message.setToHead(session.getSessionHead());

		message.setFromId(Common.getLoginResult(this).uid);
		message.setFromName(Common.getLoginResult(this).name);
		message.setFromHead(Common.getLoginResult(this).head);

		message.setChatType(session.getChatType());
		message.setMessageType(91);
		message.setSendTime(System.currentTimeMillis());

		SendGoodsToFriendsEntity entity = new SendGoodsToFriendsEntity();
		entity.id = goodsDetailEntity.id;
		entity.name = goodsDetailEntity.name;
		entity.logo = goodsDetailEntity.logo;
		entity.checkedPriceIndex = checkedPriceIndex;
		entity.isreward = isReward;
		// The extend string carries the product id, name, logo, chosen price index and reward
		// flag.
		message.setMessageExtendStr(SendGoodsToFriendsEntity.getInfo(entity));

		// This screen does not send through the chat manager. It passes the message and session to
		// the receiver of this action.
		Intent intent = new Intent("com.research.intent.action.ACTION_SEND_RECOMAND");
		intent.putExtra("recomandMsg", message);
		intent.putExtra("session", session);
		sendBroadcast(intent);
		// Reward type 2 marks a group send. Type 1 is used for friends and 0 for the comment
		// forward.
		if (isReward == 1) {
			fowardGoodsRemark(2);
		} else {
			new XZToast(mContext, "发送成功");
		}
	}

	/**
	 * The same flow as sendGoodsMsgToGroup, but for a one-to-one session with chat type 100 and
	 * reward type 1.
	 */
	private void sendGoodsMsgToFriends(User user) {
		TCChatManager instance = TCChatManager.getInstance();
		TCSession session = instance.getSessionByID(user.uid, 100);
		if (session == null) {
			session = new TCSession();
			session.setChatType(100);
			session.setSessionName(user.name);
			session.setSessionHead(user.head);
			session.setFromId(user.uid);
		}
		TCMessage message = new TCMessage();
		message.setMessageTag(UUID.randomUUID().toString());
		message.setToId(session.getFromId());
		message.setToName(session.getSessionName());
		message.setToHead(session.getSessionHead());

		message.setFromId(Common.getLoginResult(this).uid);
		message.setFromName(Common.getLoginResult(this).name);
		message.setFromHead(Common.getLoginResult(this).head);

		message.setChatType(session.getChatType());
		message.setMessageType(91);
		message.setSendTime(System.currentTimeMillis());

		SendGoodsToFriendsEntity entity = new SendGoodsToFriendsEntity();
		entity.id = goodsDetailEntity.id;
		entity.name = goodsDetailEntity.name;
		entity.logo = goodsDetailEntity.logo;
		entity.checkedPriceIndex = checkedPriceIndex;
		entity.isreward = isReward;

		message.setMessageExtendStr(SendGoodsToFriendsEntity.getInfo(entity));

		Intent intent = new Intent("com.research.intent.action.ACTION_SEND_RECOMAND");
		intent.putExtra("recomandMsg", message);
		intent.putExtra("session", session);
		sendBroadcast(intent);
		if (isReward == 1) {
			fowardGoodsRemark(1);
		} else {
			new XZToast(mContext, "发送成功");
		}
	}

	/**
	 * Shows the dialog with empty text.
	 */
	protected void showProgressDialog() {
		showProgressDialog("");
	}

	/**
	 * Closes any earlier dialog first, so only one is ever held. The dialog cannot be cancelled by
	 * the user.
	 */
	protected void showProgressDialog(String info) {
		hideProgressDialog();
		mProgressDialog = new XZProgressDialog(this, info);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * Drops the reference only when the dialog was showing. A dialog that was created but is not
	 * showing is kept.
	 */
	protected void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Turns a group's options into tags in brandTags, checking the one whose title equals the
	 * group's selected value and marking it as the TagListView's current tag. For example, options
	 * "Red" and "Blue" with "Blue" selected give two tags with ids 0 and 1, and only id 1 checked.
	 */
	private void setColorTagList(TagListView goodsBrandTags, ArrayList<BrandContent> brandContents, int curPostion) {
		brandTags.clear();
		GoodsDetailBrandsEntity sizeEntity = goodsBrandLists.get(curPostion);
		for (int num = 0; num < brandContents.size(); num++) {
			Tag rainbowTag = new Tag();
			rainbowTag.setId(num);
			rainbowTag.setTitle(brandContents.get(num).content);
			rainbowTag.setBackgroundResId(R.drawable.color_selector_btn);
			if (rainbowTag.getTitle().equals(sizeEntity.selected)) {
				goodsBrandTags.setCurrentTagId(rainbowTag.getId());
				rainbowTag.setChecked(true);
			} else {
				rainbowTag.setChecked(false);
			}
			brandTags.add(rainbowTag);
		}
	}

	/**
	 * The size groups of the current product, refilled in initViewData and read by the brand
	 * adapter and onTagClick.
	 */
	private ArrayList<GoodsDetailBrandsEntity> goodsBrandLists = new ArrayList<GoodsDetailBrandsEntity>();

	/**
	 * Loads the product variant for a size string and re-renders it. It also clears isNearlyMerge.
	 */
	private void getGoodsByBrand(String str) {
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(goodsDetailEntity.id)) {
			params.put("id", goodsDetailEntity.id);
		}
		if (!TextUtils.isEmpty(str)) {
			params.put("string", str);
		}
		showProgressDialog();
		HttpRequest.getInstance(this).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(final VolleyError e) {
				hideProgressDialog();
				new XZToast(mContext, e.errorMsg);
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonObject) {
				hideProgressDialog();
				if (!flag) {
					return;
				}
				isNearlyMerge = false;
				Log.i("lovelife", jsonObject.getString("data"));
				GoodsDetailEntity goodsEntity = JSONObject.parseObject(jsonObject.getString("data"),
						GoodsDetailEntity.class);
				// A response without an id is reported as out of stock, and the current view is
				// kept.
				if (TextUtils.isEmpty(goodsEntity.id)) {
					new XZToast(mContext, "库存不足");
					return;
				}
				if (goodsEntity != null && !TextUtils.isEmpty(goodsEntity.id)) {
					goodsDetailEntity = goodsEntity;
				}
				initViewData(goodsDetailEntity, false);
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.GET_GOODS_DETAIL_BY_SIZE, params);
	}

	/**
	 * One row per size group: the group name plus a tag list. Building a row also records its tags
	 * in goodsBrandMap.
	 */
	class GoodsDetailBrandAdapter extends XZBaseAdapter {
		ViewHolder viewHolder = null;

		public GoodsDetailBrandAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return goodsBrandLists.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsBrandLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.goods_brand_item, null);
				viewHolder.goodsBrandName = (TextView) convertView.findViewById(R.id.goods_brandName);
				viewHolder.tagListView = (TagListView) convertView.findViewById(R.id.goods_brand_tagview);
				// Only newly inflated rows add their TagListView. Recycled rows reuse the one
				// already collected.
				tagListView.add(viewHolder.tagListView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ArrayList<BrandContent> brandContents = goodsBrandLists.get(position).getList();
			viewHolder.goodsBrandName.setText(goodsBrandLists.get(position).name);
			if (brandContents != null) {
				setColorTagList(viewHolder.tagListView, brandContents, position);
				viewHolder.tagListView.setTags(brandTags);
				ArrayList<Tag> tags = viewHolder.tagListView.getTags();
				// Stores the tags the view now holds under the group name, for onTagClick to read.
				goodsBrandMap.put(goodsBrandLists.get(position).name, tags);
			}
			viewHolder.tagListView.setOnTagCheckedListener(new TagListView.OnTagClickListener() {
				@Override
				public void onTagClick(TagView tagView, Tag tag) {
					// Rebuild the selected size string from every checked tag, joined by "&&"
					if (brandBuffer.length() > 0) {
						brandBuffer.delete(0, brandBuffer.length());
					}
					// Scans the tags of every group and appends each checked title followed by
					// "&&". The outer loop repeats the whole scan once per map entry, and the
					// contains test keeps each title at most once. For example, checked "Red" and
					// "XL" give "Red&&XL&&".
					for (int i = 0; i < goodsBrandMap.size(); i++) {
						for (int j = 0; j < goodsBrandLists.size(); j++) {
							ArrayList<Tag> tag2 = goodsBrandMap.get(goodsBrandLists.get(j).name);
							for (int k = 0; k < tag2.size(); k++) {
								Tag tag3 = tag2.get(k);
								String title = tag3.getTitle();
								if (tag3.isChecked()) {
									if (!("&&" + brandBuffer.toString()).contains("&&" + title + "&&")) {
										brandBuffer.append(title).append("&&");
									}
								}

							}
						}
					}

					String string = brandBuffer.toString();
					// Drops the trailing "&&", so "Red&&XL&&" becomes "Red&&XL".
					String string2 = string.substring(0, string.length() - 2);
					mSizeid = string2;
					Log.e("规格", mSizeid);
					// Reloads the detail with mSizeid sent as the size parameter.
					getGoodsDetailData(mLat + "", mLng + "", goodsId, true);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView goodsBrandName;
			private TagListView tagListView;
		}
	}

	/**
	 * An image tap finishes this screen and opens the liked product in a new one, so related
	 * products replace each other instead of stacking up.
	 */
	ListViewItemListener mLikeGridViewClickListener = new ListViewItemListener() {
		@Override
		public void onItemBtnClick(View view, int positon) {
			if (view.getId() == R.id.img_icon) {
				String id2 = like.get(positon).id;
				isNearlyMerge = false;
				finish();
				Intent intent = new Intent();
				intent.putExtra("goodsId", id2);
				intent.setClass(mContext, GoodsDetailActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void onItemBtnLongClick(View view, int positon) {
		}
	};

	/**
	 * Builds one banner fragment per gallery picture, and its count follows the shared gallery
	 * list.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			Fragment fragment = new GoodsDetailBannerItemFragment();
			Bundle arguments = new Bundle();
			// Each page gets the whole gallery list in its arguments, plus its own image URL and
			// position.
			arguments.putSerializable("gallery", gallery);
			((GoodsDetailBannerItemFragment) fragment).setImageRes(gallery.get(position).originUrl);
			fragment.setArguments(arguments);
			((GoodsDetailBannerItemFragment) fragment).setPositon(position);
			return fragment;
		}

		@Override
		public int getCount() {
			return gallery.size();
		}
	}

	/**
	 * Records a forwarding reward for the current product. The toast text depends on the type: 0
	 * is the comment forward, and 1 or 2 are chat sends.
	 */
	private void fowardGoodsRemark(final int forawrdType) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", goodsDetailEntity.id);
		params.put("rewardid", goodsDetailEntity.rewardid);
		HttpRequest.getInstance(mContext).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(final VolleyError e) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonObject) {
				hideProgressDialog();
				if (!flag) {
					return;
				}
				if (forawrdType == 0) {
					new XZToast(GoodsDetailActivity.this, "转发成功,奖金已存入钱包");
				} else if (forawrdType == 1 || forawrdType == 2) {
					new XZToast(GoodsDetailActivity.this, "发送成功,奖金已存入钱包");
				}
				// The reward can be claimed once. Afterwards the marks are hidden and the listed
				// screens are told to refresh.
				isReward = 0;
				goodsRewardMark.setVisibility(View.GONE);
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GOODS_LIST"));
				sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_FREE_SHPPING_LIST"));
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_COMMUNITY"));
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.GOODS_FOWARD_REWARD_RECORD, params);
	}

	private LinearLayout titleRightLayout;
	/**
	 * The comment bar's input, shared by sendGoods and the emoji grid pages.
	 */
	protected EditText mContentEdit;
	private Button mEmojiBtn;
	private Button sendBtn;
	/**
	 * Tracks whether the emoji panel is meant to be shown. The panel is only hidden by
	 * hideEmojiGridView.
	 */
	protected boolean mIsShowEmojiView;
	protected ViewPager mViewPager;
	protected RelativeLayout mEmotionLayout;
	protected LinearLayout mLayoutCircle;

	/**
	 * Touching the content closes the comment bar and throws away any draft, hiding both the emoji
	 * panel and the keyboard.
	 */
	@Override
	public void onScrollViewTouched(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mCommentMenuLayout.setVisibility(View.GONE);
			mContentEdit.setText("");
			hideEmojiGridView();
			mIsShowEmojiView = false;
			hideKeyboard();
		}
	}

	/**
	 * Posts the comment text as a forward of the product with the user's coordinates.
	 */
	protected void sendGoods(final String id2) {
		String uid = Common.getUid(this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		String content = mContentEdit.getText().toString();
		// Text that is empty once trimmed and stripped of carriage returns, tabs, newlines and
		// form feeds is rejected, for example "  \n". So is text longer than 5000 characters.
		if (content == null || content.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "")
				.replaceAll("\f", "").equals("") || content.length() > 5000) {
			new XZToast(mContext, "请输入评论内容");
			return;
		}
		// The input is cleared as soon as the text is accepted.
		mContentEdit.setText("");
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", id2);
		params.put("content", content);
		params.put("lat", String.valueOf(mLat));
		params.put("lng", String.valueOf(mLng));
		showProgressDialog();
		HttpRequest.getInstance(this).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(final VolleyError e) {
				hideProgressDialog();
				new XZToast(GoodsDetailActivity.this, e.errorMsg);
				mCommentMenuLayout.setVisibility(View.GONE);
			}

			@Override
			public void onComplete(boolean flag, JSONObject jsonObject) {
				// When a reward is pending, the dialog stays up until fowardGoodsRemark's callback
				// closes it.
				if (isReward == 0) {
					hideProgressDialog();
				}
				if (!flag) {
					return;
				}
				Log.e("json_data", jsonObject.getString("data"));
				mCommentMenuLayout.setVisibility(View.GONE);
				if (isReward == 1) {
					fowardGoodsRemark(0);
				} else {
					new XZToast(GoodsDetailActivity.this, "转发成功");
				}
			}
		}, "https://www.mall.example/index.php" + GlobalInterface.GOODS_FORWARD, params);
	}

	protected LoveLifeViewPagerAdapter mEmotionAdapter;
	protected List<List<String>> mTotalEmotionList = new ArrayList<List<String>>();
	protected LinkedList<View> mViewList = new LinkedList<View>();
	/**
	 * The emoji page being shown, used to pick the filled indicator dot.
	 */
	protected int mPageIndxe = 0;
	private boolean fromShop = false;

	/**
	 * Builds the emoji pager: one grid view per page from getEmojiList, an adapter over those
	 * views, and one indicator dot per page.
	 */
	protected void showEmojiView() {
		mContentEdit = (EditText) findViewById(R.id.comment_edit);
		mViewPager = (ViewPager) findViewById(R.id.imagepager);
		mViewPager.setOnPageChangeListener(this);
		mLayoutCircle = (LinearLayout) findViewById(R.id.circlelayout);
		mEmotionLayout = (RelativeLayout) findViewById(R.id.emotionlayout);
		mEmotionLayout.setVisibility(View.GONE);
		mTotalEmotionList = getEmojiList();
		for (int i = 0; i < mTotalEmotionList.size(); i++) {
			addView(i, mContentEdit);
		}
		mEmotionAdapter = new LoveLifeViewPagerAdapter(mViewList);
		mViewPager.setAdapter(mEmotionAdapter);
		mViewPager.setCurrentItem(0);
		showCircle(mViewList.size());
	}

	/**
	 * Lists the drawable names emoji_0 to emoji_373 exactly once each, in a fixed display order,
	 * making 374 names. They are then cut into pages of 20, and each page ends with the delete
	 * key.
	 */
	protected List<List<String>> getEmojiList() {
		List<String> emotionStringList = new ArrayList<String>();
		for (int i = 85; i <= 88; i++) {
			emotionStringList.add("emoji_" + i);
		}
		for (int i = 340; i <= 363; i++) {
			emotionStringList.add("emoji_" + i);
		}
		for (int i = 94; i <= 101; i++) {
			emotionStringList.add("emoji_" + i);
		}
		for (int i = 115; i <= 117; i++) {
			emotionStringList.add("emoji_" + i);
		}
		for (int i = 364; i <= 373; i++) {
			emotionStringList.add("emoji_" + i);
		}
		for (int i = 12; i <= 17; i++) {
			emotionStringList.add("emoji_" + i);
		}
		for (int i = 0; i <= 11; i++) {
			emotionStringList.add("emoji_" + i);
		}
		for (int i = 18; i <= 84; i++) {
			emotionStringList.add("emoji_" + i);
		}
		for (int i = 89; i <= 93; i++) {
			emotionStringList.add("emoji_" + i);
		}
		for (int i = 102; i <= 114; i++) {
			emotionStringList.add("emoji_" + i);
		}
		for (int i = 118; i <= 339; i++) {
			emotionStringList.add("emoji_" + i);
		}

		// Split into pages of 20 emojis, each followed by a delete button
		List<List<String>> pageList = new ArrayList<List<String>>();
		int pageSize = 0;
		// Rounds up. 374 names give 18 full pages plus one page of 14, so 19 pages in all.
		if ((emotionStringList.size()) % 20 == 0) {
			pageSize = (emotionStringList.size()) / 20;
		} else {
			pageSize = (emotionStringList.size() / 20) + 1;
		}
		for (int i = 0; i < pageSize; i++) {
			int startIndex = i * 20;
			int endIndex = 0;
			List<String> tempList = new ArrayList<String>();
			if (tempList != null)
				tempList.clear();
			// Every page but the last takes 20 names. The last takes the rest, 14 here.
			if (i < pageSize - 1) {
				endIndex = startIndex + 20;
			} else if (i == pageSize - 1) {
				endIndex = emotionStringList.size();
			}
			tempList.addAll(emotionStringList.subList(startIndex, endIndex));
			// Each page's last entry is the delete key, which addView's click handler tells apart
			// by its position.
			tempList.add("delete_emotion_btn");
			pageList.add(tempList);
		}


		return pageList;
	}

	/**
	 * Inflates one grid for page index. Clicking an emoji inserts it at the cursor, and clicking
	 * the last cell deletes backwards.
	 */
	protected void addView(final int index, final EditText editText) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.emotion_gridview, null);
		GridView gridView1 = (GridView) view.findViewById(R.id.emoji_grid);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every position but the last is an emoji.
				if (position < mTotalEmotionList.get(index).size() - 1) {
					ImageView imageview = (ImageView) view.findViewById(R.id.emotion);
					if (imageview != null) {
						Drawable imageDrawable = imageview.getDrawable();
						if (imageDrawable instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
							String key = mTotalEmotionList.get(index).get(position);
							Drawable drawable = new BitmapDrawable(getResources(), bitmap);
							int size = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
							// Sizes the span from the dimension resource and uses 0 when that is
							// not positive.
							drawable.setBounds(0, 0, size > 0 ? size : 0, size > 0 ? size : 0);
							ImageSpan span = new ImageSpan(drawable);
							// Inserts the text "[key]" covered by the emoji image span, so the
							// sent text keeps the key.
							String value = "[" + key + "]";
							SpannableString spannableString = new SpannableString(value);
							spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							if (editText != null) {
								int insertPos = editText.getSelectionStart();
								editText.getEditableText().insert(insertPos, spannableString);
							}
						}
					}

				} else {
					// Deletes before the cursor. When that character is "]", the whole bracketed
					// key is removed. For "hi[emoji_3]" with the cursor at 11, "[" is found at 2,
					// delete(2, 11) leaves "hi", and a cursor at 0 does nothing.
					int selectIndex2 = editText.getSelectionStart();
					String contentText = editText.getText().toString();
					if (selectIndex2 > 0) {
						String text = contentText.substring(selectIndex2 - 1, selectIndex2);
						if ("]".equals(text)) {
							int index = contentText.lastIndexOf("[", selectIndex2 - 1);
							if (index < 0) index = selectIndex2 - 1;
							editText.getText().delete(index, selectIndex2);
							return;
						}
						editText.getText().delete(selectIndex2 - 1, selectIndex2);
					}
				}
			}
		});

		EmojiAdapter emojiAdapter = new EmojiAdapter(mContext, mTotalEmotionList.get(index),
				ScreenUtils.getScreenWidth(mContext));
		gridView1.setAdapter(emojiAdapter);
		mViewList.add(view);
	}

	/**
	 * Redraws the page dots: each is a 5dp image inside a wrapper with 5dp side margins, and only
	 * the dot for mPageIndxe uses the filled drawable.
	 */
	protected void showCircle(int size) {
		mLayoutCircle.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 5),
					FeatureFunction.dip2px(mContext, 5)));
			LinearLayout layout = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int dip2px = FeatureFunction.dip2px(mContext, 5);
			params.setMargins(dip2px, 0, dip2px, 0);
			layout.setLayoutParams(params);
			layout.addView(imageView);
			if (mPageIndxe == i) {
				imageView.setImageResource(R.drawable.circle_d);
			} else {
				imageView.setImageResource(R.drawable.circle_n);
			}
			mLayoutCircle.addView(layout);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Only the emoji pager reports here. The page is stored and the dots are redrawn.
	 */
	@Override
	public void onPageSelected(int position) {
		mPageIndxe = position;
		showCircle(mViewList.size());
	}

	/**
	 * Hides the keyboard first so it and the emoji panel do not compete for the space.
	 */
	protected void showEmojiGridView() {
		hideKeyboard();
		mEmotionLayout.setVisibility(View.VISIBLE);
	}

	protected void hideEmojiGridView() {
		mEmotionLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns the smaller value, or second when the two are equal.
	 */
	private int getMinNum(int first, int second) {
		return first >= second ? second : first;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Focusing the input hides the emoji panel so the keyboard can take its place.
	 */
	private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mIsShowEmojiView = false;
				hideEmojiGridView();
			}
		}
	};

	/**
	 * A tap also hides the panel, covering taps on an input that already has focus.
	 */
	private View.OnClickListener sendTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mIsShowEmojiView = false;
			hideEmojiGridView();
		}
	};
}
