/*
 * Shows an invite screen with two tabs: friends and groups. Each tab is a fragment in a view
 * pager, with a clickable header above it. Tapping a header or swiping a page goes through
 * currIndex and switchBg, so the highlighted header and the select-all target always match the
 * visible page. setupViews must run initView before initColumn, because building the pager adapter
 * needs mViewPager to be found first. Confirming reads the selections from both fragments and
 * shows a toast.
 */
package com.ixdelix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.LifeTopMainItem;
import com.ixdelix.entity.User;
import com.ixdelix.fragment.InviteFriendListFragment;
import com.ixdelix.fragment.InviteGroupListFragment;
import com.ixdelix.widget.CustomViewPager;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsActivity extends com.cynora.framework.BaseFragmentActivity {
	/**
	 * Slot i holds the header text for tab i, in the same order as itemId and as the fragments
	 * added in initColumn (0 friends, 1 groups).
	 */
	private TextView[] topItem = new TextView[2];
	/**
	 * Header containers indexed like topItem; these receive the clicks and the selected
	 * background.
	 */
	private LinearLayout[] topLayout = new LinearLayout[2];
	private int[] itemLayoutId = new int[] {
			R.id.my_friends_lv, R.id.my_group_lv };
	private int[] itemId = new int[] {
			R.id.my_friends_tv, R.id.my_group_tv };

	private NewsFragmentPagerAdapter viewPagerAdapter;
	private CustomViewPager mViewPager;
	private ArrayList<Fragment> mFragments= new ArrayList<Fragment>();
	private List<LifeTopMainItem> lifeTopFragmentList = new ArrayList<LifeTopMainItem>();

	/**
	 * Index of the visible tab, kept in step by header clicks and pageListener; selectAll reads
	 * it.
	 */
	private int currIndex = 0;
	private InviteFriendListFragment inviteFriendsFragment;
	private InviteGroupListFragment inviteGroupFragment;

	/**
	 * Select-all state for each tab, flipped on each press; the two flags are independent.
	 */
	private boolean inviteAllFriendsFlag = false;
	private boolean inviteAllGroupFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends);
	}

	@Override
	public void setupViews() {
		initView();
		initColumn();
	}

	/**
	 * Wraps the two fragments in LifeTopMainItem in tab order, then builds the pager from them;
	 * clearing first avoids duplicate pages if this runs again.
	 */
	private void initColumn() {
		inviteFriendsFragment = new InviteFriendListFragment();
		inviteGroupFragment = new InviteGroupListFragment();
		
		lifeTopFragmentList.clear();
   		lifeTopFragmentList.add(new LifeTopMainItem(inviteFriendsFragment));
   		lifeTopFragmentList.add(new LifeTopMainItem(inviteGroupFragment));

		initFragment();
	}

	/**
	 * Besides finding views, registers this activity as click handler for back, select-all,
	 * confirm and both tab headers, which onClick dispatches by view id.
	 */
	private void initView() {

		findViewById(R.id.left_layout_btn).setOnClickListener(this);
		findViewById(R.id.select_all_tv).setOnClickListener(this);
		findViewById(R.id.ok_ivite_btn).setOnClickListener(this);
		for (int i = 0; i < itemId.length; i++) {
			topItem[i] = (TextView) findViewById(itemId[i]);
		}
		for (int i = 0; i < itemLayoutId.length; i++) {
			topLayout[i] = (LinearLayout) findViewById(itemLayoutId[i]);
			topLayout[i].setOnClickListener(this);
		}
		mViewPager = (CustomViewPager) findViewById(R.id.mViewPager);
	}

	/**
	 * The tab at position gets the selected drawable and a fixed hex text color; every other tab
	 * gets a transparent background and light gray text.
	 */
	private void switchBg(int position) {
		for (int i = 0; i < topLayout.length; i++) {
			if (position == i) {
				topLayout[i]
						.setBackgroundResource(R.drawable.artical_selected_bg);
			} else {
				topLayout[i]
						.setBackgroundResource(R.color.transparent);
			}
		}
		for (int i = 0; i < topItem.length; i++) {
			if (position == i) {
				topItem[i].setTextColor(Color.parseColor("#1e902b"));
			} else {
				topItem[i].setTextColor(getResources().getColor(
						R.color.light_gray));
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_layout_btn:
			this.finish();
			break;
		// Updates the index, the highlight and the pager together; setCurrentItem may also fire
		// pageListener, which sets the same values again.
		case R.id.my_friends_lv:
			currIndex = 0;
			switchBg(0);
			mViewPager.setCurrentItem(currIndex);
			break;
		case R.id.my_group_lv:
			currIndex = 1;
			switchBg(1);
			mViewPager.setCurrentItem(currIndex);
			break;
		case R.id.ok_ivite_btn:
			insureInviteFriends();
			break;
		case R.id.select_all_tv:
			selectAll(currIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * Only checks that something is chosen in either tab and shows a toast; an empty selection in
	 * both shows the prompt and stops early.
	 */
	private void insureInviteFriends() {
		List<User> userList = inviteFriendsFragment.getSelectFriends();
		List<Group> groupList = inviteGroupFragment.getSelectGroup();
		if (userList.size() == 0&& groupList.size()==0) {
			new XZToast(mContext, "请选择要邀请的好友或群组");
			return;
		}
		new XZToast(mContext, "邀请好友成功");
	}

	/**
	 * Each press flips the flag for the given tab and pushes it to that fragment: the first press
	 * on friends passes true, the second false.
	 */
	private void selectAll(int currIndex) {
		switch (currIndex) {
		case 0:
			inviteAllFriendsFlag = !inviteAllFriendsFlag;
			inviteFriendsFragment.selectedAllFriends(inviteAllFriendsFlag);
			break;
		case 1:
			inviteAllGroupFlag = !inviteAllGroupFlag;
			inviteGroupFragment.selectedAllGroup(inviteAllGroupFlag);
			break;
		default:
			break;
		}

	}

	/**
	 * Unwraps the fragment held by each LifeTopMainItem into mFragments in list order, which fixes
	 * page order.
	 */
	private void initFragment() {
		mFragments.clear();// 清空

		int count = lifeTopFragmentList.size();// 获取页面数量
		for (int i = 0; i < count; i++) {
			mFragments.add(lifeTopFragmentList.get(i).getmFragment());
		}
		updateViewPagerAdapter();
	}
	
	/**
	 * The first call creates the adapter over mFragments; later calls reuse it and notify it. The
	 * listener is attached here, after the adapter is set.
	 */
	private void updateViewPagerAdapter() {
		if (viewPagerAdapter == null) {
			viewPagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		} else {
			viewPagerAdapter.notifyDataSetChanged();
		}
		mViewPager.setAdapter(viewPagerAdapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}
	
	 /**
	  * Keeps currIndex and header highlight in line with swipes, so select-all acts on the page
	  * the user sees.
	  */
	 public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {  
	        
	        @Override  
	        public void onPageSelected(int position) {  
	            
	        	mViewPager.setCurrentItem(position);  
	            currIndex = position;  
	            mViewPager.setCurrentItem(currIndex);  
	            switchBg(position);
	        }  
	          
	        @Override  
	        public void onPageScrolled(int arg0, float arg1, int arg2) {  
	              
	        }  
	        
	        @Override  
	        public void onPageScrollStateChanged(int arg0) {  
	              
	        }  
	    }; 
	
}
