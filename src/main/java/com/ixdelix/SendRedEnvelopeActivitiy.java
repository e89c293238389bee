/*
 * Builds a screen for sending a red envelope whose top tab row depends on the logged-in user's
 * level. setupViews fills mChannelList through initColumnData, then initTabColumn turns each entry
 * into a tab. Picking a tab shows one of four form panels and calls initControl on it, which
 * rebinds the shared edit fields and builds the two two-option radio menus. Each menu's click
 * handler stores a 1-based choice in mSelectAcceptIndex or mSelectSendTypeIndex.
 */
package com.ixdelix;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.entity.PopItem;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * 发红包
 */
public class SendRedEnvelopeActivitiy extends IndexActivity {

	/**
	 * Recipient and split-type radio rows, re-resolved from whichever panel initControl last
	 * received.
	 */
	private LinearLayout mAcceptLayout, mSendTypeLayput;

	/**
	 * Tab entries; each PopItem id (1 cash, 2 G coins, 3 coupon, 4 goods) picks the panel, not the
	 * tab's position.
	 */
	private ArrayList<PopItem> mChannelList = new ArrayList<PopItem>();
	/** 选中索引 */
	private int mColumnSelectIndex = 0;
	/** 栏目项宽度 */
	private int mItemWidth = 0;

	/** 顶部可滑动动作频道Views */
	private HorizontalScrollView mColumnHorizontalScrollView;
	/**
	 * The four form panels; only the one for the selected tab is meant to be visible.
	 */
	private LinearLayout mMoneyLayout, mCouponLayout, mGoodsLayout, mGLayout;

	/**
	 * Rebound by initControl on every tab switch, so they always point into the panel most
	 * recently shown.
	 */
	private EditText mRedEnvelopCountEdit, mAllMoneyEdit, mDescEdit;
	// 选择商品
	private TextView mSelectGoodsTextView;
	private LinearLayout mLargessLayout;

	/**
	 * Labels for the two radio menus; initTypeMenu reads exactly indexes 0 and 1, so each list
	 * needs at least two entries.
	 */
	private List<String> mAcceptMenuList = new ArrayList<String>();
	private List<String> mSendTypeMenuList = new ArrayList<String>();
	/**
	 * Set to the clicked option's index plus one, so values are 1 or 2 once a choice is made;
	 * until a click they keep their default of 0.
	 */
	private int mSelectAcceptIndex, mSelectSendTypeIndex;

	LinearLayout mRadioGroup_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The menu lists are filled before any panel is set up, because initControl passes them to
		// initTypeMenu.
		super.onCreate(savedInstanceState);
		mAcceptMenuList.add("选中的用户");
		mAcceptMenuList.add("选中的用户的朋友");
		mSendTypeMenuList.add("随机");
		mSendTypeMenuList.add("等额");
		setContentView(R.layout.red_envelope);
	}

	@Override
	public void setupViews() {
		// 设置标题内容
		setTitleContent(R.drawable.back_btn, 0, "发红包");
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		// All four panels and the tab row must be looked up before setChangelView, since
		// initTabColumn calls initControl on mMoneyLayout immediately.
		mColumnHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		mMoneyLayout = (LinearLayout) findViewById(R.id.money_layout);
		mGLayout = (LinearLayout) findViewById(R.id.g_layout);
		mCouponLayout = (LinearLayout) findViewById(R.id.coupon_layout);
		mGoodsLayout = (LinearLayout) findViewById(R.id.goods_layout);
		// 初始化频道
		setChangelView();
	}

	private void initControl(LinearLayout v) {
		mAcceptLayout = (LinearLayout) v.findViewById(R.id.accept_layot);
		mSendTypeLayput = (LinearLayout) v.findViewById(R.id.send_type_layot);
		// A menu is built only when its row is empty, so returning to an already visited panel
		// does not add duplicate buttons.
		if (mAcceptLayout == null || mAcceptLayout.getChildCount() <= 0) {
			initTypeMenu(mAcceptMenuList, mAcceptLayout);
		}
		if (mSendTypeLayput == null || mSendTypeLayput.getChildCount() <= 0) {
			initTypeMenu(mSendTypeMenuList, mSendTypeLayput);
		}

		mRedEnvelopCountEdit = (EditText) v.findViewById(R.id.count);
		mAllMoneyEdit = (EditText) v.findViewById(R.id.all_money);
		mDescEdit = (EditText) v.findViewById(R.id.blessing_language);
		mSelectGoodsTextView = (TextView) v.findViewById(R.id.slect_goods);
		mLargessLayout = (LinearLayout) v.findViewById(R.id.largess_layout);

		// Hints are set only on empty fields, and the branches below change them for each panel
		// type (money, G coins, coupon or goods quantity).
		if (TextUtils.isEmpty(mRedEnvelopCountEdit.getText())) {
			mRedEnvelopCountEdit.setHint("红包个数（人）");
		}
		// The recipient row is shown only on the cash panel; the goods picker and largess area
		// only on the goods panel.
		if (v.getId() == R.id.money_layout) {
			v.findViewById(R.id.send_people_layout).setVisibility(View.VISIBLE);
			mSelectGoodsTextView.setVisibility(View.GONE);
			mLargessLayout.setVisibility(View.GONE);
			if (TextUtils.isEmpty(mAllMoneyEdit.getText()))
				mAllMoneyEdit.setHint("总金额");
			if (TextUtils.isEmpty(mDescEdit.getText()))
				mDescEdit.setHint("祝福语");
		} else if (v.getId() == R.id.g_layout) {
			v.findViewById(R.id.send_people_layout).setVisibility(View.GONE);
			mSelectGoodsTextView.setVisibility(View.GONE);
			mLargessLayout.setVisibility(View.GONE);
			if (TextUtils.isEmpty(mAllMoneyEdit.getText()))
				mAllMoneyEdit.setHint("总G币数");
			if (TextUtils.isEmpty(mDescEdit.getText()))
				mDescEdit.setHint("备注  选填");
		} else if (v.getId() == R.id.coupon_layout) {
			v.findViewById(R.id.send_people_layout).setVisibility(View.GONE);
			mSelectGoodsTextView.setVisibility(View.GONE);
			mLargessLayout.setVisibility(View.GONE);
			if (TextUtils.isEmpty(mAllMoneyEdit.getText()))
				mAllMoneyEdit.setHint("总优惠券金额");
			if (TextUtils.isEmpty(mDescEdit.getText()))
				mDescEdit.setHint("备注  选填");
		} else if (v.getId() == R.id.goods_layout) {
			v.findViewById(R.id.send_people_layout).setVisibility(View.GONE);
			mSelectGoodsTextView.setVisibility(View.VISIBLE);
			mLargessLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(mAllMoneyEdit.getText()))
				mAllMoneyEdit.setHint("每个红包的商品数量");
			if (TextUtils.isEmpty(mDescEdit.getText()))
				mDescEdit.setHint("备注  选填");
		}
	}

	private void initTypeMenu(List<String> menuList, final LinearLayout v) {

		// Half of the screen width after reserving 85dp. For example, on a 1080px screen where
		// dip2px gives 255, w = 412; the first button becomes 392px and the second 432px wide.
		int w = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction.dip2px(mContext, 85)) / 2;
		for (int i = 0; i < 2; i++) {
			int ww = w;
			if (i == 0) {
				ww -= 20;
			} else {
				ww += 20;
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ww, LinearLayout.LayoutParams.MATCH_PARENT);
			View v1 = LayoutInflater.from(mContext).inflate(R.layout.select_radio_button, null);
			// The child id is just the position 0 or 1; the click handler finds the pressed button
			// by object identity instead.
			v1.setId(i);
			final int index = i;
			ImageView icon = (ImageView) v1.findViewById(R.id.menu_check);
			icon.setPadding(0, 0, 0, 0);
			TextView title = (TextView) v1.findViewById(R.id.menu_title);
			title.setText(menuList.get(i));
			if (i == 0) {
				icon.setImageResource(R.drawable.blue_check);
			} else {
				icon.setImageResource(R.drawable.blue_uncheck);
			}
			v1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Clears every check icon except the pressed one and records the choice in the
					// field that matches the row's id.
					for (int j = 0; j < v.getChildCount(); j++) {
						View v1 = v.getChildAt(j);
						ImageView icon = (ImageView) v1.findViewById(R.id.menu_check);
						if (v1 != view) {
							icon.setImageResource(R.drawable.blue_uncheck);
						} else {
							if (v.getId() == R.id.accept_layot) {
								mSelectAcceptIndex = index + 1;
							} else if (v.getId() == R.id.send_type_layot) {
								mSelectSendTypeIndex = index + 1;
							}
							icon.setImageResource(R.drawable.blue_check);

						}
					}
				}
			});
			// Added at index i, so child order matches menuList order.
			v.addView(v1, i, params);

		}
	}

	private void setChangelView() {
		initColumnData();
		initTabColumn();
	}

	/** 初始化Column栏目数据 */
	private void initColumnData() {
		// Cleared first so a rebuild never stacks entries; with no logged-in user the list stays
		// empty and no tabs are drawn.
		mChannelList.clear();
		User user = Common.getLoginResult(mContext);
		if (user == null) {
			return;
		}

		// Level 1 gets two tabs at half the screen width each; levels 2 and 3 get three at a
		// third. Any other level leaves the list empty and mItemWidth unchanged.
		if (user.userLevel == 1) {
			mChannelList.add(new PopItem(1, "现金"));
			mChannelList.add(new PopItem(2, "G币"));
			mItemWidth = ScreenUtils.getScreenWidth(mContext) / 2;
		} else if (user.userLevel == 2) {
			mChannelList.add(new PopItem(1, "现金"));
			mChannelList.add(new PopItem(2, "G币"));
			mChannelList.add(new PopItem(3, "优惠券"));
			mItemWidth = ScreenUtils.getScreenWidth(mContext) / 3;
		} else if (user.userLevel == 3) {
			mChannelList.add(new PopItem(1, "现金"));
			mChannelList.add(new PopItem(2, "G币"));
			mChannelList.add(new PopItem(4, "商品"));
			mItemWidth = ScreenUtils.getScreenWidth(mContext) / 3;
		}
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		// Rebuilds the tab row from scratch so it mirrors mChannelList.
		mRadioGroup_content.removeAllViews();
		int count = mChannelList.size();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView columnTextView = new TextView(mContext);
			columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setId(i);
			columnTextView.setText(mChannelList.get(i).option);
			columnTextView.setTextColor(Color.parseColor("#4b4b4b"));
			columnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.menu_text_size));
			// The tab at mColumnSelectIndex starts selected and always opens the cash panel. With
			// index 0 that is the cash tab for every level.
			if (mColumnSelectIndex == i) {
				columnTextView.setSelected(true);
				columnTextView.setTextColor(Color.parseColor("#1e902b"));
				mMoneyLayout.setVisibility(View.VISIBLE);
				mGLayout.setVisibility(View.GONE);
				initControl(mMoneyLayout);
			}
			// A single tab gets no click listener, since there is nothing to switch to.
			if (count > 1) {
				columnTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideKeyboard();
						// The loop index i is both the child position and the mChannelList
						// position, because initTabColumn adds tabs in list order.
						for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
							View view = mRadioGroup_content.getChildAt(i);
							if (view != v) {
								view.setSelected(false);
							} else {
								view.setSelected(true);
								PopItem item = mChannelList.get(i);
								// For example, at level 3 the third tab has id 4, so the goods
								// panel opens even though its position is 2.
								switch (item.id) {
								case 1: {
									mMoneyLayout.setVisibility(View.VISIBLE);
									mGLayout.setVisibility(View.GONE);
									mCouponLayout.setVisibility(View.GONE);
									mGoodsLayout.setVisibility(View.GONE);
									initControl(mMoneyLayout);
								}
									break;
								case 2: {
									mMoneyLayout.setVisibility(View.GONE);
									mCouponLayout.setVisibility(View.GONE);
									mGLayout.setVisibility(View.VISIBLE);
									mGoodsLayout.setVisibility(View.GONE);
									initControl(mGLayout);
								}
									break;
								case 3: {
									mMoneyLayout.setVisibility(View.GONE);
									mGLayout.setVisibility(View.GONE);
									mCouponLayout.setVisibility(View.VISIBLE);
									mGoodsLayout.setVisibility(View.GONE);
									initControl(mCouponLayout);
								}
									break;
								case 4: {
									mMoneyLayout.setVisibility(View.GONE);
									mGLayout.setVisibility(View.GONE);
									mCouponLayout.setVisibility(View.GONE);
									mGoodsLayout.setVisibility(View.VISIBLE);
									initControl(mGoodsLayout);
								}
									break;

								default:
									break;
								}
								selectTab(i);
							}
						}
					}
				});
			}
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		mColumnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			// Scrolls so that the chosen tab's center lines up with the screen center. For
			// example, left 360, width 360 and screen 1080 give 360 + 180 − 540 = 0. A negative
			// result is clamped by HorizontalScrollView.
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			int i2 = l + k / 2 - ScreenUtils.getScreenWidth(mContext) / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			// Selected state and the green text color are both set here, so the text color follows
			// the selection.
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck = false;
			if (j == tab_postion) {
				ischeck = true;
				((TextView) checkView).setTextColor(Color.parseColor("#1e902b"));
			} else {
				((TextView) checkView).setTextColor(Color.parseColor("#4b4b4b"));
			}
			checkView.setSelected(ischeck);
		}

	}

	@Override
	public void onClick(View v) {
		// The base handler runs first; a tap on the left title area then closes the screen after
		// the keyboard is hidden.
		super.onClick(v);
		hideKeyboard();

		switch (v.getId()) {
		case R.id.leftlayout: {
			finish();
		}
			break;

		default:
			break;
		}
	}
}
