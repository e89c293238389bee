/*
 * Shows a search screen where an editor opens the results screen on the keyboard's search action,
 * above three grids of recommended items filled from one server request. getSquareList sends uid
 * and token and parses the "data" field into a SquareSearch that holds three lists. showData then
 * builds one adapter and one click listener per grid, and a tap opens the detail screen with the
 * item's id as "sid". Pull-to-refresh and an UpdateFriednCircle event both call getSquareList
 * again; the load-more gesture only closes its own spinner. EventBus registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.SquareEnity;
import com.ixdelix.entity.SquareSearch;
import com.ixdelix.event.UpdateFriednCircle;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SquareSearchActivity extends IndexActivity {
    private final static int RESQUEST_CODE_MAP = 1;
    MaterialRefreshLayout mRefreshLaout;

    /**
     * Holds the last parsed recommendation response. It is assigned only in the success callback,
     * just before showData reads its three lists.
     */
    private SquareSearch squareEnity;
    private String mSearchContent;
    private boolean isNear;

    private EditText et_content;
    GridView gridview_one , gridview_two , gridview_three;
    /**
     * All three adapters are replaced on every successful load, not updated in place.
     */
    private CommonAdapter<SquareEnity> mOneAdapter,mTwoAdapter,mThreeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_search);
        // Registers the activity so onMessageEvent can receive events; onDestroy undoes this, so
        // the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        // The refresh layout is looked up before getSquareList runs at the end of this method,
        // because both network callbacks call finish methods on it.
        mRefreshLaout = findViewById(R.id.refresh_view);
        et_content = findViewById(R.id.et_content);
        gridview_one = findViewById(R.id.gridview_one);
        gridview_two = findViewById(R.id.gridview_two);
        gridview_three = findViewById(R.id.gridview_three);

        // All five click targets go to onClick below, which tells them apart by view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_one).setOnClickListener(this);
        findViewById(R.id.ll_two).setOnClickListener(this);
        findViewById(R.id.ll_three).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);

        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for every other action lets
                // the editor's default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    // 跳转到搜索结果
                    String content = et_content.getText().toString();
                    if (content == null) {
                        content = "";
                    }
                    // The text is passed exactly as typed, without trimming; for example, "  cat"
                    // reaches the results screen as its "content" extra with the spaces kept.
                    startActivity(new Intent(mContext,SquareSearchResultActivity.class).putExtra("content",content));
                    return true;
                }
                return false;
            }

        });

        initRefreshLayout();
        getSquareList();
    }

    /**
     * Requests the recommendation data, which has no paging; every reload fetches the same full
     * set and rebuilds the grids.
     */
    public void getSquareList() {
        String url = "https://www.api-host.example/index.php" + GlobalInterface.SQUARE_SEARCH_RECOMMEND;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        // The progress dialog is hidden in both the error and the completion callbacks.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                mRefreshLaout.finishRefresh();
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject jsonObject) {
                // Both the refresh and the load-more indicators are finished before the success
                // check, so whichever gesture started the load is closed even when the server
                // reports failure.
                mRefreshLaout.finishRefreshLoadMore();
                mRefreshLaout.finishRefresh();
                hideProgressDialog();
                if (!success) {
                    return;
                }

                String dataString = jsonObject.getString("data");
                // The "data" field is one object holding three lists, not an array, so it is
                // parsed as a single SquareSearch; parseObject here is the static method that
                // JSONArray inherits.
                squareEnity = JSONArray.parseObject(dataString , SquareSearch.class);
                showData();
            }
        }, url, params);

    }

    private void showData(){
        // The lists are captured as finals, so each grid's click listener indexes into the same
        // list its adapter displays; a later reload replaces both together.
        final List<SquareEnity> oneList = squareEnity.getHots();
        final List<SquareEnity> twoList = squareEnity.getPops();
        final List<SquareEnity> threeList = squareEnity.getDathots();

        // All three grids share the same cell layout and show only each item's small image.
        mOneAdapter = new CommonAdapter<SquareEnity>(mContext,R.layout.item_square_search_item,oneList) {
            @Override
            protected void convert(ViewHolder holder, SquareEnity item, int position) {
                ImageView imageView = holder.getView(R.id.iv_pic);
                GlideUtils.load(mContext,item.getSmall_img(),imageView);
            }
        };
        gridview_one.setAdapter(mOneAdapter);
        gridview_one.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with an empty id ignore taps instead of opening a detail screen without an
                // "sid".
                if(TextUtils.isEmpty(oneList.get(position).getId())){
                    return;
                }
                Intent intent = new Intent(mContext,SquareDetailActivity.class);
                intent.putExtra("sid",oneList.get(position).getId());
                startActivity(intent);
            }
        });

        mTwoAdapter = new CommonAdapter<SquareEnity>(mContext,R.layout.item_square_search_item,twoList) {
            @Override
            protected void convert(ViewHolder holder, SquareEnity item, int position) {
                ImageView imageView = holder.getView(R.id.iv_pic);
                GlideUtils.load(mContext,item.getSmall_img(),imageView);
            }
        };
        gridview_two.setAdapter(mTwoAdapter);
        gridview_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(TextUtils.isEmpty(twoList.get(position).getId())){
                    return;
                }
                Intent intent = new Intent(mContext,SquareDetailActivity.class);
                intent.putExtra("sid",twoList.get(position).getId());
                startActivity(intent);
            }
        });

        mThreeAdapter = new CommonAdapter<SquareEnity>(mContext,R.layout.item_square_search_item,threeList) {
            @Override
            protected void convert(ViewHolder holder, SquareEnity item, int position) {
                ImageView imageView = holder.getView(R.id.iv_pic);
                GlideUtils.load(mContext,item.getSmall_img(),imageView);
            }
        };
        gridview_three.setAdapter(mThreeAdapter);
        gridview_three.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(TextUtils.isEmpty(threeList.get(position).getId())){
                    return;
                }
                Intent intent = new Intent(mContext,SquareDetailActivity.class);
                intent.putExtra("sid",threeList.get(position).getId());
                startActivity(intent);
            }
        });

    }

    /**
     * Just reloads the same recommendation set, because the request takes no page number.
     */
    private void loadMoreData() {
        getSquareList();
    }

    /**
     * Same request as the first load; showData then builds fresh adapters from the new response.
     */
    private void refreshData() {
        getSquareList();
    }

    private void initRefreshLayout(){
        // Load-more is enabled, but its callback below sends no request and only closes the
        // spinner.
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener(){
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The spinner is closed right away because this screen has no further pages to
                // fetch.
                super.onRefreshLoadMore(materialRefreshLayout);
                mRefreshLaout.finishRefreshLoadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden for every click before the click is dispatched by view id.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case  R.id.ll_one:
                // The same list activity serves all three rankings and is told apart only by the
                // "title" extra; the ll_two and ll_three cases below follow the same pattern.
                startActivity(new Intent(mContext,SquareListClassifyActivity.class).putExtra("title","热点榜"));
                break;
            case  R.id.ll_two:
                startActivity(new Intent(mContext,SquareListClassifyActivity.class).putExtra("title","人气榜单"));
                break;

            case  R.id.ll_three:
                startActivity(new Intent(mContext,SquareListClassifyActivity.class).putExtra("title","最热视频"));
                break;

            case R.id.tv_right:
                // Only clears the editor; no search is sent until the keyboard's search action
                // fires.
                et_content.setText("");
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must mirror the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode lets refreshData touch the refresh layout and dialogs safely from the event
     * delivery.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateFriednCircle event) {
        refreshData();
    }
}
