/*
 * Shows a "find" menu: a title bar whose left logo shows the logged-in user's head image, and five
 * rows that each open another activity. Two broadcast receivers reload that logo. mReceiver lives
 * from onCreate to onDestroy, and refreshBrocastReceiver lives from onCreateView to onDestroyView.
 * setupViews needs mView and getView() to be set already, so it must run after onCreateView. It
 * creates the image loader before building the title, because the title's logo refresh uses that
 * loader.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.CommunityActivityActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.NearyGroupListActivity;
import com.ixdelix.NearyUserListActivity;
import com.ixdelix.ProfileActivity;
import com.ixdelix.R;
import com.ixdelix.SupplyDemandActivity;
import com.ixdelix.VentRingActivity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.XZImageLoader;

public class FindFragment extends BaseFragment implements View.OnClickListener {

    protected LinearLayout mLeftLayout;
    protected TextView mLeftTextBtn;

    protected TextView mRightTextBtn;

    protected ImageView mLogo;
    /**
     * 标题
     */
    protected TextView titileTextView;

    protected RelativeLayout mTitleLayout;
    protected ImageView mRightBtn;
    protected ImageView mNotifyIcon;
    public static final String ACTION_REFRESH_USER_HEAD = "com.lovelife.intent.action.ACTION_REFRESH_USER_HEAD";
    /**
     * Handles ACTION_REFRESH_USER_HEAD while the view exists, since registerBrocast adds it in
     * onCreateView and onDestroyView removes it; it falls back to login_icon when there is no head
     * image.
     */
    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_REFRESH_USER_HEAD)){
                refreshUsserHead( R.drawable.login_icon);
            }
        }
    };


    /**
     * Loads the stored user's head URL into mLogo, or shows defImg when no login result is stored
     * or its head is empty. Both mLogo and mImageLoader must already be assigned, which setupViews
     * and setTitleContent do in that order.
     */
    private void refreshUsserHead(int defImg) {
        User user = Common.getLoginResult(mContext);
        if (user != null && !TextUtils.isEmpty(user.head)) {
            mImageLoader.loadImage(mContext, mLogo, user.head);
        } else {
            mLogo.setImageResource(defImg);
        }
        // The logo is made visible in both branches, so a missing head still shows the fallback
        // drawable.
        mLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Reacts to a different action than refreshBrocastReceiver and stays registered for the whole
     * fragment lifetime; it always falls back to login_icon and leaves the logo's visibility
     * unchanged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action returns here, so equals below is never called on null.
            if (TextUtils.isEmpty(action))
                return;
            if (action
                    .equals("com.xizuelife.intent.action.ACTION_UPDATE_LOGIN_HEAD")) {
                User user= Common.getLoginResult(mContext);
                if (user != null && !TextUtils.isEmpty(user.head)) {
                    mImageLoader.loadImage(mContext, mLogo, user.head);
                }else {
                    mLogo.setImageResource(R.drawable.login_icon);
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.xizuelife.intent.action.ACTION_UPDATE_LOGIN_HEAD");
        mContext.registerReceiver(mReceiver, intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.found_fragment, container, false);
        // Registering here pairs with the unregister in onDestroyView, so each created view
        // registers the receiver exactly once.
        registerBrocast();
        return mView;
    }
    private void registerBrocast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FindFragment.ACTION_REFRESH_USER_HEAD);
        mContext.registerReceiver(refreshBrocastReceiver, intentFilter);
    }
    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(refreshBrocastReceiver);
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }
    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        // The loader is created before setTitleContent because that call reaches refreshUsserHead,
        // which uses mImageLoader.
        mImageLoader = new XZImageLoader(mContext);
        // Passing 0 for the right resource leaves the right button's image as the layout defines
        // it.
        setTitleContent(R.drawable.login_icon, 0, mContext.getResources().getString(R.string.found_menu));
        mNearyUserLayout=(RelativeLayout)mView.findViewById(R.id.neary_body_layout);
        mNearyGroupLayout=(RelativeLayout)mView.findViewById(R.id.neary_group_layout);
        mVentRingLayout=(RelativeLayout)mView.findViewById(R.id.vent_ring_layout);
        mNearyActivityLayout=(RelativeLayout)mView.findViewById(R.id.neary_activity_layout);
        mNearySupplyLayout=(RelativeLayout)mView.findViewById(R.id.neary_goods_layout);

        mNearyUserLayout.setOnClickListener(this);
        mNearyGroupLayout.setOnClickListener(this);
        mVentRingLayout.setOnClickListener(this);
        mNearyActivityLayout.setOnClickListener(this);
        mNearySupplyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // left_btn is mLeftLayout, wired in setTitleContent: an empty uid opens login,
            // otherwise the profile.
            case R.id.left_btn:
                String uid= Common.getUid(mContext);
                if(TextUtils.isEmpty(uid)){
                    intent=new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else {
                    intent=new Intent();
                    intent.setClass(mContext, ProfileActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.neary_body_layout:
                 // Nearby users requires a login; after sending the user to login it returns, so
                 // the list activity is not also started.
                 uid= Common.getUid(mContext);
                if(TextUtils.isEmpty(uid)){
                    intent=new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                intent=new Intent();
                intent.setClass(mContext, NearyUserListActivity.class);
                startActivity(intent);
                break;
            case R.id.vent_ring_layout:
                intent=new Intent();
                intent.setClass(mContext, VentRingActivity.class);
                startActivity(intent);
                break;
            case R.id.neary_group_layout:
                intent=new Intent();
                intent.putExtra("title","附近的群组");
                intent.setClass(mContext, NearyGroupListActivity.class);
                startActivity(intent);
                break;
            case R.id.neary_activity_layout:
                intent=new Intent();
                intent.setClass(mContext, CommunityActivityActivity.class);
                // The activity row and the goods row both pass the int extra "action" with value
                // 2.
                intent.putExtra("action",2);
                startActivity(intent);
                break;
            case R.id.neary_goods_layout:
                intent=new Intent();
                intent.setClass(mContext, SupplyDemandActivity.class);
                intent.putExtra("action",2);
                startActivity(intent);
                break;

        }
    }

    /**
     * Looks up the title-bar views from getView(), so it needs the fragment's view to exist. A
     * zero resource id skips that side; a nonzero leftBtnRes becomes the fallback for the user's
     * head image.
     */
    protected void setTitleContent(int leftBtnRes, int rightBtnRes, String title) {
        mTitleLayout = (RelativeLayout) getView().findViewById(R.id.title_layout);
        mLogo = (ImageView) getView().findViewById(R.id.logo_icon);
        // The left icon is hidden so only the logo shows on the left.
        getView().findViewById(R.id.left_icon).setVisibility(View.GONE);
        mRightBtn = (ImageView) getView().findViewById(R.id.right_btn);
        titileTextView = (TextView) getView().findViewById(R.id.title);
        mLeftLayout = (LinearLayout) getView().findViewById(R.id.left_btn);
        mLeftLayout.setOnClickListener(this);

        if (leftBtnRes != 0) {
            refreshUsserHead(leftBtnRes);
        }
        if (rightBtnRes != 0) {
            mRightBtn.setImageResource(rightBtnRes);
        }
        if (title != "") {
            titileTextView.setText(title);
        }
    }

    private XZImageLoader mImageLoader;
    private View mView;
    private RelativeLayout mNearyUserLayout,mNearyGroupLayout,mVentRingLayout,mNearyActivityLayout,mNearySupplyLayout;
}
