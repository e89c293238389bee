/*
 * Shows an order detail screen filled from fixed labels, not server data. setupViews finds the
 * views, registers the sell area for clicks and calls setData. setData turns listOne into title
 * and value rows for a ListView and listTwo into colored round-progress cells for a GridView.
 */
package com.ixdelix;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelix.entity.ShopOrderRecource;
import com.ixdelix.widget.progressBar.RoundProgressBar;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopOrderDetailActivity extends IndexActivity implements View.OnClickListener {


    private ImageView iv_pic;                   //头像
    private ProgressBar progress_bar_h;         //老板娘认证的一个进度
    private TextView tv_state;                  // 老板娘认证
    private TextView tv_progress;               //进度
    private ListView listview;                  //数据listview
    private GridView gridview;                  //数据gridview
    private List<ShopOrderRecource> shopOrderRecourceListOne = new ArrayList<>();         //第一个数据
    private List<ShopOrderRecource> shopOrderRecourceListTwo = new ArrayList<>();         //第二个数据

    //静态数据
    private List<String> listOne = Arrays.asList("订单名称", "份数", "订单名称", "截止日期", "位置", "性别", "年龄", "城市", "行业", "用户标签", "佣金设置", "宣传产品链接", "支付金额");
    private List<String> listTwo = Arrays.asList("浏览量", "收藏量", "任务完成", "礼品领取", "分享量", "反馈量", "备用金");
    private TextView tv_sell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_detail);
    }

    @Override
    public void setupViews() {
        setTitleLayout("订单详情");
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        progress_bar_h = (ProgressBar) findViewById(R.id.progress_bar_h);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        listview = (ListView) findViewById(R.id.listview);
        gridview = (GridView) findViewById(R.id.gridview);
        tv_sell = (TextView) findViewById(R.id.tv_sell);
        // The ll_sell click reaches onClick, which has no case for it, so the tap only hides the
        // keyboard.
        findViewById(R.id.ll_sell).setOnClickListener(this);
        setData();
    }

    /**
     * Both loops append to the lists, and each list is then bound to an adapter that reads the
     * same list object.
     */
    private void setData() {
        //存数据
        for (String str : listOne) {
            ShopOrderRecource shopOrderRecource = new ShopOrderRecource();
            shopOrderRecource.setTitle(str);
            // Every listOne row gets the same fixed value text.
            shopOrderRecource.setValue("传单派发");
            shopOrderRecourceListOne.add(shopOrderRecource);
        }
        for (int i = 0; i < listTwo.size(); i++) {
            String str = listTwo.get(i);
            ShopOrderRecource shopOrderRecource = new ShopOrderRecource();
            shopOrderRecource.setTitle(str);
            // The value is the text "12" followed by the index, so index 0 gives "120" and index 6
            // gives "126".
            shopOrderRecource.setValue("12" + i);
            // Each of listTwo's seven indexes, 0 to 6, has its own start and end color; a later
            // index would match no case and get no colors set. Index 6 sets the same color for
            // both ends.
            switch (i) {
                case 0:
                    shopOrderRecource.setStartClor(Color.parseColor("#FFB448"));
                    shopOrderRecource.setEndColor(Color.parseColor("#FF6C00"));
                    break;
                case 1:
                    shopOrderRecource.setStartClor(Color.parseColor("#127EF8"));
                    shopOrderRecource.setEndColor(Color.parseColor("#5ADAFF"));
                    break;
                case 2:
                    shopOrderRecource.setStartClor(Color.parseColor("#1BBB23"));
                    shopOrderRecource.setEndColor(Color.parseColor("#3CE697"));
                    break;
                case 3:
                    shopOrderRecource.setStartClor(Color.parseColor("#B090F7"));
                    shopOrderRecource.setEndColor(Color.parseColor("#967EFD"));
                    break;
                case 4:
                    shopOrderRecource.setStartClor(Color.parseColor("#3D73FF"));
                    shopOrderRecource.setEndColor(Color.parseColor("#74A2FF"));
                    break;
                case 5:
                    shopOrderRecource.setStartClor(Color.parseColor("#FF3F49"));
                    shopOrderRecource.setEndColor(Color.parseColor("#FF848A"));
                    break;
                case 6:
                    shopOrderRecource.setStartClor(Color.parseColor("#187AF6"));
                    shopOrderRecource.setEndColor(Color.parseColor("#187AF6"));
                    break;
            }
            shopOrderRecourceListTwo.add(shopOrderRecource);
        }
        //设置listview
        listview.setAdapter(new CommonAdapter<ShopOrderRecource>(mContext, R.layout.item_shop_order_text, shopOrderRecourceListOne) {
            @Override
            protected void convert(ViewHolder holder, ShopOrderRecource o, int position) {
                holder.setText(R.id.tv_title, o.getTitle());
                holder.setText(R.id.tv_value, o.getValue());
            }
        });
        //设置gridview
        gridview.setAdapter(new CommonAdapter<ShopOrderRecource>(mContext, R.layout.item_shop_order_feedback, shopOrderRecourceListTwo) {
            @Override
            protected void convert(ViewHolder holder, ShopOrderRecource o, int position) {
                holder.setText(R.id.tv_title, o.getTitle());
                RoundProgressBar rpb = (RoundProgressBar) holder.getView(R.id.rpb);
                // Every cell shows a fixed progress of 90.0, with the item's value as its second
                // text and the colors chosen in setData.
                rpb.setCurrentProgress(90.0);
                rpb.setSecondText(o.getValue());
                rpb.setProgressStartColor(o.getStartClor());
                rpb.setProgressEndColor(o.getEndColor());
            }
        });
    }


    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click; only leftlayout has an action, which finishes the
        // activity.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.leftlayout:
                finish();
                break;
        }
    }
}
