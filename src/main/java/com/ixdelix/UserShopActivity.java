/*
 * Builds the shop menu: a grid of seven fixed entries, each opening its own activity when tapped,
 * plus three rows (ll_one, ll_two, ll_three) that open money screens with a "type" extra. The
 * grid's click switch is keyed on position, so it depends on the order of the list built in
 * setupViews. The adapter shows a count badge only on the entries at positions 1 and 2.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixdelix.entity.ShopItem;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.Arrays;
import java.util.List;

public class UserShopActivity extends IndexActivity implements View.OnClickListener {


    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_shop_activity);
        // Sets mContext to this activity, which the adapter, the drawable lookup and every Intent
        // here use.
        mContext = this;
    }

    @Override
    public void setupViews() {

        findViewById(R.id.leftlayout).setOnClickListener(this);

        gridView = (GridView)findViewById(R.id.gridview);

        findViewById(R.id.ll_one).setOnClickListener(this);
        findViewById(R.id.ll_two).setOnClickListener(this);
        findViewById(R.id.ll_three).setOnClickListener(this);


        // The order of this list defines the positions the click switch below maps to activities;
        // reordering or inserting an entry means updating that switch and the badge positions as
        // well.
        List<ShopItem> datas = Arrays.asList(
                new ShopItem(R.drawable.shop_one,"已发放劵"),
                new ShopItem(R.drawable.shop_two,"反馈"),
                new ShopItem(R.drawable.shop_three,"评价"),
                new ShopItem(R.drawable.shop_four,"我的订单"),
                new ShopItem(R.drawable.shop_five,"发单"),
                new ShopItem(R.drawable.shop_six,"扫描二维码"),
                new ShopItem(R.drawable.shop_seven,"邮寄礼品"));

        gridView.setAdapter(new CommonAdapter<ShopItem>(mContext, R.layout.shop_resoure_item, datas) {
            @Override
            protected void convert(ViewHolder viewHolder, ShopItem item, int position) {

               // getDrawable resolves the resource id the ShopItem carries.
               viewHolder.setImageDrawable(R.id.iv_image, mContext.getResources().getDrawable(item.getDrable()));

                viewHolder.setText(R.id.tv_name,item.getName());

                // Views in the grid are recycled, so the badge visibility is set on every bind,
                // not only for positions 1 and 2. Otherwise a recycled cell could keep a badge it
                // should not show.
                if(position == 1 || position == 2)
                    viewHolder.setVisible(R.id.count,true);
                else viewHolder.setVisible(R.id.count,false);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case matches one list index, 0 to 6. There is no default, so a position
                // outside that range does nothing.
                switch (position){
                    case 0:
                        startActivity(new Intent(mContext,ShopCouponActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(mContext,ShopFeedbackActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(mContext,ShopCommentActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(mContext,ShopOrderActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(mContext,OrderMakeActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(mContext,MyCaptureActivity.class));
                        break;
                    case 6:
                        startActivity(new Intent(mContext,MailGiftActivity.class));
                        break;
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        int id = v.getId();
        if(id == R.id.leftlayout){
            finish();
        }else if(id == R.id.ll_one){
            // ll_one and ll_two open the same activity and differ only in the "type" extra, 1 and
            // 0; ll_three opens ReserveMoneyActivity with type 0.
            startActivity(new Intent(mContext,ShopPutMonmeyActivity.class).putExtra("type",1));
        }else if(id == R.id.ll_two){
            startActivity(new Intent(mContext,ShopPutMonmeyActivity.class).putExtra("type",0));
        }else if(id == R.id.ll_three){
            startActivity(new Intent(mContext,ReserveMoneyActivity.class).putExtra("type",0));
        }
    }
}
