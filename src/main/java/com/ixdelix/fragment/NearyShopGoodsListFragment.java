/*
 * Shows one shop's header (name, member count, opening hours, delivery terms, notice, logo) above
 * a tab strip and pager of goods lists, one page per shop category. setupViews registers a
 * broadcast receiver and calls getShopDetail. When that request succeeds it fills the header and
 * then calls shopCategoryLists, whose success calls initFragment, so frags, mPagerAdapter and
 * every page's arguments exist only after both requests have succeeded. Pages are built lazily:
 * each slot in frags stays null until loadFragment fills it, and onPageSelected fills slots up to
 * LOAD_SIZE past the selected tab. freeBefore and freeAfter, driven by messages to mHandler,
 * destroy pages and null their slots again.
 */
package com.ixdelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.ShowMultiImageActivity;
import com.ixdelix.adapter.CommonPagerAdapter;
import com.ixdelix.entity.LoveLifeShopDetail;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.entity.Picture;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.MarqueeText;
import com.ixdelix.widget.SlidingTabLayout;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearyShopGoodsListFragment extends BaseFragment {
    
    /**
     * Read from the "shopid" argument; when it is empty, getShopDetail and shopCategoryLists show
     * a toast and send no request.
     */
    private String mShopId;
    
    private View mView;

    private SlidingTabLayout mTabs;
    
    private ViewPager mViewPager;
    
    private CommonPagerAdapter mPagerAdapter;
    
    /**
     * Logo box size in pixels, derived once in setupViews: a third of the screen width minus 20,
     * with height two thirds of that width.
     */
    private int logoWidth, logHeight;
    
    private XZImageLoader mImageLoader;
    
    private ImageView mLogoIcon, mChatBtn, mPhoneBtn;
    
    private TextView mShopNameTV, mVipCountTV, mTimeTV, mTransportTV, mAddrTV;
    
    private MarqueeText mShopAds;
    
    private Button mFocusBtn;

    /**
     * Category tabs, index-aligned with frags; after shopCategoryLists, index 0 is always the
     * synthetic all-goods entry with id "0".
     */
    private ArrayList<NearlyShopEntity> mShopMenuList = new ArrayList<NearlyShopEntity>();

    /**
     * One slot per category; null means the page is not built yet. The adapter wraps this same
     * list, so set() calls reach the pager once notifyDataSetChanged runs.
     */
    private List<BaseFragment> frags;

    private LoveLifeShopDetail mShopDetail;

    /**
     * initFragment builds slots 0..LOAD_SIZE (five pages), and onPageSelected builds up to
     * LOAD_SIZE slots past the selected tab.
     */
    private static final int LOAD_SIZE = 4;

    /**
     * Last keywords received by the receiver; only pages built after that receive them.
     */
    private String mKeywords;

    /**
     * Defaults to true when the argument is absent; passed unchanged to every page.
     */
    private boolean mIsClaim = true;

    /**
     * Message codes for mHandler; msg.arg1 carries the boundary position.
     */
    public static final int RECYCLE_BEFORE_BITMAP = 11124, RECYCLE_AFTER_BITMAP = 11125;

    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageLoader = new XZImageLoader(mContext, R.drawable.community_icon);
        
        // Arguments are optional; without them mShopId stays null, and the detail request shows a
        // toast instead of loading.
        if (getArguments() != null) {
            mShopId = getArguments().getString("shopid");
            mIsClaim = getArguments().getBoolean("is_claim", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.neary_shop_goods_list_fragment, container, false);
        return mView;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        
        // The registration here is paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xizuelife.intent.action.action_changeshopcat");
        filter.addAction("com.xizuelife.intent.action.action_refreshgoodslistfollowstate");
        mContext.registerReceiver(mReceiver, filter);

        // Example: on a 1080-pixel-wide screen, width = 360 - 20 = 340 and height = 340 * 2 / 3 =
        // 226 after integer division.
        logoWidth = ScreenUtils.getScreenWidth(mContext) / 3 - 20;
        logHeight = logoWidth * 2 / 3;
        mTabs = (SlidingTabLayout) view.findViewById(R.id.tabs);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        mLogoIcon = (ImageView) view.findViewById(R.id.shop_logo);
        mLogoIcon.setOnClickListener(this);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(logoWidth, logHeight);
        mLogoIcon.setLayoutParams(param);

        mLogoIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mShopNameTV = (TextView) view.findViewById(R.id.shop_name);

        mFocusBtn = (Button) view.findViewById(R.id.follow_btn);
        mFocusBtn.setOnClickListener(this);
        mVipCountTV = (TextView) view.findViewById(R.id.vip_count);
        mTimeTV = (TextView) view.findViewById(R.id.time);
        mTransportTV = (TextView) view.findViewById(R.id.vip_right);
        mAddrTV = (TextView) view.findViewById(R.id.addr);

        mShopAds = (MarqueeText) view.findViewById(R.id.shop_ads);
        
        mChatBtn = (ImageView) view.findViewById(R.id.chat_btn);
        mPhoneBtn = (ImageView) view.findViewById(R.id.phone_btn);
        mChatBtn.setOnClickListener(this);
        mPhoneBtn.setOnClickListener(this);

        // Starts the load chain: detail, then categories, then pages.
        getShopDetail();
    }

    /**
     * Builds the page for tab pos. It reads mShopDetail.uid, so it must run only after the detail
     * has loaded. It also needs frags already sized to the tab count, because it replaces the slot
     * instead of appending. The all-goods tab gets catid "0".
     */
    private void loadFragment(int pos) {
        GoodsFragment goodsFragment = new GoodsFragment();
        goodsFragment.setTitle(mShopMenuList.get(pos).name);
        Bundle args = new Bundle();
        args.putInt("type", pos);
        args.putString("owner_uid", mShopDetail.uid);
        args.putBoolean("is_claim", mIsClaim);
        args.putString("shop_id", mShopId);
        args.putString("catid", mShopMenuList.get(pos).id);
        args.putString("keywords", mKeywords);
        goodsFragment.setArguments(args);
        frags.set(pos, goodsFragment);
    }

    /**
     * The worker thread only posts a message; the no-argument Handler is bound to the thread that
     * created the fragment, so freeBefore and freeAfter run there. Example: curPos 2, next 5 and 8
     * tabs sends RECYCLE_AFTER_BITMAP, so freeAfter(5) clears slots 6 and 7. A next outside
     * 0..size-1 sends nothing.
     */
    private void destroyFragment(final int curPos, final int next) {
        new Thread() {
            public void run() {
                int pos = -1;
                if (next >= 0 && next <= mShopMenuList.size() - 1) {
                    pos = next;
                } else {
                    pos = -1;
                }
                if (pos != -1) {
                    if (pos > curPos) {
                        Common.sendMsg(mHandler, RECYCLE_AFTER_BITMAP, pos);
                    } else {
                        Common.sendMsg(mHandler, RECYCLE_BEFORE_BITMAP, pos);
                    }
                }
            }
        }.start();
    }

    /**
     * Rebuilds frags and the adapter from scratch on every call, so a refreshed category list
     * replaces all pages. Example: 3 categories builds all 3 pages, while 10 categories builds
     * slots 0 to 4 and leaves 5 to 9 null.
     */
    private void initFragment() {
        if (mShopMenuList == null || mShopMenuList.size() <= 0) {
            return;
        }
        frags = new ArrayList<BaseFragment>();
        for (int i = 0; i < mShopMenuList.size(); i++) {
            frags.add(null);
            if (i <= LOAD_SIZE) {
                loadFragment(i);
            }
        }
        mPagerAdapter = new CommonPagerAdapter(getChildFragmentManager(), frags);
        mViewPager.setAdapter(mPagerAdapter);

        mTabs.setCustomTabView(R.layout.findfragment_slidetab_layout, R.id.text, R.id.icon,
                R.id.find_fragment_item, 0);
        mTabs.setSelectedIndicatorColors(R.color.green_text);
        // Returning true consumes every touch on the tab strip, so the strip itself ignores taps
        // and drags, and the selected tab changes only when the pager is swiped.
        mTabs.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mTabs.setSelectedIndicatorColors(ContextCompat.getColor(mContext, R.color.green_text));
        mTabs.setViewPagerWithCenter(mViewPager);

        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: selecting tab 3 with 6 tabs gives 3 + 4 = 7, clamped to 5. Every null
                // slot from 0 to 5 is then built, including slots below the selection that
                // freeBefore had cleared.
                int toPosition = position + LOAD_SIZE;
                if (toPosition >= mShopMenuList.size()) {
                    toPosition = mShopMenuList.size() - 1;
                }
                for (int i = 0; i <= toPosition; i++) {
                    if (frags.get(i) == null) {
                        loadFragment(i);
                        mTabs.refreshTabViewTitleText(i);
                    }
                }
                // Needed so the adapter picks up slots replaced by loadFragment.
                mPagerAdapter.notifyDataSetChanged();
                mPosition = position;
            }
        });

        mViewPager.setCurrentItem(0);
    }

    /**
     * Also rerun by the refresh broadcast. uid is sent only when logged in, but the shop id is
     * required.
     */
    private void getShopDetail() {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(mShopId)) {
            new XZToast(mContext, "店铺不存在");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        params.put("id", String.valueOf(mShopId));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.getMessage());
            }

            @Override
            public void onComplete(boolean success, JSONObject data) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // Parses the inner "data" field. If it parses to null, the header keeps its old
                // text and no category request is made.
                mShopDetail = JSONObject.parseObject(data.getString("data"), LoveLifeShopDetail.class);

                if (mShopDetail != null) {
                    mShopNameTV.setText(mShopDetail.name);
                    mVipCountTV.setText("会员数:" + mShopDetail.membercount);
                    mTimeTV.setText("营业时间：" + mShopDetail.open_start_time + "-"
                            + mShopDetail.open_end_time);
                    mAddrTV.setText(mShopDetail.address);
                    // A null notice leaves the marquee unchanged, while an empty notice shows the
                    // placeholder text.
                    if (mShopDetail.notice != null) {
                        if (TextUtils.isEmpty(mShopDetail.notice.content)) {
                            mShopAds.setText("店内公告:暂无公告");
                        } else {
                            mShopAds.setText("店内公告:" + mShopDetail.notice.content);
                        }
                    }
                    if (!TextUtils.isEmpty(mShopDetail.logo)) {
                        mImageLoader.loadImage(mContext, mLogoIcon, mShopDetail.logo);
                    } else {
                        mLogoIcon.setImageResource(R.drawable.community_icon);
                    }
                    // The label depends on two flags. Following a member shop offers cancelling
                    // the membership, and following an ordinary shop offers unfollowing. Not
                    // following a member shop offers joining, and not following an ordinary shop
                    // offers following.
                    if (mShopDetail.is_follow == 1) {
                        if (mShopDetail.is_open_member == 1) {//已经是会员
                            mFocusBtn.setText("取消会员");
                        } else {
                            mFocusBtn.setText("取消关注");
                        }
                    } else {//未关注
                        if (mShopDetail.is_open_member == 1) {
                            mFocusBtn.setText("成为会员");
                        } else {
                            mFocusBtn.setText("+关注");
                        }
                    }
                    // Builds the delivery line as free or paid delivery, followed by optional
                    // member-merchant and no-reason-return suffixes.
                    String rightStr = "";
                    if (mShopDetail.is_baoyou == 1) {
                        rightStr = "免运费送货上门";
                    }else{
                        rightStr = "有运费送货上门";
                    }
                    if (mShopDetail.is_open_member == 1) {
                        rightStr = rightStr + " 会员商家";
                    }
                    if (mShopDetail.is_noreason == 1) {
                        rightStr = rightStr + "  无理由退货";
                    }
                    mTransportTV.setText(rightStr);
                    // Requested only here, after mShopDetail is set, because loadFragment reads
                    // mShopDetail.uid.
                    shopCategoryLists();
                }
            }
        }, "https://www.app-host.example/index.php" + GlobalInterface.SHOPDETAIL, params);
    }

    private void shopCategoryLists() {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(mShopId)) {
            new XZToast(mContext, "店铺不存在");
            return;
        }
        String uid = Common.getUid(mContext);
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        params.put("id", String.valueOf(mShopId));

        showProgressDialog();

        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject data) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                List<NearlyShopEntity> list = JSONObject.parseArray(data.getString("data"),
                        NearlyShopEntity.class);

                if (mShopMenuList != null || mShopMenuList.size() > 0) {
                    mShopMenuList.clear();
                }
                // The list is cleared before it is refilled, so a rerun after a refresh broadcast
                // does not duplicate tabs.
                if (list != null && list.size() > 0) {
                    mShopMenuList.addAll(list);
                }

                // Inserted whether or not the server returned categories, so initFragment always
                // sees at least one tab.
                NearlyShopEntity shopEntity = new NearlyShopEntity();
                shopEntity.id = "0";
                shopEntity.name = "全部商品";
                mShopMenuList.add(0, shopEntity);

                initFragment();
            }
        }, "https://www.app-host.example/index.php" + GlobalInterface.GET_SHOP_CATEGORY, params);
    }

    /**
     * action 0 follows the shop and action 1 unfollows it, as chosen in onClick. Without a uid it
     * opens LoginActivity and sends nothing.
     */
    private void followShop(String shopId, final int action) {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent _intent = new Intent();
            _intent.setClass(mContext, LoginActivity.class);
            startActivity(_intent);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", shopId);
        params.put("action", String.valueOf(action));
        showProgressDialog();
        HttpRequest.getInstance(mContext).requestJSON(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject data) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                Log.e("json_data", data.getString("data"));
                // On success, is_follow and the button label are updated locally instead of
                // refetching the detail.
                if (action == 0) {
                    // 关注
                    mShopDetail.is_follow = 1;
                    mFocusBtn.setText(mShopDetail.is_open_member == 1 ? "取消会员" : "取消关注");
                } else if(action == 1){
                    mShopDetail.is_follow = 0;
                    mFocusBtn.setText(mShopDetail.is_open_member == 1 ? "成为会员" : "+ 关注");
                }
                // Tells other screens listening for this action that the follow state changed.
                mContext.sendBroadcast(new Intent("com.xizuelife.intent.action.action_refreshvipwelfarefollowstate"));
            }
        }, "https://www.app-host.example/index.php" + GlobalInterface.FOLLOW_SHOP, params);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chat_btn:{
                // Chat requires a loaded detail whose id is non-empty and not "0".
                if (mShopDetail == null || TextUtils.isEmpty(mShopDetail.id) || mShopDetail.id.equals("0")) {
                    return;
                }
                Intent _intent = new Intent();
                _intent.setClass(mContext, ChatUserActivity.class);
                
                // Reuses an existing type-100 session for this shop id. If there is none, it
                // builds one carrying the shop name, logo, id and the current follow flag in the
                // extend map.
                TCSession session = TCChatManager.getInstance().getSessionByID(
                        String.valueOf(mShopDetail.id),100);
                if(session == null){
                	session = new TCSession();
                	session.setChatType(100);
                	session.setSessionName(mShopDetail.name);
                	session.setSessionHead(mShopDetail.logo);
                	session.setFromId(String.valueOf(mShopDetail.id));
                	HashMap<String, String> extendMap = new HashMap<String, String>();
                	extendMap.put("isfollow", String.valueOf(mShopDetail.is_follow));
                	session.setExtendMap(extendMap);
                }
                _intent.putExtra("session", session);
                startActivity(_intent);
                break;
            }

            case R.id.phone_btn:{
                if (mShopDetail == null) {
                    new XZToast(mContext, "店铺不存在");
                    return;
                }
                // callNumber does nothing when the contact is empty.
                callNumber(mShopDetail.contact);
                break;
            }
            case R.id.follow_btn:{
                if (mShopDetail == null) {
                    return;
                }
                // Toggles the follow state: a followed shop sends action 1 (unfollow), anything
                // else sends action 0 (follow).
                if (mShopDetail.is_follow == 1) {
                    followShop(mShopId, 1);
                } else {
                    followShop(mShopId, 0);
                }
                break;
            }
            case R.id.shop_logo:{
                if (mShopDetail == null) {
                    return;
                }
                // Opens the logo in the image viewer as a one-item list.
                List<Picture> list = new ArrayList<Picture>();
                Picture picture = new Picture();
                picture.originUrl = mShopDetail.logo;
                list.add(picture);
                Intent intent = new Intent(mContext, ShowMultiImageActivity.class);
                intent.putExtra("picList", (Serializable) list);
                intent.putExtra("hide", 1);
                intent.putExtra("pos", 1);
                mContext.startActivity(intent);
                break;
            }
        }
    }

    /**
     * The shop-category action stores the keywords and rebroadcasts them as a goods search. The
     * extra is added only when the keywords are non-empty, so empty keywords also clear mKeywords
     * for later pages. The refresh action reloads the detail, the categories and all pages.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (intent.getAction().equals("com.xizuelife.intent.action.action_changeshopcat")) {
                Intent _intent = new Intent("com.xizuelife.intent.action.action_searchshopgoods");
                mKeywords = intent.getStringExtra("keywords");
                if (!TextUtils.isEmpty(mKeywords)) {
                    _intent.putExtra("keywords", mKeywords);
                }
                mContext.sendBroadcast(_intent);
            } else if (action.equals("com.xizuelife.intent.action.action_refreshgoodslistfollowstate")){
                getShopDetail();
            }
        }
    };
    


    private void callNumber(String num) {
        if (!TextUtils.isEmpty(num)) {
            ToolUtil.callPhone(mContext, num);
        }
    }

    /**
     * Turns the two recycle messages into freeBefore or freeAfter calls on the position in arg1;
     * other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int pos;
            switch (msg.what) {
                case RECYCLE_BEFORE_BITMAP:
                    pos = msg.arg1;
                    freeBefore(pos);
                    break;
                case RECYCLE_AFTER_BITMAP:
                    pos = msg.arg1;
                    freeAfter(pos);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * For each slot below pos that holds a fragment not being removed, calls onDestroy, nulls the
     * slot and notifies the adapter. onPageSelected rebuilds nulled slots later. When frags is
     * null, every iteration is skipped.
     */
    private void freeBefore(int pos) {
        for (int i = 0; i < pos; i++) {
            if (frags == null || frags.get(i) == null) {
                continue;
            }
            BaseFragment fragment = frags.get(i);
            if (fragment == null || fragment.isRemoving()) {
                continue;
            }
            fragment.onDestroy();
            frags.set(i, null);
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The mirror of freeBefore: it walks slots pos+1 up to the last tab.
     */
    private void freeAfter(int pos) {
        for (int i = pos + 1; i < mShopMenuList.size(); i++) {
            Log.e("after", "after");
            Log.e("i", "i = " + i);
            if (frags == null || frags.get(i) == null) {
                continue;
            }

            BaseFragment fragment = frags.get(i);

            if (fragment == null || fragment.isRemoving()) {
                continue;
            }
            fragment.onDestroy();
            frags.set(i, null);
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Balances the registerReceiver call in setupViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
