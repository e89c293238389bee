/*
 * Shows a merged shopping cart screen whose item check states, total price and deletions are all
 * settled by server replies. Checkbox clicks and the delete button post the chosen goods ids with
 * the user id. Each reply is parsed into named groups of child items, which then rebuild
 * inCartMap, set both select-all checkboxes and the price, and switch between the empty image and
 * the list. inCartMap is kept between replies, and a delete reply clears or trims it before the
 * rebuild. A broadcast with ACTION_REFRESH_MERGE_CAR_LIST closes the screen; its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.ixdelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.adapter.PurchasePindanCarAdapter;
import com.ixdelix.entity.MyShopCarEntity;
import com.ixdelix.entity.ShopCarChildEntity;
import com.ixdelix.entity.ShopCarListEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchasePindanCarActivity extends BaseListActivity {

    /** 刷新 */
    public static final String ACTION_REFRESH_MERGE_CAR_LIST = "com.lovelife.intent.action.ACTION_REFRESH_MERGE_CAR_LIST";
    /**
     * True while the edit bar with delete is showing; onClick flips it each time the right title
     * button is pressed.
     */
    private boolean isEditMode = false;
    private PurchasePindanCarAdapter purchasePindanShopCarAdapter;
    private CheckBox selectAllCheckBox, delectAllCheckBox;
    private TextView goodsPrice;
    private ImageView shopCarNullImage;
    private String shopId;// 商铺id
    /**
     * Holds only ids whose item reported checked; its size is compared with the item count to
     * decide the select-all state, so a stale id left here keeps select-all unchecked.
     */
    private HashMap<String, Boolean> inCartMap = new HashMap<String, Boolean>(); // 勾选的商品的id
    /**
     * Read for selection, deletion and select-all; each entry's goods_id and isCheck drive what is
     * sent to the server.
     */
    private List<ShopCarChildEntity> purchasePindanList = new ArrayList<ShopCarChildEntity>();
    private LinearLayout normalBottomLayout;
    private RelativeLayout editBottomLayout;
    TextView rightEditTv;
    LinearLayout rightLayout;
    private int currentType;
    private String pindanid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_merge_shop_car);
        // Must run before any refresh broadcast can arrive, and is paired with the unregister call
        // in onDestroy.
        registerRefreshBrocast();
    }

    private void registerRefreshBrocast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_MERGE_CAR_LIST);
        mContext.registerReceiver(refreshBrocastReceiver, filter);
    }

    BroadcastReceiver refreshBrocastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; the screen closes rather than reloading its list.
            if (ACTION_REFRESH_MERGE_CAR_LIST.equals(intent.getAction())) {
                finish();
            }

        }
    };

    @Override
    public void setupViews() {
        super.setupViews();
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave shopId and pindanid null and currentType 0.
            shopId = intent.getStringExtra("shopId");
            currentType = intent.getIntExtra("currentType", 0);
            pindanid = intent.getStringExtra("pindanid");

        }

        initTitle();
        initView();
    }

    /**
     * Visibility depends only on whether any group came back, not on how many items are checked;
     * the price comes from the reply body as a whole.
     */
    private void refreshGoodsCheckedPrice(MyShopCarEntity body, List<ShopCarListEntity> merge_list, Map<String, List<ShopCarChildEntity>> orderMap) {
        if (merge_list == null || merge_list.size() == 0) {
            refreshShopCarView(true);
        } else {
            refreshShopCarView(false);
        }
        if (body != null) {
            goodsPrice.setText(FeatureFunction.formatPrice(body.price));
        }
    }

    /**
     * The non-empty branch leaves editBottomLayout alone, so the edit bar keeps whatever
     * visibility the edit toggle last gave it.
     */
    private void refreshShopCarView(boolean isEmpty) {
        if (isEmpty) {
            shopCarNullImage.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            normalBottomLayout.setVisibility(View.GONE);
            editBottomLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            rightEditTv.setVisibility(View.GONE);
        } else {
            shopCarNullImage.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            normalBottomLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            rightEditTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshBrocastReceiver != null) {
            mContext.unregisterReceiver(refreshBrocastReceiver);
        }

    }

    @Override
    protected void onRefreshStateChanged(int refreshEvent, PullToRefreshBase refreshView) {
    }

    /**
     * By the time this runs a clicked CheckBox has already toggled, so the select-all handlers
     * read its new state.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyboard();
        switch (view.getId()) {
            case R.id.left_layout_btn:
                finish();
                break;
            case R.id.right_click_layout:// 点击右侧按钮
                // Each branch shows one bottom bar and hides the other with INVISIBLE, so the bar
                // area keeps its size while swapping.
                if (isEditMode) {
                    rightEditTv.setText("编辑");
                    normalBottomLayout.setVisibility(View.VISIBLE);
                    editBottomLayout.setVisibility(View.INVISIBLE);
                } else {
                    rightEditTv.setText("完成");
                    normalBottomLayout.setVisibility(View.INVISIBLE);
                    editBottomLayout.setVisibility(View.VISIBLE);
                }
                isEditMode = !isEditMode;
                break;
            case R.id.select_all_checkbox:// 正常模式下全选
                dealSelectAll(view);
                break;
            case R.id.edit_select_all_checkbox:// 编辑下全选
                dealEditSelectAll(view);
                break;
            case R.id.btn_delete:// 删除
                checkDelete();
                break;
            // Payment opens only when at least one item is checked; otherwise checkIsSelect shows
            // a toast and nothing starts.
            case R.id.pay_layout:
                if (checkIsSelect()) {
                    goConfirmOrderActivity();
                }
                break;
        }

    }

    /**
     * Only the isShopCart flag is passed; no item ids go with the intent.
     */
    private void goConfirmOrderActivity() {
        Intent intent = new Intent();
        intent.putExtra("isShopCart", true);
        intent.setClass(mContext, PurchaseConfirmOrderActivity.class);
        startActivity(intent);
    }

    /**
     * Duplicate goods ids collapse into one key, but any checked item is enough to return true.
     */
    private boolean checkIsSelect() {
        Map<String, Boolean> iOkCartMap = new HashMap<String, Boolean>();
        for (int i = 0; i < purchasePindanList.size(); i++) {
            ShopCarChildEntity shopCarChildEntity  = purchasePindanList.get(i);
            Boolean is_check = shopCarChildEntity.isCheck;
            if (is_check) {
                iOkCartMap.put(shopCarChildEntity.goods_id, is_check);
            }
        }

        if (iOkCartMap.size() > 0) {
            return true;
        } else {
            new XZToast(mContext, "请选择购买的商品");
            return false;
        }

    }

    /**
     * 编辑模式下的全选
     * 
     * @param view
     */
    private void dealEditSelectAll(View view) {
        // View.findViewById also matches the view itself, so on the clicked checkbox this returns
        // that same checkbox.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.edit_select_all_checkbox);
        boolean checked = checkBox.isChecked();
        dealSelectAll(checked);

    }

    /**
     * Collects the checked ids, joins them with commas and sends them in one delete request; with
     * none checked it shows a toast and returns.
     */
    private void checkDelete() {
        Map<String, Boolean> iOkCartMap = new HashMap<String, Boolean>();
        for (int i = 0; i < purchasePindanList.size(); i++) {
            String goods_id = purchasePindanList.get(i).goods_id;
            Boolean is_check = purchasePindanList.get(i).isCheck;
            if (is_check != null && is_check) {
                iOkCartMap.put(goods_id, is_check);
            } else {
                iOkCartMap.remove(goods_id);
            }
        }
        if (iOkCartMap.size() == 0) {
            new XZToast(mContext, "请选择要删除的商品");
            return;
        }
        // Ids come out in HashMap order, not list order, and a duplicated id appears once.
        String goodsId = "";
        if (iOkCartMap != null && iOkCartMap.size() > 0) {
            Set<Map.Entry<String, Boolean>> entrySet = iOkCartMap.entrySet();
            if (entrySet != null) {
                Iterator<Map.Entry<String, Boolean>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {// hasNext()说明还有下一个
                    Map.Entry<String, Boolean> map = iterator.next();
                    goodsId = goodsId + map.getKey().toString()+",";

                }

            }

        }
        
        // Trims the trailing separator, so ids 5 and 9 give "5,9," and then "5,9".
        if (goodsId.endsWith(",")) {
            int length = goodsId.length()-1;
            goodsId = goodsId.substring(0,length);
        }
        deleteGoodsFromShopCar(goodsId);
        
    }

    /**
     * Without a stored uid the login screen opens and no request is made.
     */
    private void deleteGoodsFromShopCar(String goodId) {
        final String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", uid);
        parameters.put("id", goodId);
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSchool, JSONObject json) {
                hideProgressDialog();

                // A false flag from the callback ends handling without touching the list, map or
                // price.
                if (!isSchool) {
                    return;
                }
                Log.e("json_data", json.getString("data"));
                // A comma means several ids were deleted, so the whole map is cleared; a single id
                // removes just that entry. This stops deleted goods from skewing the select-all
                // count.
                if (inCartMap.size() > 0) {
                    if (goodId.contains(",")) {// 多选
                        inCartMap.clear();
                    } else {
                        inCartMap.remove(goodId);
                    }
                }
                MyShopCarEntity myShopCarEntity = JSONObject.parseObject(json.getString("data"), MyShopCarEntity.class);
                ArrayList<ShopCarListEntity> merge_list = myShopCarEntity.getList();
                // Groups are keyed by name; if two groups share a name the later list wins and is
                // read for both.
                Map<String, List<ShopCarChildEntity>> orderMap = new HashMap<String, List<ShopCarChildEntity>>();
                if (merge_list != null && merge_list.size() > 0) {

                    for (int i = 0; i < merge_list.size(); i++) {
                        orderMap.put(merge_list.get(i).name, merge_list.get(i).getList());
                    }
                }
                resfreshCheckAllBtn(myShopCarEntity, merge_list, orderMap);
                // Tells other screens to reload their cart counts after the deletion.
                sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_COUNT"));
                sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_PURCHASE_SHOP_CART_NUM"));
            }
        }, "https://www.api-host.example/index.php" + GlobalInterface.PURCHASE_SHOP_CAR_DELETE_GOODS, parameters);
    }

    /**
     * 根据列表中的勾选状态刷新inCartMap及全选按钮
     * 
     */
    private void resfreshCheckAllBtn() {
        // Rebuilds inCartMap from the local list, adding checked ids and removing unchecked ones.
        if (purchasePindanList.size() > 0) {
            for (int i = 0; i < purchasePindanList.size(); i++) {
                String goods_id = purchasePindanList.get(i).goods_id;
                Boolean is_check = purchasePindanList.get(i).isChildChecked();
                if (is_check != null && is_check) {
                    inCartMap.put(goods_id, is_check);
                } else {
                    inCartMap.remove(goods_id);
                }
            }
        }

        // Both select-all boxes are set together so the normal and edit bars agree; with an empty
        // list and empty map, 0 equals 0 and both become checked.
        if (inCartMap.size() == purchasePindanList.size()) {
            selectAllCheckBox.setChecked(true);
            delectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
            delectAllCheckBox.setChecked(false);
        }

    }

    /**
     * Merges every group's children, syncs inCartMap with their checked state, sets both
     * select-all boxes, then updates visibility and price.
     */
    private void resfreshCheckAllBtn(MyShopCarEntity body, List<ShopCarListEntity> merge_list, Map<String, List<ShopCarChildEntity>> orderMap) {// 刷新该list下所有的勾选状态以及价格
        List<ShopCarChildEntity> childEntityList = new ArrayList<ShopCarChildEntity>();
        childEntityList.clear();
        if (merge_list != null && orderMap != null) {
            if (merge_list != null && merge_list.size() > 0) {
                for (int i = 0; i < merge_list.size(); i++) {
                    List<ShopCarChildEntity> orderList = orderMap.get(merge_list.get(i).name);
                    // The total item count comes from the reply, so the select-all comparison
                    // below counts the server's items, not purchasePindanList.
                    childEntityList.addAll(orderList);
                    for (int j = 0; j < orderList.size(); j++) {
                        ShopCarChildEntity shopCarChildEntity = orderList.get(j);
                        String goods_id = shopCarChildEntity.goods_id;
                        Boolean is_check = shopCarChildEntity.isChildChecked();
                        if (is_check != null && is_check) {
                            inCartMap.put(goods_id, is_check);
                        } else {
                            inCartMap.remove(goods_id);
                        }
                    }

                }
            }
        }

        // For example, 3 returned items with 2 checked leave the map at size 2, so both select-all
        // boxes become unchecked.
        if (inCartMap.size() == childEntityList.size()) {
            selectAllCheckBox.setChecked(true);
            delectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
            delectAllCheckBox.setChecked(false);
        }
        // Runs last so the empty view and price reflect the same reply that set the checkboxes.
        refreshGoodsCheckedPrice(body, merge_list, orderMap);
    }

    /**
     * 正常模式下全选
     * 
     * @param view
     */
    private void dealSelectAll(View view) {

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_all_checkbox);
        boolean checked = checkBox.isChecked();
        dealSelectAll(checked);

    }

    /**
     * Sends every listed id in one request with action 2; ids 1, 21 and 34 become "1,21,34", the
     * last one without a comma. An empty list sends an empty id string.
     */
    private void dealSelectAll(boolean checked) {

        StringBuffer stringBuffer = new StringBuffer();
        if (stringBuffer.length() > 0) {
            stringBuffer.delete(0, stringBuffer.length() - 1);
        }
        for (int i = 0; i < purchasePindanList.size(); i++) {
            String goods_id = purchasePindanList.get(i).goods_id;
            if (i == (purchasePindanList.size() - 1)) {// 最后一个
                stringBuffer.append(goods_id);
            } else {
                stringBuffer.append(goods_id + ",");
            }
        }
        String goodsId = stringBuffer.toString();
        // The new checkbox state picks checked or unchecked for all ids at once.
        goodsItemChecked(goodsId, checked, 2);

    }

    /**
     * 单个item点击事件以及全部点击事件里面调用接口
     * 
     * @param checked
     * @param goods_id
     *            当action=2时，id是多个goods_id。eg 1,21,34
     */
    private void goodsItemChecked(String goods_id, boolean checked, int action) {

        // Without a stored uid the login screen opens and nothing is sent.
        final String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        showProgressDialog();
        Map<String, String> parameters = new HashMap<String, String>();
        if (!TextUtils.isEmpty(uid)) {
            parameters.put("uid", uid);
        }
        parameters.put("id", goods_id);
        // type is 1 to check and 0 to uncheck; action tells the server whether id holds one id or
        // a comma list.
        parameters.put("type", String.valueOf(checked ? 1 : 0));
        parameters.put("action", String.valueOf(action));

        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSchool, JSONObject json) {
                hideProgressDialog();
                if (!isSchool) {
                    return;
                }
                Log.e("json_data", json.getString("data"));
                // The reply carries the whole refreshed cart, so the state of every item is
                // rebuilt from it, not just the ones sent.
                MyShopCarEntity shopCarEntity = JSONObject.parseObject(json.getString("data"), MyShopCarEntity.class);
                ArrayList<ShopCarListEntity> merge_list = shopCarEntity.getList();
                Map<String, List<ShopCarChildEntity>> orderMap = new HashMap<String, List<ShopCarChildEntity>>();
                if (merge_list != null && merge_list.size() > 0) {

                    for (int i = 0; i < merge_list.size(); i++) {
                        orderMap.put(merge_list.get(i).name, merge_list.get(i).getList());
                    }
                }

                // Only the cart count broadcast is sent here; the delete path also sends the
                // purchase cart number broadcast.
                resfreshCheckAllBtn(shopCarEntity, merge_list, orderMap);
                sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_SHOP_CAR_COUNT"));
            }
        }, "https://www.api-host.example/index.php" + GlobalInterface.PURCHASE_SHOP_CAR_CHECKED, parameters);
    }

    /**
     * Both select-all boxes, delete and pay route their clicks to onClick through this activity.
     */
    private void initView() {
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
        goodsPrice = (TextView) findViewById(R.id.price);
        shopCarNullImage = (ImageView) findViewById(R.id.shop_car_nullImage);
        editBottomLayout = (RelativeLayout) findViewById(R.id.layout_edit_bar);
        normalBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        delectAllCheckBox = (CheckBox) findViewById(R.id.edit_select_all_checkbox);
        delectAllCheckBox.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.pay_layout).setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
        // Pull-to-refresh is turned off, which matches the empty onRefreshStateChanged.
        mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);

    }

    /**
     * The right title layout is stored here because refreshShopCarView hides it when the cart is
     * empty.
     */
    private void initTitle() {
        findViewById(R.id.left_layout_btn).setOnClickListener(this);
        rightLayout = (LinearLayout) findViewById(R.id.right_click_layout);
        rightEditTv = (TextView) findViewById(R.id.edit_shopCar_tv);
        rightLayout.setOnClickListener(this);
    }

}
