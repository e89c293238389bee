/*
 * Shows one shop's purchase page: a header, a horizontal strip of top categories, a left column of
 * subcategories and a goods list for the selected pair. On first load, requests run in a chain.
 * The shop detail comes first, then the category tree, the service staff list and the server-side
 * cart summary. Each step is started by a Handler message once the previous response arrives. In
 * normal cart mode (currentType 0), added goods are posted to the server cart. In the two merge
 * modes (1 and 2), goods are kept in the in-memory mergeCarMap instead, and its checked total is
 * shown at the bottom and handed to the merge checkout screen. A broadcast receiver registered in
 * onCreate lets other screens push count changes, deletions and merge resets back into this shared
 * state.
 */
package com.ixdelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.PurchaseShopDetailHorizontalAdapter;
import com.ixdelix.adapter.PurchaseShopDetailLeftListAdapter;
import com.ixdelix.adapter.PurchaseShopDetailRightAdapter;
import com.ixdelix.entity.PuechaseShopDetailFareInfo;
import com.ixdelix.entity.PurchaseShopDetailCarCountEntity;
import com.ixdelix.entity.PurchaseShopDetailGoodsListEntity;
import com.ixdelix.entity.PurchaseShopDetailPromotionInfo;
import com.ixdelix.entity.PurchaseShopDetailSencondEntity;
import com.ixdelix.entity.PurchaseShopDetaillEntity;
import com.ixdelix.entity.PurchaseShopHorizontalCategoryItem;
import com.ixdelix.entity.Shop;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.listener.PurchaseAddShopCarListener;
import com.ixdelix.widget.DialogManager;
import com.ixdelix.widget.ListViewForScrollView;
import com.ixdelix.widget.MyHorizontalScrollView;
import com.ixdelix.widget.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uses members declared in BaseListActivity rather than here: mContext, mListView, mContainerView,
 * TAG, getData, getListData and the progress dialog and keyboard helpers.
 */
public class PurchaseShopDetailOldActivity extends BaseListActivity {

    private XZImageLoader mImageLoader;

    private ScrollView  leftScrollView;

    private ListViewForScrollView leftListView;

    private LinearLayout shopMainLayout;

    private MyHorizontalScrollView horizontalScrollView;

    private View verticalLine;

    private ImageView shopLoadImageView;

    private RoundImageView mShopLogo;

    private TextView mShopName,purchaseGoodsPriceTv;

    private TextView shopActivityDesTv,shopMergeNumTv;

    /***电话**/
    private TextView shopCallNumTv, chatTv, bottomRightTv;

    private PurchaseShopDetailHorizontalAdapter horizontalScrollViewAdapter;

    private PurchaseShopDetailLeftListAdapter leftAdapter;
    /**商品列表adapter**/
     private PurchaseShopDetailRightAdapter  goodsListAdapter;

    /**
     * Applies updates sent by other screens to this activity's state. Each action only touches the
     * part of the screen it concerns: the cart summary, the goods list, one merge entry, deleted
     * merge entries, or a full merge reset.
     */
    BroadcastReceiver refreshBrocastReceiver =new  BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action=intent.getAction();
            // The server cart summary is fetched only in normal cart mode, because in merge modes
            // the bottom line is computed locally from mergeCarMap.
            if(ACTION_REFRESH_SHOP_CAR_COUNT.equals(action)) {
                //刷新购物车底部布局
                if(currentType==0) {
                    Common.sendMsg(mHandler, GET_BOTTOM_SHOP_CAR_DATA,null);
                }
            }else if(ACTION_REFRESH_SHOP_GOODS_LIST.equals(action)) {//刷新购物车商品列表
                //先更新分类的列表
                updateVerticalCategoryListView(horizontalSelectedPosition,verticalSelectedPosition,false, true);
            }else if(ACTION_REFRESH_GOODS_CAR_COUNT.equals(action)) {
                // Only goods already present in mergeCarMap are updated; an unknown id changes
                // nothing, but the bottom total is still recomputed from the map.
                String goodsId=intent.getStringExtra("goodsid");
                String count=intent.getStringExtra("count");
                boolean isCheck=intent.getBooleanExtra("isCheck", false);
                PurchaseShopDetailGoodsListEntity carGoods=mergeCarMap.get(goodsId);
                if(carGoods !=null) {
                    carGoods.currentCount=count;
                    carGoods.isCheck=isCheck;
                }
                //刷新底部金额
                refreshMergeBottomData();
            }else if(ACTION_REFRESH_DELETE_GOODS.equals(action)) {
                // Removes each listed id from mergeCarMap; ids not in the map are ignored, and a
                // null or empty list leaves the map and bottom text untouched.
                ArrayList<String> delectIdList=(ArrayList<String>) intent.getSerializableExtra("delectIdList");
                if(delectIdList!=null &&delectIdList.size() >0) {
                    for(int i=0;i<delectIdList.size();i++) {
                        mergeCarMap.remove(delectIdList.get(i));
                        refreshMergeBottomData();
                    }
                }
            }else if(ACTION_REFRESH_MERGE_CAR.equals(action)) {
                // The reset acts only in merge modes. The map is cleared and the shop detail
                // re-fetched only when it holds entries; the mode then drops back to 1 (start a
                // merge) with no group id. The later detail response can set currentType again
                // from the shop's type.
                if(currentType==1 || currentType==2) {
                    if(mergeCarMap !=null &&mergeCarMap.size() >0) {
                        mergeCarMap.clear();
                        //刷新底部金额
                        refreshMergeBottomData();
                        //重新获取店铺详情
                        getShopDetailData(false);
                    }
                    currentType=1;
                    pindanid="";
                }
            }
        }
    };

    /**
     * Only onNumberChanged does anything. When the user taps an editable quantity field in a goods
     * row, it opens the add/decrease dialog and writes the chosen value back into the goods
     * adapter.
     */
    GoodNumChangedListener goodsNumChangedListener =new GoodNumChangedListener() {

        @Override
        public void onGroupChildNumChanged(View view, String text,
                                           int groupPosition, int childPosition, int count,
                                           boolean isEditable) {

        }

        @Override
        public void onNumberChanged(final View view, final String text,
                                    final int maxNumber,final int position, boolean isEditable) {
            // Only the quantity field of a goods row reacts; other views, and rows marked not
            // editable, are ignored.
            if(view.getId()== R.id.goods_numEdt&&isEditable){
                DialogManager.showAddOrDiscreaseNumAlertDialog((Activity)mContext, mContext, view, text, maxNumber,
                        new DialogManager.changeNumberListener() {

                            @Override
                            public void numberChanged(String newText) {
                                hideKeyboard();
                                DialogManager.dismiss();
                                // Stores the new text in the adapter's per-row data at this
                                // position, then refreshes through the reuse path (replace false),
                                // so the adapter and its row state survive.
                                goodsListAdapter.setmData(position, newText);
                                updataGoodsListView(false);
                            }

                            @Override
                            public void cancleDialog() {
                                hideKeyboard();
                                DialogManager.dismiss();
                            }												});
            }
        }

    };

    /**分类列表**/
    private List<PurchaseShopHorizontalCategoryItem> horizontalCatrgoryLists = new ArrayList<PurchaseShopHorizontalCategoryItem>();

    /**
     * Holds the subcategories of the selected top category. The left adapter is built on this same
     * list instance, so clearing and refilling it in place lets notifyDataSetChanged show the new
     * contents.
     */
    private ArrayList<PurchaseShopDetailSencondEntity> verticalCategoryList = new ArrayList<PurchaseShopDetailSencondEntity>();

    /**商品信息**/
    private ArrayList<PurchaseShopDetailGoodsListEntity> goodsList =  new ArrayList<PurchaseShopDetailGoodsListEntity>();

    /**
     * Read from the launching intent in setupViews and sent as "id" with every shop request.
     */
    private String shopId;

    /**
     * Replaced by each shop detail response and stays null until the first one parses. setOkBtn
     * (for modes 1 and 2), the click handlers and the more dialog read it.
     */
    private PurchaseShopDetaillEntity mShopDetail;

    /**
     * Appended to by each service staff response; the chat button needs at least one entry and
     * chats with the first.
     */
    private List<User> serverList = new ArrayList<User>();

    /**
     * Index into horizontalCatrgoryLists of the selected top category; reset requests and
     * pull-to-refresh use it to rebuild the goods request.
     */
    private int horizontalSelectedPosition;

    /**
     * Index into verticalCategoryList of the selected subcategory; it is set back to 0 whenever a
     * new top category is tapped.
     */
    private int verticalSelectedPosition;

    /**
     * Broadcast action that clears the merge selection; handled by refreshBrocastReceiver only
     * while in a merge mode.
     */
    public static final String ACTION_REFRESH_MERGE_CAR="com.lovelife.intent.action.ACTION_REFRESH_MERGE_CAR";

    /**刷新底部购物车金额的Action*/
    public static final String ACTION_REFRESH_SHOP_CAR_COUNT="com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_COUNT";
    /**刷新购物列表*/
    public static final String ACTION_REFRESH_SHOP_GOODS_LIST="com.lovelife.intent.action.ACTION_REFRESH_SHOP_GOODS_LIST";
    /**刷新商品加入购物车后数量及合并购物车的商品数量和价格*/
    public static final String ACTION_REFRESH_GOODS_CAR_COUNT="com.lovelife.intent.action.ACTION_REFRESH_GOODS_CAR_COUNT";
    /**通过滑动删除商品后刷新数量和价格*/
    public static final String ACTION_REFRESH_DELETE_GOODS="com.lovelife.intent.action.ACTION_REFRESH_DELETE_GOODS";


    /***当前选中的购物车状态**/
    private int currentType=0;

    /**合购车合并数据**/
    @SuppressWarnings("unchecked")
    private HashMap<String, PurchaseShopDetailGoodsListEntity> mergeCarMap = new HashMap<String, PurchaseShopDetailGoodsListEntity>();

    /**获取底部购物车**/
    private static final int GET_BOTTOM_SHOP_CAR_DATA=91;
    /**刷新商品列表**/
    private static final int REFRESH_GOODS_LIST=94;

    /**
     * Length in milliseconds of the overshoot slide played on the left column when a subcategory
     * is tapped.
     */
    private int duration = 1000;

    /**团的id**/
    private String pindanid;

    /**合并购车中商品的价格**/
    public double pindanGoodsPrice=0;

    /**获取商品分类列表**/
    private static final int GET_SHOP_CATEGORY_DATA_LIST=90;
    /**获取服务的人的列表**/
    private  static final int GET_SHOP_SERVER_LIST=92;

    /**
     * Inflates the layout, then registers the refresh receiver so that broadcasts from other
     * screens reach this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.purchase_shop_detail);
        //注册广播
        registerRefreshBrocast();

    }

    /**
     * Listens for all five refresh actions declared above. On API 33 and later the receiver is
     * registered as not exported, so only broadcasts from this app are delivered; older versions
     * have no such flag and use the two-argument overload.
     */
    private void registerRefreshBrocast() {
        IntentFilter filter=new IntentFilter();
        filter.addAction(ACTION_REFRESH_SHOP_CAR_COUNT);
        filter.addAction(ACTION_REFRESH_SHOP_GOODS_LIST);
        filter.addAction(ACTION_REFRESH_GOODS_CAR_COUNT);
        filter.addAction(ACTION_REFRESH_DELETE_GOODS);
        filter.addAction(ACTION_REFRESH_MERGE_CAR);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(refreshBrocastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            mContext.registerReceiver(refreshBrocastReceiver, filter);
        }
    }

    /**
     * Binds the title bar and main views before any request, because the response callbacks write
     * into those views.
     */
    @Override
    public void setupViews() {
        super.setupViews();

        mImageLoader=new XZImageLoader(mContext);

        // With no shopId, the views are bound but no request is sent, so the screen stays without
        // shop data.
        shopId=getIntent().getStringExtra("shopId");

        initTitle();
        //主界面
        initMainView();

        if(TextUtils.isEmpty(shopId)) {
            return;
        }
        //请求店铺详情
        getShopDetailData(true);

    }


    /**
     * Loads the shop header. With isInit true, the progress dialog opened here stays up while the
     * category request runs; the goods list response, or the no-category branch of
     * updateVerticalCategoryListView, closes it later. With isInit false, only the header is
     * refreshed and the dialog is closed as soon as the detail arrives.
     */
    private void getShopDetailData(final boolean isInit) {
        // Every request method in this class starts with the same check: without a stored uid, it
        // opens the login screen and sends nothing.
        String uid= Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)) {
            Intent intent=new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> params=new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", shopId);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isOk, JSONObject data) {
                if(!isOk) {
                    return;
                }
                // Logs the raw data field before fastjson maps it onto the shop detail entity.
                String json = data.getString("data");
                Log.i(TAG, json);
                PurchaseShopDetaillEntity entity = JSONObject.parseObject(data.getString("data"), PurchaseShopDetaillEntity.class);
                mShopDetail=entity;
                // The main layout is shown only when the data parsed into an entity; otherwise it
                // is hidden, but initShopDetailView is still called and ignores null.
                if(mShopDetail !=null) {

                    shopMainLayout.setVisibility(View.VISIBLE);
                }else {
                    shopMainLayout.setVisibility(View.GONE);
                }
                initShopDetailView(mShopDetail);
                // Only the initial load continues the chain, by posting the category request
                // through mHandler.
                if(isInit) {
                    Common.sendMsg(mHandler,  GET_SHOP_CATEGORY_DATA_LIST,null);
                }else {
                    hideProgressDialog();
                }
            }
        }, "https://www.app.example/index.php"+GlobalInterface.PURCHASE_SHOP_DETAIL, params);
    }

    /**
     * 初始化界面
     */
    private void initMainView() {

        // Finds the main views and routes their clicks to this activity's onClick; the merge count
        // label opens the join-merge screen from there.
        shopMergeNumTv=(TextView) findViewById(R.id.shop_merger_numTv);
        shopMergeNumTv.setOnClickListener(this);

        shopCallNumTv = (TextView) findViewById(R.id.call_tv);

        shopMainLayout=(LinearLayout) findViewById(R.id.purchase_shop_detail_main_layout);
        //店铺图片
        shopLoadImageView=(ImageView) findViewById(R.id.shop_image);
        //横向ScrollView
        horizontalScrollView=(MyHorizontalScrollView) findViewById(R.id.shop_detail_scrollView);
        //横线
        verticalLine=findViewById(R.id.vertical_line);

        //左侧listView的上级目录的布局
        leftScrollView=(ScrollView) findViewById(R.id.left_scrollView);
        //左侧的listView
        leftListView=(ListViewForScrollView) findViewById(R.id.purchase_shop_detail_left_menu);
        // A cache color hint of 0 keeps scrolling from painting a solid background behind the left
        // list, and a null divider removes the line between subcategories.
        leftListView.setCacheColorHint(0);
        leftListView.setDivider(null);

        chatTv=(TextView) findViewById(R.id.chat_tv);
        purchaseGoodsPriceTv=(TextView) findViewById(R.id.purchase_shop_detail_priceTv);
        bottomRightTv=(TextView) findViewById(R.id.bottom_right_tv);

        shopCallNumTv.setOnClickListener(this);
        chatTv.setOnClickListener(this);
        bottomRightTv.setOnClickListener(this);
        findViewById(R.id.purchase_shop_car_layout).setOnClickListener(this);

        // Taps on the horizontal strip go to onItemClickListener, which switches the top category.
        horizontalScrollView.setOnItemClickListener(onItemClickListener);
    }
    //横向ScrollView的点击事件
    MyHorizontalScrollView.OnItemClickListener onItemClickListener=new MyHorizontalScrollView.OnItemClickListener() {

        // Switches to the tapped top category and resets the subcategory to the first entry. It
        // highlights the tapped item, scrolls the strip and rebuilds the left column with a new
        // adapter (notify false). Passing false for showProgrss makes the goods request open its
        // own progress dialog.
        @Override
        public void onClick(View view, int pos) {
            horizontalSelectedPosition=pos;
            verticalSelectedPosition=0;
            LinearLayout mLinearLayout=(LinearLayout) view.findViewById(R.id.shop_bg_lv);
            TextView item_tv=(TextView) view.findViewById(R.id.item_name_tv);
            mLinearLayout.setBackgroundResource(R.drawable.artical_selected_bg);
            item_tv.setTextColor(Color.parseColor("#1e902b"));
            // Assumes items of equal width: for example, position 3 with items 120 px wide scrolls
            // the strip to x = 360.
            horizontalScrollView.scrollTo(view.getWidth() * pos, 0);
            updateVerticalCategoryListView(pos, 0,false,false);
        }
    };

    /**
     * 初始化标题栏
     */
    private void initTitle() {

        // Binds the title bar. The back and more buttons and the header area all route their
        // clicks to onClick.
        findViewById(R.id.left_layout).setOnClickListener(this);
        findViewById(R.id.add_btn).setOnClickListener(this);
        mShopLogo=(RoundImageView) findViewById(R.id.purchase_shop_logo);
        mShopName=(TextView) findViewById(R.id.purchase_shop_name);
        shopActivityDesTv=(TextView) findViewById(R.id.shop_activity_des_tv);

        findViewById(R.id.shop_detail_top_layout).setOnClickListener(this);
    }

    /**
     * 初始化店铺信息界面
     */
    private void initShopDetailView(PurchaseShopDetaillEntity shopDetail) {

        // Shop type 0 selects normal cart mode and type 1 selects start-merge mode; any other type
        // leaves currentType as it was before setOkBtn relabels the bottom bar.
        if(shopDetail !=null) {
            if(shopDetail.type==0) {
                currentType=0;
            }else if(shopDetail.type==1) {
                currentType=1;
            }
            setOkBtn(currentType);
            // Falls back to a bundled icon when the shop has no logo URL.
            if(!TextUtils.isEmpty(shopDetail.logo)) {
                mImageLoader.loadImage(mContext, mShopLogo, shopDetail.logo);
            }else {
                mShopLogo.setImageResource(R.drawable.login_icon);
            }
            mShopName.setText(shopDetail.name);

            // Without a large banner URL, a bundled background is set instead. It goes into the
            // background slot, not the image slot used when a URL exists.
            if(!TextUtils.isEmpty(shopDetail.logoadlarge)) {
                mImageLoader.loadImage(mContext, shopLoadImageView, shopDetail.logoadlarge);
            }else {
                shopLoadImageView.setBackgroundResource(R.drawable.shop_bg);
            }
            // An empty description leaves whatever text the view already showed.
            if(!TextUtils.isEmpty(shopDetail.typetext)) {
                shopActivityDesTv.setText(shopDetail.typetext);
            }
        }

    }

    /**
     * Sets up the bottom bar for a mode. Mode 0 hides the merge count label and shows the settle
     * label. Modes 1 and 2 show the shop's pindantext when it is non-empty and label the button
     * "start" or "join". Other values change nothing. Modes 1 and 2 read mShopDetail, so the
     * detail must have loaded first.
     */
    private void setOkBtn(int currentType) {
        if(currentType==0) {
            shopMergeNumTv.setVisibility(View.GONE);
            bottomRightTv.setText(R.string.purchase_shop_detail_selement);
        }else if(currentType==1) {//发起合并
            if(!TextUtils.isEmpty(mShopDetail.pindantext)) {
                shopMergeNumTv.setVisibility(View.VISIBLE);
                shopMergeNumTv.setText(mShopDetail.pindantext);
            }else {
                shopMergeNumTv.setVisibility(View.GONE);
            }
            bottomRightTv.setText(R.string.purchase_start_merge);
        }else if(currentType==2) {//参与合并
            if(!TextUtils.isEmpty(mShopDetail.pindantext)) {
                shopMergeNumTv.setVisibility(View.VISIBLE);
                shopMergeNumTv.setText(mShopDetail.pindantext);
            }else {
                shopMergeNumTv.setVisibility(View.GONE);
            }
            bottomRightTv.setText(R.string.purchase_join_merge);
        }
    }

    /**
     * Runs the steps of the loading chain in order: the category list, then the staff list, then
     * the cart summary. Each response posts the code for the next step here instead of calling it
     * directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                /**获取商品分类信息**/
                case GET_SHOP_CATEGORY_DATA_LIST:
                    getShopCategoryDataList();
                    break;
                case GET_BOTTOM_SHOP_CAR_DATA:
                    // The server cart summary is requested only in normal cart mode, so merge
                    // modes keep the locally computed total on the bottom bar.
                    if(currentType==0) {
                        getBottomShopCartData();
                    }
                    break;
                case GET_SHOP_SERVER_LIST:
                        getShopServerList();
                    break;

                default:
                    break;
            }
        }
    };
    /**获取商品的分类列表**/
    private void getShopCategoryDataList() {

        // Fetches the two-level category tree. On success it rebuilds the horizontal strip,
        // selects the first top category and subcategory, loads their goods and then starts the
        // staff list request.
        String uid= Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)) {
            Intent intent=new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> params=new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", shopId);

        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isOk, JSONObject data) {
                if(!isOk) {
                    return;
                }
                String json = data.getString("data");
                Log.i(TAG, json);
                // Fills the existing list instead of replacing it: it is cleared, then the parsed
                // items are added. A null parse leaves it empty.
                List<PurchaseShopHorizontalCategoryItem> categoryList= JSONArray.parseArray(data.getString("data"), PurchaseShopHorizontalCategoryItem.class);
                if(horizontalCatrgoryLists != null&&horizontalCatrgoryLists.size()> 0){
                    horizontalCatrgoryLists.clear();
                }
                if(categoryList != null){
                    horizontalCatrgoryLists.addAll(categoryList);
                }

                // Passing true for showProgrss makes the goods request silent, because the dialog
                // opened by getShopDetailData is still showing; the goods response then closes it.
                updateHorizontalScrollView();
                updateVerticalCategoryListView(0,0,true,false);
                Common.sendMsg(mHandler, GET_SHOP_SERVER_LIST,null);
            }
        },"https://www.app.example/index.php"+GlobalInterface.PURCHASE_SHOP_CATEGORY_LIST, params);


    }

    /**
     * 初始化横针listView布局
     */
    private void updateHorizontalScrollView() {

        // A new adapter is built on every call, so the strip always reflects the current
        // horizontalCatrgoryLists.
        horizontalScrollViewAdapter = new  PurchaseShopDetailHorizontalAdapter(mContext,horizontalCatrgoryLists);
        horizontalScrollView.initDatas(horizontalScrollViewAdapter);
    }

    /**
     * 更新竖向ListView列表的数据
     */
    private void updateVerticalCategoryListView(int horSelectedPosition,int verSelectedPosition, boolean showProgrss, boolean notifyDataSetChanged){
        // Refills the left column from the chosen top category and loads matching goods.
        // showProgrss is passed on as the goods request's isSilent flag, so true means no new
        // dialog. notifyDataSetChanged true reuses leftAdapter, which must already exist; false
        // builds a new one. The goods request always gets true as its last argument, which makes
        // its response build a fresh goods adapter.
        if(verticalCategoryList !=null &&verticalCategoryList.size() > 0){
            verticalCategoryList.clear();
        }
        // horSelectedPosition must be a valid index whenever the top list is non-empty; a category
        // with a null child list leaves the left column empty.
        if(horizontalCatrgoryLists.size() >0 &&horizontalCatrgoryLists.get(horSelectedPosition).getList() !=null) {

            verticalCategoryList.addAll(horizontalCatrgoryLists.get(horSelectedPosition).getList());
        }
        if(!notifyDataSetChanged) {
            leftAdapter=new PurchaseShopDetailLeftListAdapter(this, verticalCategoryList, 0, mVerticalItemListener);
            leftListView.setAdapter(leftAdapter);
        }else {
            leftAdapter.notifyDataSetChanged();
        }
        // With no subcategories, the left column and its divider line are hidden, so the goods
        // list takes the space.
        if(verticalCategoryList.size() <= 0) {
            leftScrollView.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        }else {
            leftScrollView.setVisibility(View.VISIBLE);
            verticalLine.setVisibility(View.VISIBLE);
        }


        // There are three cases. With subcategories, both ids are sent. With none, the top id is
        // sent with an empty subcategory id. With no categories at all, the goods are cleared and
        // an empty adapter is shown.
        if(horizontalCatrgoryLists.size() >0) {
            if(verticalCategoryList.size() >0) {
                // The request is skipped when either the top or the subcategory id is empty.
                if(!TextUtils.isEmpty(horizontalCatrgoryLists.get(horSelectedPosition).id)
                        &&!TextUtils.isEmpty(verticalCategoryList.get(verSelectedPosition).id)) {
                    getGoodsListByCategoryId(horizontalCatrgoryLists.get(horSelectedPosition).id,
                            verticalCategoryList.get(verSelectedPosition).id,false, showProgrss, true);
                }
            }else {
                getGoodsListByCategoryId(horizontalCatrgoryLists.get(horSelectedPosition).id,"",false, showProgrss, true);
            }
        }else {
            // No request will follow in this branch, so the dialog is closed here.
            hideProgressDialog();
            if(goodsList !=null && goodsList.size() >0) {
                goodsList.clear();
            }
            updataGoodsListView(true);
        }
    }

    /**
     * 初始化商品信息列表
     */
    private void updataGoodsListView(boolean replace) {
        // With replace true, a new adapter is always built. With replace false, the existing one
        // is kept and its per-row state is padded to match goodsList. For example, 10 rows growing
        // to 20 after a load-more adds 10 empty maps and circle entries 10 to 19 set to 0. A
        // shorter list is not trimmed.
        if(replace) {

            // The adapter receives currentType when it is built, so a mode change reaches the rows
            // only when the adapter is replaced.
            goodsListAdapter = new PurchaseShopDetailRightAdapter(mContext, goodsList, purchaseAddShopCarListener, goodsNumChangedListener,mListViewItemListener,currentType);
            mListView.setAdapter(goodsListAdapter);
        }else {
            if(goodsListAdapter == null){
                goodsListAdapter = new PurchaseShopDetailRightAdapter(mContext, goodsList, purchaseAddShopCarListener, goodsNumChangedListener,mListViewItemListener,currentType);
                mListView.setAdapter(goodsListAdapter);

            }else{
                List<Map<String, String>> list = goodsListAdapter.getmData();
                Map<Integer, Integer> hash = goodsListAdapter.getCircleMap();
                if(goodsList.size() > list.size()){
                    for(int i = list.size();i < goodsList.size();i++){
                        list.add(new HashMap<String, String>());
                        hash.put(i, 0);
                    }
                    goodsListAdapter.setmNewData(list);
                    goodsListAdapter.setCircleMap(hash);
                }
                goodsListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**ListView item的点击事件**/
    ListViewItemListener mListViewItemListener=new ListViewItemListener() {

        @Override
        public void onItemBtnLongClick(View item, int position) {

        }

        // Opens the promotion explanation dialog for a row whose promotion mark was tapped.
        // Promotion times are in seconds and are multiplied by 1000 for the millisecond checks and
        // labels; for example, startime 100 becomes 100000. A row without a promotion does
        // nothing.
        @Override
        public void onItemBtnClick(View item, int position) {
            if (item.getId() == R.id.promotion_mark) {
                PurchaseShopDetailPromotionInfo promotion=goodsList.get(position).promotion;
                if(promotion !=null) {
                    long starttime = promotion.startime*(long)1000;
                    long endtime = promotion.endtime;
                    String timeText="";
                    String startTimeText="";
                    timeText=FeatureFunction.getYearTime(promotion.endtime*1000L);
                    startTimeText=FeatureFunction.getYearTime(promotion.startime*1000L);
                    // Compares the value FeatureFunction returns for the current time string with
                    // the start in milliseconds. A started promotion with endtime 0 shows its
                    // start text; one with an end shows the end text with the flag true. A
                    // promotion that has not started shows its start text.
                    if(FeatureFunction.getBirthdayTimeStamp(FeatureFunction.getCurrentYearTimeString()) >= starttime) {
                        if(promotion.endtime == 0) {
                            DialogManager.showPurchaseDetailAlertDialog(PurchaseShopDetailOldActivity.this,mContext, item, "促销说明",promotion.
                                    buy_num, String.valueOf(promotion.discount), promotion.sales_intro, String.valueOf(promotion.impos_num), promotion.beleft_num, startTimeText, false,promotion.type);
                        }else {
                            DialogManager.showPurchaseDetailAlertDialog(PurchaseShopDetailOldActivity.this,mContext, item, "促销说明",promotion.
                                    buy_num, String.valueOf(promotion.discount), promotion.sales_intro, String.valueOf(promotion.impos_num), promotion.beleft_num, timeText, true,promotion.type);
                        }

                    }else {
                        DialogManager.showPurchaseDetailAlertDialog(PurchaseShopDetailOldActivity.this,mContext, item, "促销说明",promotion.
                                buy_num, String.valueOf(promotion.discount), promotion.sales_intro, String.valueOf(promotion.impos_num), promotion.beleft_num, startTimeText, false,promotion.type);
                    }
                }
            }

        }
    };

    //竖向ListView Item的点击事件
    ListViewItemListener mVerticalItemListener=new ListViewItemListener() {

        @Override
        public void onItemBtnLongClick(View item, int position) {

        }

        // Selects the tapped subcategory. The left column scrolls so the item is at the top:
        // position 4 with 80 px rows scrolls to y = 320. An overshoot slide then moves the column
        // up by one item height over duration ms. Goods are reloaded with a progress dialog and a
        // new goods adapter.
        @Override
        public void onItemBtnClick(View item, int position) {
            verticalSelectedPosition=position;

            leftScrollView.smoothScrollTo(0, position*item.getHeight());

            TranslateAnimation transAnimation = new TranslateAnimation(
                    leftScrollView.getX(), leftScrollView.getX(), item.getHeight(),0);
            transAnimation.setInterpolator(new OvershootInterpolator());
            transAnimation.setDuration(duration);
            leftScrollView.startAnimation(transAnimation);

            // Uses the stored top selection together with the new subcategory; no load-more, and
            // the dialog is not suppressed.
            getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id
                    ,verticalCategoryList.get(verticalSelectedPosition).id,false, false, true);


        }
    };

    /**添加商品到购物车按钮的点击事件**/
    PurchaseAddShopCarListener purchaseAddShopCarListener=new PurchaseAddShopCarListener() {

        // Handles the add-to-cart button of a goods row. Mode 0 sends the goods to the server
        // cart. Modes 1 and 2 only change mergeCarMap and the bottom total. In every mode, goods
        // with stock (count) of zero or less are refused with a toast.
        @Override
        public void onAddCartBtnClick(View v, String num, int position) {
            if(v.getId() == R.id.add_shop_car_btn) {
                switch (currentType) {
                    case 0://购物车
                        if(goodsList.get(position).count <= 0) {
                            new XZToast(mContext, getResources().getString(R.string.stocks_less));//库存不够
                        }else {
                            addGoodsToCar(num,position);
                        }
                        break;
                    case 1://发起合并
                    case 2://参与合并


                        if(goodsList.get(position).count <= 0) {
                            new XZToast(mContext, getResources().getString(R.string.stocks_less));//库存不够
                        }else {
                            // Goods already in the merge map add num to the stored count unless
                            // the stored count has reached the stock. For example, stock 5, stored
                            // 3 and num 1 give a count of 4; stored 5 is refused.
                            PurchaseShopDetailGoodsListEntity objectSelete=mergeCarMap.get(goodsList.get(position).id);
                            if(objectSelete !=null) {
                                if(Integer.parseInt(objectSelete.currentCount) >= goodsList.get(position).count) {
                                    new XZToast(mContext, getResources().getString(R.string.stocks_less));//库存不够
                                }else {
                                    // currentCount and num must be decimal integer strings,
                                    // because Integer.parseInt throws NumberFormatException on
                                    // anything else.
                                    objectSelete.currentCount=String.valueOf(Integer.parseInt(objectSelete.currentCount)+Integer.parseInt(num));
                                    objectSelete.isCheck=true;

                                    mergeCarMap.put(goodsList.get(position).id, objectSelete);
                                    Common.sendMsg(mHandler, REFRESH_GOODS_LIST,null);
                                    refreshMergeBottomData();
                                }
                            }else if((objectSelete==null ||TextUtils.isEmpty(objectSelete.id)))  {
                                PurchaseShopDetailGoodsListEntity mObject=goodsList.get(position);
                                mObject.currentCount=num;
                                mObject.isCheck=true;
                                mergeCarMap.put(goodsList.get(position).id, mObject);
                                Common.sendMsg(mHandler, REFRESH_GOODS_LIST,null);
                                refreshMergeBottomData();
                            }

                        }
                        break;

                    default:
                        break;
                }

            }
        }
    };

    //底部购物车的底部数据
    private void getBottomShopCartData() {
        // Fetches the server cart's item count and total for this shop and shows them with
        // initBottomData. Errors are ignored, so the bottom text keeps its previous value.
        String uid= Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)) {
            Intent intent=new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> params=new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", shopId);

        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onComplete(boolean isOk, JSONObject data) {
                if(!isOk) {
                    return;
                }

                PurchaseShopDetailCarCountEntity entity=JSONObject.parseObject(data.getString("data"), PurchaseShopDetailCarCountEntity.class);
                initBottomData(entity);
            }
        },"https://www.app.example/index.php"+GlobalInterface.PURCHASE_GET_CURRENT_SHOP_CART_DETAIL, params);
    }

    /**合并车刷新底部金额**/
    private void refreshMergeBottomData() {
        // Recomputes the merge bottom line from mergeCarMap. An empty map shows the zero text.
        // Otherwise the sum of price times count over checked entries is rounded and saved in
        // pindanGoodsPrice for the minimum order check. The category count includes unchecked
        // entries.
        List<PurchaseShopDetailGoodsListEntity> lists = new ArrayList<PurchaseShopDetailGoodsListEntity>();
        if(mergeCarMap.size()==0) {
            purchaseGoodsPriceTv.setText(getResources().getText(R.string.purchase_shop_detail_merge_bottom_zero));
        }else {
            Iterator<Map.Entry<String, PurchaseShopDetailGoodsListEntity>> entries = mergeCarMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, PurchaseShopDetailGoodsListEntity> entry = entries.next();
                lists.add(entry.getValue());
            }
            double price=0;
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).isCheck) {
                    // For example, an entry priced 2.5 with count 3 and checked, plus one priced
                    // 1.2 with count 1 and unchecked, give 7.5 from 2 categories.
                    price += (lists.get(i).price * Integer.parseInt(lists.get(i).currentCount));
                }
            }
            BigDecimal bigPrice=null;
            // Rounds the double sum half up to two decimals, so floating error such as
            // 0.30000000000000004 from 0.1 times 3 shows as 0.3.
            bigPrice=new BigDecimal(price);
            double totalPrice = bigPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() ;
            pindanGoodsPrice=totalPrice;
            purchaseGoodsPriceTv.setText(lists.size()+"个品类"+"   总额"+totalPrice+"元");
        }

    }

    /**获取店铺服务的人**/
    private void getShopServerList() {
        // Loads the staff who serve this shop, for the chat button, then posts the cart summary
        // request. Results are appended to serverList without clearing it first.
        String uid = Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)) {
            Intent intent=new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return ;
        }
        Map<String, String> params=new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", shopId);

        getData(new CallBack<JSONObject> (){

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onComplete(boolean isOk, JSONObject data) {
                if(!isOk) {
                    return;
                }
                List<User> list = JSONArray.parseArray(data.getString("data"), User.class);
                if(list != null){
                    serverList.addAll(list);
                }
                Common.sendMsg(mHandler, GET_BOTTOM_SHOP_CAR_DATA,null);
            }
        },"https://www.app.example/index.php"+GlobalInterface.PURCHASE_GET_SHOP_SERVER_LIST, params);
    };


    /**初始化底部购物车布局**/
    private void initBottomData(
            PurchaseShopDetailCarCountEntity entity) {
        // A null entity leaves the bottom text unchanged; otherwise it shows the count, then the
        // total, each followed by its string resource.
        if(entity !=null) {
            purchaseGoodsPriceTv.setText(entity.number+getResources().getString(R.string.purchase_car_count)
                    +entity.totalprice+getResources().getString(R.string.purchase_car_count_yuan));
        }


    }

    /**获取分类下的商品列表**/
    private void getGoodsListByCategoryId(String horizontalCategoryId,String shopCategory
            , final boolean loadMore,final boolean isSilent,final boolean notifyDataSetChanged) {
        // Requests goods for a top category and an optional subcategory; an empty shopCategory
        // means the category has no subcategories. isSilent suppresses the progress dialog.
        // loadMore is passed to getListData and decides whether results are appended. The last
        // flag becomes the replace argument of updataGoodsListView.
        String uid= Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)) {
            Intent intent=new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> params=new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", shopId);
        params.put("pshopcateid", horizontalCategoryId);
        params.put("shopcateid", shopCategory);
        if(!isSilent) {
            showProgressDialog();
        }

        getListData(loadMore, new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isOk, JSONObject data) {
                hideProgressDialog();
                if(!isOk) {
                    return;
                }
                String json = data.getString("data");
                Log.i(TAG, json);

                List<PurchaseShopDetailGoodsListEntity> categoryList = JSONArray.parseArray(data.getString("data"), PurchaseShopDetailGoodsListEntity.class);
                // A fresh load replaces goodsList. A load-more appends, and an empty load-more
                // response leaves the list as it was.
                if(!loadMore && goodsList != null && goodsList.size() > 0){
                    goodsList.clear();
                }
                if(categoryList != null&&categoryList.size() > 0){
                    goodsList.addAll(categoryList);
                }

                // With true, a new goods adapter is built; with false, the current one is padded
                // and notified.
                updataGoodsListView(notifyDataSetChanged);
            }
        },"https://www.app.example/index.php"+GlobalInterface.PURCHASE_SHOP_GOODS_LIST, params);
    }

    /**
     * Handles clicks on the title bar, the contact buttons, the bottom bar, the header and the
     * merge count label. The keyboard is hidden first for any of them.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.call_tv:  //打电话
                // The call is placed only when FeatureFunction accepts the shop contact as a
                // mobile number; otherwise the tap does nothing.
                callNumber(mShopDetail.contact);
                break;

            case R.id.chat_tv :  //私聊
                // Chat needs at least one staff entry loaded; until the staff request has filled
                // serverList, a queue message is shown instead.
                if(serverList.size() > 0) {
                    chatWithServer();
                }else {
                    new XZToast(mContext, "目前排队的人较多，请稍后");
                }
                break;
            case R.id.bottom_right_tv://底部按钮
                // In normal mode the bottom button opens the server cart screen.
                if(currentType==0) {//跳转到购物车界面
                    Intent intent=new Intent();
                    intent.setClass(mContext,PurchaseShopCarActivity.class);
                    startActivity(intent);
                }else if(currentType==1 ) {//跳转到提交合购单界面
                    // Checkout needs a non-empty merge map and, when the shop has fare rules, a
                    // checked total of at least perdan. For example, perdan 20 with a total of
                    // 18.5 is refused. The map travels as a Serializable HashMap extra.
                    if(mergeCarMap.size() == 0) {
                        new XZToast(mContext, getResources().getString(R.string.purchase_shop_detail_merge_error));//请选购商品
                    }else {
                        PuechaseShopDetailFareInfo fareInfo=mShopDetail.fare;
                        if(fareInfo !=null && pindanGoodsPrice < fareInfo.perdan) {
                            new XZToast(mContext, "本店每单"+fareInfo.perdan+"元起订，请继续添加商品");
                            return;
                        }
                        Intent intent=new Intent();
                        intent.putExtra("shopId", shopId);
                        intent.putExtra("currentType", currentType);
                        intent.putExtra("mergeCarMap", mergeCarMap);
                        if(fareInfo != null) {
                            intent.putExtra("fareInfo", fareInfo);
                        }

                        intent.setClass(mContext, PurchaseMergeCarActivity.class);
                        startActivity(intent);
                    }
                }else if(currentType==2) {//跳转到加入的合购车
                    if(mergeCarMap.size() == 0) {
                        new XZToast(mContext, getResources().getString(R.string.purchase_shop_detail_merge_error));///请选购商品
                    }else {
                        PuechaseShopDetailFareInfo fareInfo=mShopDetail.fare;
                        if(fareInfo !=null && pindanGoodsPrice < fareInfo.perdan) {
                            new XZToast(mContext, "本店每单"+fareInfo.perdan+"元起订，请继续添加商品");
                            return;
                        }
                        Intent intent=new Intent();
                        intent.putExtra("shopId", shopId);
                        intent.putExtra("pindanid", pindanid);
                        intent.putExtra("currentType", currentType);
                        intent.putExtra("mergeCarMap", mergeCarMap);
                        if(fareInfo != null) {
                            intent.putExtra("fareInfo", fareInfo);
                        }
                        intent.setClass(mContext, PurchaseMergeCarActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.add_btn:
                showMoreDialog();
                break;
            case R.id.shop_detail_top_layout:

                // Copies the address, contact, description and coordinates into a Shop for the
                // introduction screen.
                Shop shop = new Shop();
                shop.address = mShopDetail.address;
                shop.contact = mShopDetail.contact;
                shop.description = mShopDetail.description;
                shop.lat = mShopDetail.lat;
                shop.lng = mShopDetail.lng;
                Intent i1=new Intent();
                i1.putExtra("title", "企业简介");
                i1.putExtra("shop", shop);
                i1.putExtra("isPurchase", true);
                i1.setClass(mContext, ShopIntroduceActivity.class);
                startActivity(i1);
                break;
            case R.id.shop_merger_numTv://参与团
                // Opens the group list with request code 93; onActivityResult reads the chosen
                // group from the result.
                Intent intent2=new Intent();
                intent2.putExtra("shopId", shopId);
                intent2.putExtra("pindanid", pindanid);
                PuechaseShopDetailFareInfo fareInfo=mShopDetail.fare;
                if(fareInfo != null) {
                    intent2.putExtra("fareInfo", fareInfo);
                }
                intent2.setClass(mContext, PurchaseJionMergeActivity.class);
                startActivityForResult(intent2, 93);
                break;
        }
    }

    /**
     * Numbers that FeatureFunction does not accept as mobile are ignored without any message.
     */
    private void callNumber(String person_num) {
        if (FeatureFunction.isMobileNum(person_num)) {
            ToolUtil.callPhone(mContext, person_num);
        }
    }
    /**
     * 添加商品到购物车
     */
    private void addGoodsToCar(String num,int position){
        // Adds one goods row to the server cart with the chosen count, sending the promotion id
        // only when the row has a promotion with a non-empty id. On success it refreshes the
        // bottom summary and broadcasts the cart count change.
        String uid= Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)) {
            Intent intent=new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        PurchaseShopDetailPromotionInfo promotion=goodsList.get(position).promotion;

        Map<String, String> params=new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", goodsList.get(position).id);
        params.put("count", num);
        if(promotion !=null && !TextUtils.isEmpty(promotion.id)) {
            params.put("promid", promotion.id);
        }

        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isOk, JSONObject data) {
                hideProgressDialog();
                if(!isOk) {
                    return;
                }

                //刷新底部
                Common.sendMsg(mHandler, GET_BOTTOM_SHOP_CAR_DATA,null);
                //发送添加商品到购物车成功广播
                Intent intent=new Intent("com.lovelife.intent.action.ACTION_REFRESH_PURCHASE_SHOP_CART_NUM");
                // This action is not among those registered by this activity's receiver; it is for
                // other screens that listen for it.
                sendBroadcast(intent);

            }
        },"https://www.app.example/index.php"+GlobalInterface.PURCHASE_SHOP_ADD_CART, params);
    };
    /**
     * Pull-down (1) reloads the current category pair from the start. Pull-up (2) loads more and
     * appends. Both run silently and reuse the goods adapter. When no categories exist, the
     * refresh view is ended at once, since nothing is requested.
     */
    @Override
    protected void onRefreshStateChanged(int refreshType,
                                         PullToRefreshBase pullRefresh) {

        // 1：下拉刷新，2：上拉加载更多
        if(refreshType == 1){
            if(horizontalCatrgoryLists.size() >0) {
                if(verticalCategoryList.size() >0) {
                    getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id
                            ,verticalCategoryList.get(verticalSelectedPosition).id, false, false,false);
                }else {
                    getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id,"", false, false,false);
                }
            }else {
                if(mContainerView != null){
                    mContainerView.onRefreshComplete();
                }
            }

        }else if(refreshType == 2){
            if(horizontalCatrgoryLists.size() >0) {
                if(verticalCategoryList.size() >0) {
                    getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id
                            ,verticalCategoryList.get(verticalSelectedPosition).id, true, false,false);
                }else {
                    getGoodsListByCategoryId(horizontalCatrgoryLists.get(horizontalSelectedPosition).id,"", true, false,false);
                }
            }else {
                if(mContainerView != null){
                    mContainerView.onRefreshComplete();
                }
            }
        }
    }


    /**
     * The bottom sheet from showMoreDialog; kept in a field so moreOnClickListener and the cancel
     * button can dismiss it.
     */
    private Dialog dlg;

    @SuppressLint("InflateParams")
    private void showMoreDialog() {
        // Builds a bottom sheet with only the collect and report actions; the forward, send, share
        // and group rows are hidden.
        dlg = new Dialog(PurchaseShopDetailOldActivity.this, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.goods_detail_dialog, null);
        // A minimum width far beyond any screen makes the sheet fill the dialog's full width.
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);

        Button cancelbtn=(Button)layout.findViewById(R.id.goods_detail_cancelbtn);
        cancelbtn.setText(getResources().getString(R.string.cancel));
        layout.findViewById(R.id.forward_layout).setVisibility(View.GONE);
        layout.findViewById(R.id.send_to_friends_layout).setVisibility(View.GONE);
        layout.findViewById(R.id.share_group_Layout).setVisibility(View.GONE);
        layout.findViewById(R.id.findgrouplayout).setVisibility(View.GONE);

        Button collectionBtn = (Button) layout.findViewById(R.id.collection_btn);
        // The collect label follows the shop's current flag; values other than 0 and 1 keep the
        // layout's default text.
        int isCollect=mShopDetail.iscollect;
        if (isCollect == 0) {
            collectionBtn.setText("收藏");
        } else if (isCollect == 1) {
            collectionBtn.setText("取消收藏");
        }
        collectionBtn.setOnClickListener(moreOnClickListener);

        Button reportBtn = (Button) layout.findViewById(R.id.report_btn);
        reportBtn.setOnClickListener(moreOnClickListener);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

            }});

        Window wd = dlg.getWindow();
        WindowManager.LayoutParams lp = wd.getAttributes(); // 获取窗口的属性
        lp.x = 0; // 设置窗口坐标
        // With BOTTOM gravity, the y offset is measured from the bottom edge of the window.
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        // The changed attributes take effect only once passed back to the dialog here.
        dlg.onWindowAttributesChanged(lp); // 通知窗口属性变化
        dlg.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * Handles the sheet's buttons. The login check runs before the sheet is dismissed, so without
     * a uid the sheet stays open behind the login screen.
     */
    View.OnClickListener moreOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String uid = Common.getUid(mContext);
            if(TextUtils.isEmpty(uid)) {
                Intent intent=new Intent();
                intent.setClass(mContext, LoginActivity.class);
                startActivity(intent);
                return;
            }

            switch (v.getId()) {
                case R.id.collection_btn:
                    dlg.dismiss();
                    collecteShop();
                    break;
                case R.id.report_btn:
                    dlg.dismiss();
                    Intent intent=new Intent();
                    intent.putExtra("type", 9);
                    intent.putExtra("reportId", mShopDetail.id);
                    intent.putExtra("isPurchase", true);
                    intent.setClass(PurchaseShopDetailOldActivity.this.mContext, UserReportActivity.class);
                    PurchaseShopDetailOldActivity.this.mContext.startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 收藏店铺
     */
    private void collecteShop() {
        // Toggles the shop's collected state. The current iscollect value is sent as the action,
        // so 0 asks to collect and 1 asks to remove. On success the local flag is flipped; for
        // example, 0 becomes 1 with a success toast. Only a removal broadcasts a refresh of the
        // collection list.
        String uid= Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)) {
            Intent intent=new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }

        Map<String, String> params=new HashMap<String, String>();
        params.put("uid", uid);
        params.put("id", shopId);
        params.put("action", String.valueOf(mShopDetail.iscollect));

        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isOk, JSONObject data) {
                hideProgressDialog();
                if(!isOk) {
                    return;
                }
                Log.e("json_data", data.getString("data"));

                if (mShopDetail.iscollect == 0) {
                    new XZToast(mContext, "收藏成功");
                    mShopDetail.iscollect=1;
                } else if (mShopDetail.iscollect == 1) {
                    mShopDetail.iscollect=0;
                    new XZToast(mContext, "取消成功");

                    Intent intent=new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_COLLECTION_LIST");
                    sendBroadcast(intent);
                }

            }
        },"https://www.app.example/index.php"+GlobalInterface.PURCHASE_COLLECT_SHOP, params);
    }

    /**添加人和人聊天*/
    private void chatWithServer() {
        // Opens a private chat with the first staff entry. An empty uid or "0" shows a "user does
        // not exist" toast. An existing session of chat type 100 is reused; otherwise a new one is
        // built from the staff member's name, head and uid, with their follow flag in the extend
        // map.
        String uid= Common.getUid(mContext);
        if(TextUtils.isEmpty(uid)) {
            Intent intent=new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        User mUser = serverList.get(0);
        if(!TextUtils.isEmpty(mUser.uid) &&!mUser.uid.equals("0") && mUser != null){
            Intent intent = new Intent();
            intent.setClass(mContext, ChatUserActivity.class);
            // Looks up a session keyed by the staff uid and chat type 100 so that earlier messages
            // with this person are kept.
            TCSession sessionByID = TCChatManager.getInstance().getSessionByID(mUser.uid, 100);
            if(sessionByID == null) {
                sessionByID = new TCSession();
                sessionByID.setChatType(100);
                sessionByID.setSessionName(mUser.name);
                sessionByID.setSessionHead(mUser.head);
                sessionByID.setFromId(mUser.uid);

                HashMap<String, String> mMap = new HashMap<String, String>();
                mMap.put("isfollow", String.valueOf(mUser.isfollow));
                sessionByID.setExtendMap(mMap);
            }
            intent.putExtra("session", sessionByID);
            startActivity(intent);
        }else {
            new XZToast(mContext, "用户不存在");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the join-merge screen (request 93). A returned group id switches
        // to join mode and stores the id; an empty one falls back to start mode with no group. The
        // bottom bar is relabeled either way, and a null result intent changes nothing.
        if(requestCode==93 && resultCode== Activity.RESULT_OK) {
            if(data==null) {
                return;
            }
            String joinMergeId=data.getStringExtra("joinMergeId");
            if(!TextUtils.isEmpty(joinMergeId)) {
                currentType=2;
                pindanid=joinMergeId;

            }else {
                pindanid="";
                currentType=1;
            }
            setOkBtn(currentType);


        }

    }

}
