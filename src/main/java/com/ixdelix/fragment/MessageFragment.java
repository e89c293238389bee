/*
 * Shows a two-tab screen: a horizontal strip of tab labels above a ViewPager holding a session
 * page and a contact page. setupViews builds the channel list, then the tab labels, then the pager
 * adapter, all from the same list, so label i and page i match. Tab clicks move the pager, and
 * page changes run selectTab, which recolours the labels, scrolls the strip and sends a refresh
 * broadcast for the chosen page. The title bar shows the user's head image or a default icon and
 * reloads it on a head-refresh broadcast; that receiver is registered in onCreateView and
 * unregistered in onDestroyView. The add button opens a bottom sheet of four actions, and the logo
 * opens login or profile depending on whether a uid is stored.
 */
package com.ixdelix.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.AddFriendsActivity;
import com.ixdelix.AddGroupActivity;
import com.ixdelix.CaptureActivity;
import com.ixdelix.CreateProfileGroupActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.ProfileActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.NewsFragmentPagerAdapter;
import com.ixdelix.entity.ChannelItem;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.ColumnHorizontalScrollView;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.XZImageLoader;

import java.util.ArrayList;

/**
 * @ClassName: MessageFragment
 * @Description: 聊天主页面
 */
public class MessageFragment extends BaseFragment {
    /**
     * Action the receiver listens for; any component that broadcasts it makes the title bar reload
     * the head image.
     */
    public static final String ACTION_REFRESH_USER_HEAD = "com.lovelife.intent.action.ACTION_REFRESH_USER_HEAD";

    /**
     * Tab definitions filled by initColumnData; initTabColumn and initFragment both read it by
     * index, so list order fixes both the label order and the page order.
     */
    private ArrayList<ChannelItem> mChannelList = new ArrayList<ChannelItem>();
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    private ViewPager mViewPager;
    /**
     * Index of the selected tab; initTabColumn highlights the label at this index and selectTab
     * updates it.
     */
    private int mColumnSelectIndex = 0;
    public ImageView shade_left;
    public ImageView shade_right;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private int mScreenWidth = 0;
    /**
     * Half the screen width, so the two labels together fill the strip.
     */
    private int mItemWidth = 0;
    /**
     * Kept across onCreateView calls so the inflated layout is reused when the fragment's view is
     * recreated.
     */
    private View mView;
    private XZImageLoader mImageLoader;
    protected ImageView mLogoBtn,mAddIcon;
    protected TextView titileTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_HIDE_GROUP_UNREAD_COUNT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle arg2) {
        // A reused mView may still be attached to its previous container, and a view that has a
        // parent cannot be added to another one, so it is detached first.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.chat_fragment, container, false);
        }

        mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_HIDE_GROUP_UNREAD_COUNT"));
        // Registered on every view creation and balanced by the unregister in onDestroyView;
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        registerBrocast();
        return mView;
    }

    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(refreshBrocastReceiver);
        super.onDestroyView();
    }

    /**
     * 头像更新广播
     */
    private void registerBrocast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_USER_HEAD);
        mContext.registerReceiver(
                refreshBrocastReceiver,
                intentFilter);
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        mImageLoader = new XZImageLoader(mContext);
        // login_icon is the fallback when no head image is stored and add_icon_btn is the add
        // button image; setTitleContent also points both buttons' clicks at this fragment.
        setTitleContent(R.drawable.login_icon,R.drawable.add_icon_btn,mContext.getResources().getString(R.string.chat_menu_title));
        mAddIcon.setOnClickListener(this);

        // mScreenWidth is passed to the scroll view and used by selectTab to centre the chosen
        // label.
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mItemWidth = ScreenUtils.getScreenWidth(mContext)/2;
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) mView.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) mView.findViewById(R.id.mRadioGroup_content);
        shade_left = (ImageView) mView.findViewById(R.id.shade_left);
        shade_right = (ImageView) mView.findViewById(R.id.shade_right);
        rl_column = (RelativeLayout) mView.findViewById(R.id.rl_column);
        mViewPager = (ViewPager) mView.findViewById(R.id.mViewPager);
        // Column data and labels are built before initFragment, which reads mChannelList to create
        // the pages.
        setChangelView();
        initFragment();
    }

    /**
     * 当栏目项发生变化时候调用
     */
    private void setChangelView() {
        initColumnData();
        initTabColumn();
    }

    /**
     * 初始化Column数据
     */
    private void initColumnData() {
        // Cleared first so the list holds exactly two entries if this runs again.
        mChannelList.clear();
        // The first entry is the session page and the second the contact page; their positions
        // become tab and page indexes 0 and 1.
        ChannelItem item_one = new ChannelItem("消息",1, 1,new SessionFragment());
        mChannelList.add(item_one);

        ChannelItem item_two = new ChannelItem("联系人",2 ,0,new ContactFragment());
        mChannelList.add(item_two);
    }

    /**
     * 初始化Tab Column栏目项
     */
    private void initTabColumn() {
        // Old labels are removed so a rebuild does not append duplicates and child indexes keep
        // matching page indexes.
        mRadioGroup_content.removeAllViews();
        int count = mChannelList.size();
        mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,
                mRadioGroup_content, shade_left, shade_right, ll_more_columns,
                rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView columnTextView =(TextView) View.inflate(mContext, R.layout.top_item_layout, null);
            columnTextView.setLayoutParams(params);
            columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setId(i);
            columnTextView.setText(mChannelList.get(i).getName());
            columnTextView.setTextColor(Color.parseColor("#636363"));
            // Only the label at mColumnSelectIndex starts selected and green; the rest keep the
            // grey set just above.
            if (mColumnSelectIndex == i) {
                columnTextView.setSelected(true);
                columnTextView.setTextColor(Color.parseColor("#28a236"));
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselects every label except the clicked view and moves the pager to that
                    // view's index; when the page actually changes, pageListener then runs
                    // selectTab for colours, scrolling and the broadcast.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View columnView = mRadioGroup_content.getChildAt(i);
                        if (columnView != v){
                            columnView.setSelected(false);
                       }else{
                            columnView.setSelected(true);
                            mViewPager.setCurrentItem(i);
                        }
                    }
                  }
            });
            // Inserted at position i so the child index equals the pager index used by the click
            // handler and selectTab.
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        mFragments.clear();
        int count = mChannelList.size();
        for (int i = 0; i < count; i++) {
            Bundle data = new Bundle();
            data.putString("text",mChannelList.get(i).getName());
            data.putString("id", String.valueOf(mChannelList.get(i).getOrderId()));
            // The pages are the fragment instances created in initColumnData, in list order.
            mFragments.add(mChannelList.get(i).getFragment());
        }
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getChildFragmentManager(), mFragments);

        mViewPager.setAdapter(mAdapetr);
        // Swipes and tab clicks both reach selectTab through this listener.
        mViewPager.setOnPageChangeListener(pageListener);
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        mColumnSelectIndex = tab_postion;
        // Page 0 sends an update-count broadcast and page 1 a contact-refresh broadcast; any other
        // index sends nothing.
        if(mColumnSelectIndex ==0){
            mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
        }else if(mColumnSelectIndex ==1){
            mContext.sendBroadcast(new Intent("com.lovelife.intent.action.REFRESH_CONTACT_ACTION"));
        }
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            // Offset that centres the label: left edge plus half its width minus half the screen.
            // Example: screen 1080, label at left 540 with width 540 gives 540 + 270 - 540 = 270.
            int i2 = l + k / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        }
        //判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            TextView txt = (TextView)checkView;
            if(ischeck){
                txt.setTextColor(Color.parseColor("#28a236"));
            }else{
                txt.setTextColor(Color.parseColor("#4b4b4b"));
            }checkView.setSelected(ischeck);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the add button and the logo are handled here, after BaseFragment's own handling.
        switch (v.getId()){
            case R.id.add_btn:
                showMoreDialog();
                break;
            case R.id.logo_icon:
                // An empty stored uid counts as logged out and opens the login screen; otherwise
                // the profile screen opens.
                if(TextUtils.isEmpty(Common.getUid(mContext))){
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ProfileActivity.class);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    private void showMoreDialog(){
        final Dialog dlg = new Dialog(mContext,R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.chat_more_dialog, null);
        // The large minimum width makes the sheet stretch across the available width of the dialog
        // window.
        layout.setMinimumWidth(10000);
        Button button_cancel = (Button)layout.findViewById(R.id.cancelbtn);
        button_cancel.setText(mContext.getResources().getString(R.string.cancel));

        //添加朋友
        Button add_friends = (Button)layout.findViewById(R.id.addfrinds);
        add_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action dismisses the dialog before starting its activity.
                dlg.dismiss();

                Intent intent = new Intent();
                intent.setClass(mContext, AddFriendsActivity.class);
                startActivity(intent);
            }
        });

        //扫一扫
        Button scanBarCode = (Button)layout.findViewById(R.id.capture);
        scanBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();

                Intent intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                startActivity(intent);
            }
        });

        //创建群
        Button creategroup = (Button)layout.findViewById(R.id.creategroup);
        creategroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();

                Intent intent = new Intent();
                intent.setClass(mContext, CreateProfileGroupActivity.class);
                startActivity(intent);
            }
        });

        //查找群
        Button findgroup = (Button)layout.findViewById(R.id.findgroup);
        findgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();

                Intent intent = new Intent();
                intent.setClass(mContext, AddGroupActivity.class);
                startActivity(intent);
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // With BOTTOM gravity, y is an offset from the bottom edge, and a large negative value
        // keeps the sheet against that edge.
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // Touching outside the sheet or pressing back closes it.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * 更新按钮图片
     *
     * @param resId
     */
    private void setTitleContent(int resId,int iconType,String title) {
        // Looks the title-bar views up through getView(), so this can only run once onCreateView
        // has returned the root view.
        mLogoBtn = (ImageView) getView().findViewById(R.id.logo_icon);
        getView().findViewById(R.id.left_icon).setVisibility(View.GONE);
        mAddIcon = (ImageView) getView().findViewById(R.id.add_btn);
        titileTextView = (TextView) getView().findViewById(R.id.title);
        mAddIcon.setOnClickListener(this);
        mLogoBtn.setOnClickListener(this);
        // A zero resId leaves the logo unchanged; otherwise refreshUsserHead shows the user head
        // or falls back to resId.
        if(resId!=0)
            refreshUsserHead(resId);

        // A zero iconType leaves the add button as the layout defines it.
        if(iconType!=0) {
            mAddIcon.setImageResource(iconType);
            mAddIcon.setVisibility(View.VISIBLE);
        }

        if(title!="")
            titileTextView.setText(title);
    }

    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so this check matches every delivered intent.
            if(intent.getAction().equals(ACTION_REFRESH_USER_HEAD)){
                refreshUsserHead(R.drawable.login_icon);
            }
        }
    };

    private void refreshUsserHead(int resourceId){
        // Uses the stored login result when it has a non-empty head URL and the given drawable
        // otherwise; the logo is made visible in both cases.
        User user = Common.getLoginResult(mContext);
        if(user!=null && !TextUtils.isEmpty(user.head)){
            mImageLoader.loadImage(mContext,mLogoBtn,user.head);
        } else {
            mLogoBtn.setImageResource(resourceId);
        }
        mLogoBtn.setVisibility(View.VISIBLE);
    }
}
