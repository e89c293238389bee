/*
 * Shop owner dashboard that fetches the logged-in user's member counts and gold balance, shows
 * them, and routes taps on its rows to feature screens. getDataFromServer posts the uid and parses
 * the response's data field into a MyVipShopEntity. setDataToView caches that entity in
 * mVipShopEntity, and later taps read their gold balance and purchase address from it. Reloads
 * happen from setupViews, from a broadcast of ACTION_REFRESH_SHOP_MANAGER, and when the
 * gold-giving flow returns RESULT_OK for request 70.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.RealseActivity;
import com.ixdelix.entity.MyVipShopEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.DialogManager;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class ShopManageActivity extends IndexActivity {

    private TextView todayVipNum;
    private TextView totalVipNum;
    private TextView commercialGnum;
    /**
     * Null until the first successful fetch; until then the gold and purchase-cart rows do nothing
     * when tapped.
     */
    private MyVipShopEntity mVipShopEntity;
    /**
     * A second inflation of the same layout that is never attached to the window; it is only
     * passed to the give-out dialog as its view argument.
     */
    private View mView;
    /**
     * Any sender that broadcasts this action makes a registered instance refetch its figures.
     */
    public static final String ACTION_REFRESH_SHOP_MANAGER = "com.lovelife.intent.action.ACTION_REFRESH_SHOP_MANAGER";
    /**
     * Reacts only to ACTION_REFRESH_SHOP_MANAGER; an intent with no action is dropped before the
     * comparison.
     */
    BroadcastReceiver mDesroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (ACTION_REFRESH_SHOP_MANAGER.equals(action)) {
                getDataFromServer();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_manage);
        mView = View.inflate(mContext, R.layout.shop_manage, null);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_SHOP_MANAGER);
        // The filter holds only the refresh action, so the receiver's own action check acts as a
        // second guard.
        registerReceiver(mDesroyReceiver, filter);
    }

    @Override
    public void setupViews() {
        setTitleLayout(getResources().getString(R.string.shop_manage));
        initView();
        // initView must run first so that the TextViews setDataToView writes to are already bound.
        getDataFromServer();
    }

    /**
     * Each call shows a progress dialog, which is hidden in onError and after a successful
     * completion.
     */
    private void getDataFromServer() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        showProgressDialog();

        CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject jsonObj) {
                if (!success) {
                    return;
                }
                hideProgressDialog();
                Log.e("Tag", jsonObj.toJSONString());
                // The payload is a JSON string under the data key; a null parse result leaves the
                // previous figures and the cached entity in place.
                MyVipShopEntity mTmpvipShop = JSONObject.parseObject(jsonObj.getString("data"), MyVipShopEntity.class);
                if (mTmpvipShop != null) {
                    setDataToView(mTmpvipShop);
                }
            }
        };
        // The endpoint is the base script URL with GlobalInterface.MY_VIP_SHOP appended, and
        // params carries only the uid.
        getData(callBack, "https://www.shop-api.example/index.php" + GlobalInterface.MY_VIP_SHOP, params);

    }

    /**
     * Caches the entity before writing the views, so later taps see the same numbers that are on
     * screen. The values go through String.valueOf because TextView.setText(int) would treat an
     * int as a string resource id.
     */
    protected void setDataToView(MyVipShopEntity mTmpvipShop) {
        mVipShopEntity = mTmpvipShop;
        todayVipNum.setText(String.valueOf(mTmpvipShop.getCurrentMember()));
        totalVipNum.setText(String.valueOf(mTmpvipShop.getTotalMember()));
        commercialGnum.setText(String.valueOf(mTmpvipShop.getGold()));
    }

    /**
     * Registers this activity as the click handler for fifteen rows; onClick dispatches on their
     * view ids.
     */
    private void initView() {
        todayVipNum = (TextView) findViewById(R.id.today_vip_num);
        totalVipNum = (TextView) findViewById(R.id.vip_total_num);
        commercialGnum = (TextView) findViewById(R.id.commercial_G_num);
        findViewById(R.id.commercial_G_layout).setOnClickListener(this);
        findViewById(R.id.red_bag_layout).setOnClickListener(this);
        findViewById(R.id.group_sendMsg_layout).setOnClickListener(this);
        findViewById(R.id.conpus_send_layout).setOnClickListener(this);
        findViewById(R.id.activity_banner_send_layout).setOnClickListener(this);
        findViewById(R.id.shop_setting_layout).setOnClickListener(this);
        findViewById(R.id.conpus_list_layout).setOnClickListener(this);
        findViewById(R.id.conpus_use_list_layout).setOnClickListener(this);
        findViewById(R.id.shop_vip_member_layout).setOnClickListener(this);
        findViewById(R.id.today_vip_layout).setOnClickListener(this);
        findViewById(R.id.shop_purchase_layout).setOnClickListener(this);
        findViewById(R.id.shop_purchase_shopcart_layout).setOnClickListener(this);
        findViewById(R.id.shop_purchase_total_order_layout).setOnClickListener(this);
        findViewById(R.id.shop_purchase_address_layout).setOnClickListener(this);
        findViewById(R.id.shop_purchase_collocation_layout).setOnClickListener(this);
    }

    /**
     * hideKeyboard runs before dispatch, and each branch that navigates builds a fresh explicit
     * Intent for its target screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.commercial_G_layout:
                // 点击赠送
                if (mVipShopEntity != null) {
                    // A balance of zero or less only creates a notice; a positive balance opens
                    // the amount dialog, anchored on mView.
                    if (mVipShopEntity.getGold() <= 0) {
                        XZToast toast = new XZToast(mContext, "G币余额不足");
                    } else {
                        //弹出赠送G币选择好友
                        showSelectGiveOutMember(mView);
                    }
                }
                break;
            case R.id.red_bag_layout:
                break;
            case R.id.group_sendMsg_layout:
                intent = new Intent();
                intent.putExtra("send_type", 1);
                intent.setClass(mContext, VipSendGroupMsgActivity.class);
                startActivity(intent);
                break;
            case R.id.conpus_send_layout:
                intent = new Intent();
                intent.setClass(mContext, GiveOutConpusActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_banner_send_layout:
                // 精彩活动发布
                intent = new Intent();
                intent.setClass(mContext, RealseActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_setting_layout:
                // 商户设置
                intent = new Intent();
                intent.setClass(mContext, ShopSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.conpus_list_layout:
                // 派单列表
                intent = new Intent();
                intent.setClass(mContext, ShopManagerConpusListActivity.class);
                startActivity(intent);
                break;
            case R.id.conpus_use_list_layout:
                // 核销列表
                intent = new Intent();
                intent.setClass(mContext, ShopManagerConpusUsedListActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_vip_member_layout:
                // 会员列表
                intent = new Intent();
                // ShopManagerVipMemberActivity is shared: this row passes action 0, the today row
                // passes 1, and the coupon list screen passes 2.
                intent.putExtra("action", 0);
                intent.setClass(mContext, ShopManagerVipMemberActivity.class);
                startActivity(intent);
                break;
            case R.id.today_vip_layout:
                // 今日会员列表
                intent = new Intent();
                intent.putExtra("action", 1);
                intent.setClass(mContext, ShopManagerVipMemberActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_purchase_layout:
                // 云购车按钮
                if (mVipShopEntity != null) {
                    if (mVipShopEntity.address != null) {
                        if (mVipShopEntity.address != null && TextUtils.isEmpty(mVipShopEntity.address.id)) {
                            intent = new Intent();
                            intent.setClass(mContext, PurchaseSelectAddressActivity.class);
                            startActivity(intent);
                            // Returning here skips the break, which changes nothing because no
                            // code follows the switch.
                            return;
                        }
                        intent = new Intent();
                        intent.setClass(mContext, PurchaseConsumerMainActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.setClass(mContext, PurchaseSelectAddressActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.shop_purchase_shopcart_layout:
                //购物车
                intent = new Intent();
                intent.setClass(mContext, PurchaseShopCarActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_purchase_total_order_layout:
                intent = new Intent();
                intent.setClass(mContext, PurchaseTotalOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_purchase_address_layout:
                intent = new Intent();
                // The address is passed only when it is known, so the select screen may receive no
                // userAddress extra at all.
                if (mVipShopEntity != null && null != mVipShopEntity.address) {
                    intent.putExtra("userAddress", mVipShopEntity.address);
                }
                intent.setClass(mContext, PurchaseSelectAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_purchase_collocation_layout:
                intent = new Intent();
                intent.setClass(mContext, PurchaseCollectionActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * totalGNum stays zero when no entity is cached; otherwise the current balance is handed to
     * the dialog.
     */
    private void showSelectGiveOutMember(View view) {
        int totalGNum = 0;
        if (mVipShopEntity != null) {
            totalGNum = mVipShopEntity.getGold();
        }
        DialogManager.showGiveOutGCountAlertDialog(this, mContext, view, totalGNum, new DialogManager.selectGiveOutFriendsListener() {
            @Override
            public void selectGiveOutFriends(View viewText) {
                // The listener receives the dialog's input view and casts it to EditText. The
                // trimmed text is forwarded unparsed as a String extra and the balance as an int.
                // For example, input " 20 " with a balance of 100 gives giveOutGNum "20" and
                // totalGCount 100.
                String giveOutGValue = ((EditText) viewText).getText().toString().trim();
                // mVipShopEntity is non-null here because this dialog is only opened from the gold
                // row, after its null check.
                int tmpTotalGNum = mVipShopEntity.getGold();
                Intent intent = new Intent();
                intent.setClass(mContext, ShopManagerSendGSelectMemberActivity.class);
                intent.putExtra("giveOutGNum", giveOutGValue);
                intent.putExtra("totalGCount", tmpTotalGNum);
                // Request code 70 is matched in onActivityResult to trigger a refetch of the
                // balance.
                startActivityForResult(intent, 70);
                // Once the member picker is launched, the dialog is closed through DialogManager's
                // static dismiss.
                DialogManager.dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the figures unchanged.
        if (requestCode == 70 && resultCode == Activity.RESULT_OK)
            getDataFromServer();
    }
}
