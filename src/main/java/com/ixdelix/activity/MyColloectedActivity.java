/*
 * Shows the signed-in user's saved items in one pull-to-refresh list and switches between several
 * collections through a tab strip at the top. A tab tap turns its position into an action code
 * kept in modeCode, requests that collection from the server and, on reply, fills the matching
 * list and binds its adapter to the shared mListView. Row taps then read whichever list the same
 * modeCode selects. A receiver registered in onCreate and removed in onDestroy reloads the current
 * tab when REFRESH_COLLECTION is broadcast. For community posts, a row-button listener handles
 * forwarding, profile jumps, support/oppose votes and a red-packet dialog; with a_type 1 the
 * screen offers one tab and returns the tapped goods entry as its result.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.ActivityFirstDetailActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.MovingDetailActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.R;
import com.ixdelix.SupplyDetailActivity;
import com.ixdelix.adapter.ActivityAdapter;
import com.ixdelix.adapter.CommunityActivityAdapter;
import com.ixdelix.adapter.GoodsListAdapter;
import com.ixdelix.adapter.GrabUserAdapter;
import com.ixdelix.adapter.MyCollectionShopAdapter;
import com.ixdelix.adapter.SupplyAdapter;
import com.ixdelix.adapter.TotalOrderHorizatalScrollViewAdapter;
import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.entity.CommunityMoving;
import com.ixdelix.entity.GoodsDetailEntity;
import com.ixdelix.entity.GoodsListEntity;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.PopItem;
import com.ixdelix.entity.Shop;
import com.ixdelix.entity.ShopDetailCategoryItem;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.MyHorizontalScrollView;
import com.ixdelix.widget.PopWindows;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles row taps on mListView through onItemClick. mListView, mContext, mTitleLayout,
 * getListData, getData and the progress dialog helpers come from BaseShareListActivity.
 */
public class MyColloectedActivity extends BaseShareListActivity implements AdapterView.OnItemClickListener {

    /**
     * Tab entries built from item_name by initTopItemData; the tab listener looks an entry up by
     * the tapped position.
     */
    private List<ShopDetailCategoryItem> mItemDatas = new ArrayList<ShopDetailCategoryItem>();
    /**
     * Tab labels; setupViews swaps in a single label when a_type is 1, and that has to happen
     * before initTopItemData reads this array.
     */
    private String[] item_name = new String[] {"商品","商铺","动态"};
    
    /**
     * One list per action code. A non-refresh load clears the list and a refresh load appends to
     * it; each adapter wraps the same list instance, so notifyDataSetChanged shows the new rows.
     */
    private ArrayList<GoodsListEntity> goodsLits = new ArrayList<GoodsListEntity>();
    private List<Shop> shopList = new ArrayList<Shop>();
    private List<ActivityEntity> activityList = new ArrayList<ActivityEntity>();
    private List<SupplyEntity> supplyList = new ArrayList<SupplyEntity>();
    private List<SupplyEntity> demandList = new ArrayList<SupplyEntity>();
    public List<CommunityMoving> movingList = new ArrayList<CommunityMoving>();
  //红包
    private PopWindows mPopWindows;

    /**
     * Menu entries for the red-packet "more" popup, refilled by initRedPaperMoreData each time a
     * dialog is created.
     */
    private List<PopItem> mPopList = new ArrayList<PopItem>();
    /**
     * More button of the most recently created red-packet dialog; it is also the anchor that
     * PopWindows receives.
     */
    private LinearLayout mMoreBtn;
     //ItemAdapter和listview
    private GoodsListAdapter goodsListAdapter;
    /**
     * Adapters are created on the first successful load of their collection and reused afterwards.
     */
    private MyCollectionShopAdapter shopAdapter;
    private ActivityAdapter activityAdapter;
    private SupplyAdapter demandAdapter;
    private SupplyAdapter supplyAdapter;
    public CommunityActivityAdapter movingAdapter;
    
    
    private MyHorizontalScrollView horizontalScrollView;
    private LinearLayout collectionCatrgoryLayout;
    private TotalOrderHorizatalScrollViewAdapter totalItemAdapter;
    /**
     * Value of the a_type extra, 0 when it is absent; 1 switches the screen into goods-picking
     * mode, which affects the title, the tabs and what a goods row tap does.
     */
    private int mActivityType;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_colloction_list);
        // Registered here and unregistered in onDestroy, so the receiver is active for the whole
        // life of the activity.
        registerRefresCollectionBrocast();
    }
    
    /**
     * 注册收藏商品刷新界面通知广播
     */
    public static final String REFRESH_COLLECTION = "com.lovelife.intent.action.REFRESH_GOODS_COLLECTION";
    private void registerRefresCollectionBrocast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REFRESH_COLLECTION);
        registerReceiver(refreshBrocastReceiver, intentFilter);
    }

    /**
     * Order matters here: tab data must be built before initView hands totalItemAdapter to the
     * strip, and the first load uses modeCode 1, which matches tab 0.
     */
    @Override
    public void setupViews() {
        super.setupViews();
        
        // Without the extra this stays 0, giving the normal title and the three-tab layout.
        mActivityType = getIntent().getIntExtra("a_type", 0);
        if(mActivityType == 1){
            setTitleContent(R.drawable.back_btn,0,"选择商品");
            // Because the single tab is also the last, initTopItemData gives it id "5". The tab
            // listener still maps position 0 to modeCode 1, so the goods collection loads.
            item_name = new String[] {"我收藏的"};
        }else{
            setTitleContent(R.drawable.back_btn,0,
                    mContext.getResources().getString(R.string.my_collection));
        }
        
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        initTopItemData();
        initView();
        getMyCollectionData(false,modeCode);
        mListView.setOnItemClickListener(this);
    }
    
    /**
     * 初始化当前界面顶部标题栏目数据
     * item_name
     */
    private void initTopItemData() {
        // Clearing first keeps repeated calls from stacking duplicate tabs.
        if(mItemDatas.size() > 0){
            mItemDatas.clear();
        }
        for (int i = 0; i < item_name.length; i++) 
        {
            ShopDetailCategoryItem item = new ShopDetailCategoryItem();
            // The last tab gets id "5" and the others get their index, so the three default labels
            // get ids "0", "1" and "5". These ids are not read in this class; modeCode comes from
            // the tab position.
            if(i == item_name.length - 1){
                item.id = "5";
            }else{
                item.id = String.valueOf(i);
            }
            item.name = String.valueOf(item_name[i]);
            mItemDatas.add(item);
        }
        
        // initView passes this adapter to the strip, so this method has to run before initView or
        // the strip gets null.
        totalItemAdapter = new TotalOrderHorizatalScrollViewAdapter(mContext,mItemDatas);
    }
    /**
     * 获取顶部标题栏的控件
     */
    private void initView() {
        horizontalScrollView = (MyHorizontalScrollView)findViewById(R.id.my_collection_scrollView);
        collectionCatrgoryLayout = (LinearLayout)findViewById(R.id.my_collection_categoryLayout);
        horizontalScrollView.setOnItemClickListener(onItemClickListener);
        horizontalScrollView.initDatas(totalItemAdapter);
    }
    //默认选中条目
    private int modeCode = 1;
    /**
     * isfresh false replaces the chosen list and true appends the reply to it. action is sent to
     * the server and also picks which list and adapter the reply fills. With an empty uid,
     * checkIsLogin opens LoginActivity and no request is sent.
     */
    private void getMyCollectionData(final boolean isfresh,final int action) {
        String uid = Common.getUid(mContext);
        checkIsLogin(uid);
        if(TextUtils.isEmpty(uid)){
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("action", String.valueOf(action));
        // Both callbacks hide this dialog, whether the request fails or succeeds.
        showProgressDialog();
        getListData(isfresh, new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
                new XZToast(mContext, e.errorMsg);
            }

            @SuppressWarnings("rawtypes")
            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                
                // On failure the lists and adapters keep their previous contents.
                if(!success){
                    return;
                }
                
                Log.e("json_data", json.getString("data"));
                
                // The captured action, not the current modeCode, decides the target list. Each
                // branch ends by calling setAdapter, which switches mListView to that collection.
                if(action == 1){
                    // Example: with 10 goods shown, a non-refresh load clears them and shows only
                    // the reply, while a refresh load keeps the 10 and adds the new rows after
                    // them.
                    if(!isfresh && goodsLits != null && goodsLits.size() > 0){
                        goodsLits.clear();
                    }
                    List goods = JSONArray.parseArray(json.getString("data"),GoodsListEntity.class);
                    // A null parse result adds nothing, so after a clear the list is left empty.
                    if(goods != null)
                        goodsLits.addAll(goods);
                    updateGoodsListView();
                }else if(action == 2){
                    if(!isfresh && shopList != null && shopList.size() > 0){
                        shopList.clear();
                    }
                    List shops = JSONArray.parseArray(json.getString("data"), Shop.class);
                    if(shops != null)
                        shopList.addAll(shops);
                    updateShopListView();
                }else if(action == 3){
                    if(!isfresh && activityList != null && activityList.size() > 0){
                        activityList.clear();
                    }
                    List activities = JSONArray.parseArray(json.getString("data"),ActivityEntity.class);
                    if(activities != null)
                        activityList.addAll(activities);
                    updateActivityListView();
                }else if(action == 4){
                    if(!isfresh && supplyList != null && supplyList.size() > 0){
                        supplyList.clear();
                    }
                    // Supply and demand replies both parse as SupplyEntity but go to separate
                    // lists and adapters, so the two tabs never mix rows.
                    List supply = JSONArray.parseArray(json.getString("data"),SupplyEntity.class);
                    if(supply != null)
                        supplyList.addAll(supply);
                    updateSupplyListView();
                }else if(action == 5){
                    if(!isfresh && demandList != null && demandList.size() > 0){
                        demandList.clear();
                    }
                    List demand = JSONArray.parseArray(json.getString("data"),SupplyEntity.class);
                    if(demand != null)
                        demandList.addAll(demand);
                    updateDemandListView();
                }else if(action == 6){
                    if(!isfresh && movingList != null && movingList.size() > 0){
                        movingList.clear();
                    }
                    List moving = JSONArray.parseArray(json.getString("data"),CommunityMoving.class);
                    if(moving != null)
                        movingList.addAll(moving);
                    updateMovingListView();
                }
                
            }
        }, "https://api.example/index.php" + GlobalInterface.MY_COLLECTION_LIST,
                params);

    }
    
    /**
     * 点击跳转到选中的动态列表
     */
    protected void jupmToZhuanfaActivity(int type, int possition,
            CommunityMoving moving) {
        // type is the post's type. Case 1 opens the post detail using the id of the moving passed
        // in, while cases 2, 3 and 5 re-parse the row's other payload as an activity, goods or
        // supply entity and pass that entity's id. Any other type does nothing.
        switch (type) {
        case 1:
            Intent zhuanfaFleaGoodsIntent = new Intent();
            zhuanfaFleaGoodsIntent.setClass(mContext,
                    MovingDetailActivity.class);
            zhuanfaFleaGoodsIntent.putExtra("communityId", moving.id);
            mContext.startActivity(zhuanfaFleaGoodsIntent);
            break;
        case 2:
            Intent activity = new Intent();
            activity.setClass(mContext,ActivityFirstDetailActivity.class);
            ActivityEntity entity = JSONObject.parseObject(movingList.get(possition).other.toString(), ActivityEntity.class);
            activity.putExtra("activityId", entity.id);
            startActivity(activity);
            break;
        case 3:
            GoodsDetailEntity goodsentity = JSONObject.parseObject(movingList.get(possition).other.toString(), GoodsDetailEntity.class);
            // String.valueOf produces the same String-typed goodsId extra that a goods row tap
            // sends.
            String goodId = String.valueOf(goodsentity.id);
            Intent zhuanfaGoodIntent = new Intent();
            zhuanfaGoodIntent.putExtra("goodsId", goodId);
            zhuanfaGoodIntent.setClass(mContext, GoodsDetailActivity.class);
            startActivity(zhuanfaGoodIntent);
            break;
        case 5:
            Intent zhuanfaReleaseDemandIntent = new Intent();
            zhuanfaReleaseDemandIntent.setClass(mContext,
                    SupplyDetailActivity.class);
            SupplyEntity entity_supply = JSONObject.parseObject(movingList.get(possition).other.toString(), SupplyEntity.class);
            zhuanfaReleaseDemandIntent.putExtra("supplyId", entity_supply.id);
            // Sends the entry's type along with its id, as the supply and demand row taps do.
            zhuanfaReleaseDemandIntent.putExtra("type", entity_supply.type);
            startActivity(zhuanfaReleaseDemandIntent);
            break;
        default:
            break;
        }

    }
    
    
    /**
     * The first call creates the adapter over goodsLits and later calls only notify it. setAdapter
     * runs every time because all tabs share mListView, so coming back to goods from another tab
     * has to rebind this adapter.
     */
    private void updateGoodsListView(){
        if(goodsListAdapter != null){
            goodsListAdapter.notifyDataSetChanged();
        }else{
            goodsListAdapter = new GoodsListAdapter(mContext, goodsLits);
        }
        mListView.setAdapter(goodsListAdapter);
    }
    
    private void updateShopListView(){
        if(shopAdapter != null){
            shopAdapter.notifyDataSetChanged();
        }else{
            shopAdapter = new MyCollectionShopAdapter(mContext, shopList);
        }
        mListView.setAdapter(shopAdapter);
    }
    
    private void updateActivityListView(){
        if(activityAdapter != null){
            activityAdapter.notifyDataSetChanged();
        }else{
            activityAdapter = new ActivityAdapter(mContext,activityList);
        }
        mListView.setAdapter(activityAdapter);
    }
    
    private void updateSupplyListView(){
        if(supplyAdapter != null){
            supplyAdapter.notifyDataSetChanged();
        }else{
            supplyAdapter = new SupplyAdapter(mContext, supplyList);
        }
        mListView.setAdapter(supplyAdapter);
    }
    
    private void updateDemandListView(){
        if(demandAdapter != null){
            demandAdapter.notifyDataSetChanged();
        }else{
            // Supply and demand use the same adapter class but separate instances over separate
            // lists.
            demandAdapter = new SupplyAdapter(mContext, demandList);
        }
        mListView.setAdapter(demandAdapter);
    }
    
    private void updateMovingListView(){
        if(movingAdapter != null){
            movingAdapter.notifyDataSetChanged();
        }else{
            // The listener passed here routes post row button taps to onItemBtnClick below.
            movingAdapter = new CommunityActivityAdapter(mContext, movingList, listener, true);
        }
        mListView.setAdapter(movingAdapter);
    }
    

    
    /**
     * Maps the tapped tab to an action code, highlights the tab, animates the strip and then
     * reloads the list for that code.
     */
    MyHorizontalScrollView.OnItemClickListener onItemClickListener = new MyHorizontalScrollView.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // Position 2 maps to 6 and the others to position + 1. With the default tabs, 0 gives
            // 1 (goods), 1 gives 2 (shops) and 2 gives 6 (posts); this listener never produces
            // codes 3, 4 or 5.
            if(position == 2){
                modeCode = position + 4;
            }else{
                modeCode = position + 1;
            }
            
            LinearLayout bg_layout = (LinearLayout)view.findViewById(R.id.shop_bg_lv);
            TextView item_name_tv = (TextView)view.findViewById(R.id.item_name_tv);
            bg_layout.setBackgroundResource(R.drawable.artical_selected_bg);
            item_name_tv.setTextColor(Color.parseColor("#1e902b"));
            // Scrolls by tab width times position; for example, a 200px tab at position 2 scrolls
            // to x = 400.
            horizontalScrollView.scrollTo(view.getWidth() * (position), 0);
            
            //设置导航条的TranslateAnimation，反馈提示作用
            TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                view.getWidth(), 
                0, 
                horizontalScrollView.getY(), 
                horizontalScrollView.getY());   
                // The animation starts one tab width to the right and ends at 0, with the same Y
                // at both ends, so the strip only slides sideways. The overshoot interpolator
                // carries it a little past 0 before it settles, over duration milliseconds (1000).
                mTranslateAnimation.setInterpolator(new OvershootInterpolator());
                mTranslateAnimation.setDuration(duration);
                //将动画和滑动控件关联
                horizontalScrollView.startAnimation(mTranslateAnimation);
                
            final ShopDetailCategoryItem item = mItemDatas.get(position);
            
            // Every tab tap does a non-refresh load, so the chosen list is replaced rather than
            // appended to.
            getMyCollectionData(false,modeCode);
        }
    };
    /**
     * 点击切换item的时候动画的移动时间
     */
    private int duration = 1000;
    
    /**
     * Handles buttons inside post rows. Here position indexes movingList directly, without the
     * header offset that onItemClick subtracts.
     */
    private ListViewItemListener listener = new ListViewItemListener() {
        
        @Override
        public void onItemBtnLongClick(View v, int position) {
        }
        
        @Override
        public void onItemBtnClick(View v, int position) {
            switch (v.getId()) {
            case R.id.forward_layout:
                // The row's other payload is parsed as a CommunityMoving and passed on together
                // with the row's own type; only case 1 of jupmToZhuanfaActivity reads it.
                CommunityMoving communityDate = JSONObject.parseObject(movingList.get(position).other.toString(), CommunityMoving.class);
                int type = movingList.get(position).type;
                jupmToZhuanfaActivity(type, position, communityDate);
                 break;
            case R.id.header:
              //点击头像增加条件限制只有在登录情况下才可跳转到他人空间页
                String uid = Common.getUid(mContext);
                // Opens the other user's space only for a signed-in user; otherwise the login
                // screen opens instead.
                if(TextUtils.isEmpty(uid)){
                      Intent appIntent = new Intent();
                      appIntent.setClass(mContext, LoginActivity.class);
                      startActivity(appIntent);
                      return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, OtherUserInfoActivity.class);
                intent.putExtra("fuid", movingList.get(position).uid);
                intent.putExtra("user", movingList.get(position).user);
                startActivity(intent);
                break;
            case R.id.support_layout:
                // team is 1 from the support button and 2 from the oppose button.
                dynamicsVote(position,1);
                break;
            case R.id.oppose_layout:
                dynamicsVote(position,2);
                break;
            case R.id.red_layout:
                /**
                 * 点击红包布局弹出红包显示对话框
                 */
                createDialog(mContext,position);
                break;
            default:
                break;
            }
        }
    };
    
    public void jumpLogin() {
        Intent appIntent = new Intent();
        appIntent.setClass(mContext, LoginActivity.class);
        startActivity(appIntent);
    }
    
    /**
     * Sends uid, the post id and team. On success it writes the returned counts back into the list
     * entry for that post, marks it as voted and redraws the list. An empty uid opens login and
     * sends nothing.
     */
    private void dynamicsVote(int i,int team) {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            jumpLogin();
            return;
        }
        // The id is captured rather than the index, so the reply is matched by id even if
        // movingList was reloaded while the request was in flight.
        final String did = movingList.get(i).id;
        
        List<ParamsKey> params = new ArrayList<ParamsKey>();
        params.add(new ParamsKey(true,"uid",uid));
        params.add(new ParamsKey(true,"did",String.valueOf(did)));
        params.add(new ParamsKey(true,"team",String.valueOf(team)));
        
        getData(new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                
                if(!success){
                    return;
                }
                
                Log.e("vote", json.toString());
                JSONObject data = json.getJSONObject("data");
                // getIntValue yields 0 when the key is missing, so an absent count is stored as 0.
                int b = data.getIntValue("oppose");
                int s = data.getIntValue("support");
                for (int i = 0; i < movingList.size(); i++) {
                    // Only the first entry with a matching id is updated; the loop breaks right
                    // after the redraw.
                    if (movingList.get(i).id.equals(did)) {
                        movingList.get(i).ishavevote = 1;
                        movingList.get(i).vote.oppose = b;
                        movingList.get(i).vote.support = s;
                        updateMovingListView();
                        break;
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
                new XZToast(mContext, e.errorMsg);
            }

        }, "https://api.example/index.php" + GlobalInterface.DYNAMICSVOTE, FeatureFunction.spellParams(params));

    }
    /**
     * The currently open red-packet dialog; the close button dismisses it and clears this field.
     */
    private Dialog mPhoneDialog;

    /**
     * 弹出红包对话框，redPaperType 1:代表的是现金 2:代表的是商品
     */
    protected void createDialog(Context mContext,int  position) {
        // This post's redPaperType and isEnd choose which parts of the dialog are shown and
        // whether the buttons respond to taps.
        final CommunityMoving moving = movingList.get(position);
        mPhoneDialog = new Dialog(mContext, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater
                .inflate(R.layout.red_paper_dialog, null);
        mPhoneDialog.setContentView(view);

        // The center panel's height is set to the screen height minus 200dp in pixels. For
        // example, a 1920px screen at density 3 gives 1920 - 600 = 1320px.
        mPhoneDialog.show();
        //设置红包对话框的高度
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenHeight(mContext) - FeatureFunction.dip2px(mContext, 200));
        LinearLayout red_paper_center = (LinearLayout) view
                .findViewById(R.id.red_paper_center);
        red_paper_center.setLayoutParams(dialogParams);

        mMoreBtn = (LinearLayout)view.findViewById(R.id.more_btn_layout);
        final TextView grabBtn = (TextView)view.findViewById(R.id.grab_btn);
        TextView redTypeTv = (TextView)view.findViewById(R.id.red_paper_type);
        // redPaperType 1 shows the cash label; any other value shows the goods label and reveals
        // the goods layout.
        if(moving.redPaperType == 1){
            redTypeTv.setText("现金");
        }else{
            redTypeTv.setText("商品");
            view.findViewById(R.id.goods_red_paper_layout).setVisibility(View.VISIBLE);
        }

        // For an ended packet the more button is hidden and the grab button only shows the
        // sold-out text. No click listeners are attached in this case.
        if(moving.isEnd){
            mMoreBtn.setVisibility(View.GONE);
            grabBtn.setText("已抢完");
        }else{
            grabBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("抢","抢");
                    showProgressDialog("抢红包中...");
                    // The Handler is created on the UI thread, so the Runnable runs there after a
                    // 1000 ms delay. It hides the progress dialog and the grab button, then
                    // reveals the result views.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            grabBtn.setVisibility(View.GONE);
                            // A redPaperType other than 1 or 2 reveals only the list of users who
                            // grabbed it.
                            if(moving.redPaperType == 1){
                                view.findViewById(R.id.money_red_paper).setVisibility(View.VISIBLE);

                            }else if(moving.redPaperType == 2){
                                view.findViewById(R.id.goods_red_paper).setVisibility(View.VISIBLE);
                            }
                            view.findViewById(R.id.grab_user_layout).setVisibility(View.VISIBLE);
                        }
                    }, 1*1000);
                }
            });

            mMoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // mPopWindows is built at the end of createDialog, so it is in place before
                    // the user can tap this button.
                    mPopWindows.showGroupPopView(mPopList, 5, R.drawable.search_edit_bg,
                            R.color.application_black,0);
                }
            });
        }
        ListView listView = (ListView)view.findViewById(R.id.grab_list);
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        // setOverScrollMode was added in API level 9, so it is guarded by this version check.
        if (Build.VERSION.SDK_INT >= 9) {
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
        listView.setAdapter(new GrabUserAdapter(mContext));
        ImageView closeRedPaperBtn = (ImageView)view.findViewById(R.id.close_btn);
        closeRedPaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check and reset mean the dialog is dismissed only once, even if the
                // close button is tapped again.
                if (mPhoneDialog != null) {
                    mPhoneDialog.dismiss();
                    mPhoneDialog = null;
                }
            }
        });


        TextView originPriceTv = (TextView)view.findViewById(R.id.goods_price);
        originPriceTv.setText("销售价：￥25");
        originPriceTv.getPaint().setAntiAlias(true);//抗锯齿
        // setFlags replaces every paint flag, which would undo the setAntiAlias call above.
        // ANTI_ALIAS_FLAG is therefore included again next to the strike-through.
        originPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG );
        // This has to run after mMoreBtn is assigned above, because PopWindows takes mMoreBtn as
        // its anchor. Rebuilding it for each dialog keeps the anchor on the current dialog's
        // button.
        initRedPaperMoreData();
    }

    private void initRedPaperMoreData() {
        // Clearing keeps menu entries from piling up when several dialogs are opened one after
        // another.
        if(mPopList != null && mPopList.size() > 0){
            mPopList.clear();
        }
        mPopList.add(new PopItem(1, "转发", null));
        mPopList.add(new PopItem(2, "推荐给朋友", null));
        mPopList.add(new PopItem(3, "分享", null));
        mPopList.add(new PopItem(4, "取消", null));

        mPopWindows = new PopWindows(mContext, mPopList, mMoreBtn,
                new PopWindows.PopWindowsInterface() {

                    @Override
                    public void onItemClick(int postion, View v) {
                        switch (postion) {
                            case 1://转发
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
    
    /**
     * Returning here only leaves this method. getMyCollectionData checks the uid again and sends
     * no request when it is empty.
     */
    private void checkIsLogin(String uid){
        if(TextUtils.isEmpty(uid)){
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
    }
    
    /**
     * super.onClick runs first; the left title button then closes this screen.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.leftlayout:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Pull-to-refresh reloads whichever tab modeCode currently selects.
     */
    @Override
    protected void onRefreshStateChanged(int len, PullToRefreshBase refreshView) {
        pullRrefresh(len,modeCode);
    }
    
    private void pullRrefresh(int len,int mode){
        // len 1 replaces the list and len 2 appends to it; any other value is ignored.
        if (len == 1) {
            getMyCollectionData(false,mode);
        } else if (len == 2) {
            getMyCollectionData(true,mode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         * 此处的position它是从headview开始算的，所以减去一位
         */
        position = position - 1;
        // modeCode selects the list to read and matches the action of the last tab request.
        // Example: with the header counted, the first data row arrives as 1 and reads index 0.
        if(modeCode == 1){
            GoodsListEntity entity = goodsLits.get(position);
            // In picking mode the tapped goods entry goes back to the caller under goods_entity
            // and the screen closes; otherwise the goods detail screen opens.
            if(mActivityType == 1){
                Intent intent = new Intent();
                intent.putExtra("goods_entity", entity);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else{
                String goodId = entity.id;
                Intent goodsIntent = new Intent();
                goodsIntent.putExtra("goodsId", goodId);
                goodsIntent.setClass(mContext, GoodsDetailActivity.class);
                mContext.startActivity(goodsIntent);
            }
        }else if(modeCode == 2){
            Intent intent = new Intent();
            // Passes the whole Shop along with its follow flag.
            intent.putExtra("shop",shopList.get(position));
            intent.putExtra("isfollow",shopList.get(position).is_follow);
            intent.setClass(mContext, ShopDetailActivity.class);
            startActivity(intent);
        }else if(modeCode == 3){
            
            Intent intent = new Intent();
            intent.setClass(mContext,ActivityFirstDetailActivity.class);
            intent.putExtra("activityId", activityList.get(position).id);
            startActivity(intent);
        }else if(modeCode == 4){
            Intent intent = new Intent();
            intent.setClass(mContext,SupplyDetailActivity.class);
            intent.putExtra("supplyId", supplyList.get(position).id);
            intent.putExtra("type", supplyList.get(position).type);
            startActivity(intent);
        }else if(modeCode == 5){
            Intent intent = new Intent();
            intent.setClass(mContext,SupplyDetailActivity.class);
            intent.putExtra("supplyId", demandList.get(position).id);
            intent.putExtra("type", demandList.get(position).type);
            startActivity(intent);
        }else if(modeCode == 6){
            Intent intent = new Intent();
            intent.setClass(mContext,MovingDetailActivity.class);
            intent.putExtra("communityId", movingList.get(position).id);
            mContext.startActivity(intent);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(refreshBrocastReceiver != null){
            // Pairs with the registration in onCreate.
            unregisterReceiver(refreshBrocastReceiver);
        }
    }
    
    /**
     * On REFRESH_COLLECTION this reloads the current tab with isfresh false, which replaces its
     * list with fresh server data.
     */
    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(REFRESH_COLLECTION.equals(intent.getAction())){
				getMyCollectionData(false, modeCode);
			}
		}
	};
}
