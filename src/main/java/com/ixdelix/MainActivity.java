/*
 * Shows the main screen's five tabs in one container and switches between them through a radio
 * group. Each tab's fragment is made on its first selection, then only hidden and shown again, so
 * it keeps its state. The last tab index is saved through Common. A broadcast of ACTION_SWITCH_TAB
 * sends the user back to the home tab, and a FinishMainEvent on the event bus closes the screen.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.cynora.framework.BaseFragmentActivity;
import com.ixdelix.event.FinishMainEvent;
import com.ixdelix.fragment.FindFragment;
import com.ixdelix.fragment.LifeMainFragment;
import com.ixdelix.fragment.MessageFragment;
import com.ixdelix.fragment.TabMineFragment;
import com.ixdelix.fragment.TabUserFragment;
import com.ixdelix.global.Common;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: the home, message, find, user and mine tabs. The selected tab is kept through
 * Common; a logout on a tab that needs a login switches back to the home tab.
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

	public static final String ACTION_SWITCH_TAB = "com.research.intent.action.SWITCH_FRAGMENT_TAB";

	/**
	 * The order here must match the cases of createTab and the slots of mFragments: index 1 is the
	 * message tab, 4 the mine tab.
	 */
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_message, R.id.tab_find,
			R.id.tab_user, R.id.tab_mine };

	private final Fragment[] mFragments = new Fragment[TAB_IDS.length];
	private RadioGroup mTabGroup;

	private final BroadcastReceiver mSwitchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the home tab is already checked, the radio group fires no change and nothing is
			// redrawn.
			mTabGroup.check(TAB_IDS[0]);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_view);
		EventBus.getDefault().register(this);
		registerReceiver(new IntentFilter(ACTION_SWITCH_TAB), mSwitchReceiver);
	}

	@Override
	public void setupViews() {
		mTabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		mTabGroup.setOnCheckedChangeListener(this);
		// The listener is set on the line before, so this check runs showTab(0) and adds the home
		// fragment.
		mTabGroup.check(TAB_IDS[0]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// All made fragments are hidden first, so only the chosen one stays visible.
		for (Fragment fragment : mFragments) {
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		if (mFragments[index] == null) {
			mFragments[index] = createTab(index);
			transaction.add(R.id.main_content, mFragments[index]);
		} else {
			transaction.show(mFragments[index]);
		}
		// Allowing state loss lets a switch that a broadcast starts while the screen is stopped
		// still go through, though it may not be kept if the screen is restored.
		transaction.commitAllowingStateLoss();
		Common.saveSelectTab(mContext, index);
	}

	private Fragment createTab(int index) {
		switch (index) {
		case 1:
			return new MessageFragment();
		case 2:
			return new FindFragment();
		case 3:
			return new TabUserFragment();
		case 4:
			return new TabMineFragment();
		default:
			return new LifeMainFragment();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FinishMainEvent event) {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops finish events from reaching a destroyed screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
