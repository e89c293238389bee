/*
 * Shows paged keyword search results in a grid. setupViews reads the keyword from the "content"
 * extra and loads page 1. After that, each edit of the field trims the text and reloads from page
 * 1, pull-to-refresh does the same, and load-more asks for the next page while currPage is below
 * totalPage. The state field tells the shared network callback whether to replace or append to
 * mList, and tells showData whether to build a new adapter or only notify the existing one. An
 * UpdateFriednCircle event also reloads page 1.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.ImageEnity;
import com.ixdelix.entity.SquareEnity;
import com.ixdelix.event.UpdateFriednCircle;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.CircleImageView;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SquareSearchResultActivity extends IndexActivity {
    private final static int RESQUEST_CODE_MAP = 1;
    MaterialRefreshLayout mRefreshLaout;

    /**
     * The grid's backing list is never reassigned; results are cleared and appended in place, so
     * notifying the adapter is enough to redraw the grid.
     */
    private List<SquareEnity> mList = new ArrayList<>();
    private String title;
    private String mSearchContent;

    private EditText et_content;
    GridView gridview;
    private CommonAdapter<SquareEnity> mAdapter;

    /**
     * Both page fields are overwritten from the server's "pageInfo" after each successful
     * response.
     */
    private int currPage = 1;
    private int totalPage = 1;
    private int pageSize = 20;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    private int state = STATE_NORMAL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_search_result);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        // The keyword arrives untrimmed from the search screen; only later edits go through the
        // trim in the text watcher.
        mSearchContent = getIntent().getStringExtra("content");

        gridview = findViewById(R.id.gridview);
        mRefreshLaout = findViewById(R.id.refresh_view);
        et_content = findViewById(R.id.et_content);
        // The text is set before the watcher is added, so filling the field from the extra does
        // not fire afterTextChanged and start a second load.
        et_content.setText(mSearchContent);

        findViewById(R.id.tv_right).setOnClickListener(this);

        initRefreshLayout();

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including each keystroke, starts a new page-1 request; for
                // example, "  cat " is sent as "cat".
                mSearchContent = et_content.getText().toString();
                if (mSearchContent == null) {
                    mSearchContent = "";
                }
                mSearchContent = mSearchContent.trim();
                refreshData();
            }
        });

        // The first load is set up explicitly as a normal page-1 load, so showData creates the
        // adapter.
        state = STATE_NORMAL;
        currPage = 1;
        getSquareList();
    }

    public void getSquareList() {
        String url = "https://www.api-host.example/index.php" + GlobalInterface.SQUARE_SEARCH_LIST;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        // The page number is sent as a string; after loadMoreData runs it is already the next
        // page.
        params.put("page", "" + currPage);
        params.put("keyword", mSearchContent);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean success, JSONObject jsonObject) {
                hideProgressDialog();
                if (!success) {
                    onLoadFailed();
                    return;
                }

                // A normal or refresh load replaces the list; only a load-more appends to it.
                if (state != STATE_MORE) {
                    if (mList != null && mList.size() > 0) {
                        mList.clear();
                    }
                }
                JSONObject pageObject = jsonObject.getJSONObject("pageInfo");
                if (pageObject != null) {
                    // The server's values win over the local ones. For example, a load-more raises
                    // currPage from 1 to 2; a reply with page 2 and pageCount 3 sets currPage=2
                    // and totalPage=3, so one more load-more is allowed. Without pageInfo the
                    // local values are kept.
                    totalPage = pageObject.getIntValue("pageCount");
                    currPage = pageObject.getIntValue("page");
                }

                String dataString = jsonObject.getString("data");

                // An empty or null result adds nothing, but showData still runs, so the spinner
                // closes and a new search with no hits shows an empty grid.
                List<SquareEnity> list = JSONArray.parseArray(dataString , SquareEnity.class);
                if (list != null && list.size() > 0) {
                    mList.addAll(list);
                }

                showData();
            }
        }, url, params);

    }

    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                // A new adapter is created over mList on each normal load, which resets the grid
                // to the top of the new results.
                mAdapter = new CommonAdapter<SquareEnity>(mContext, R.layout.item_square_list_item, mList) {
                    @Override
                    protected void convert(ViewHolder holder, SquareEnity item, int position) {
                        CircleImageView circleImageView = holder.getView(R.id.iv_head);
                        ImageView imageView = holder.getView(R.id.iv_pic);

                        String imagePath = "";
                        String videoPath = "";
                        List<ImageEnity> list = item.getImage();
                        // Only the first media entry decides the cell picture; an item with no
                        // media loads an empty path.
                        if (list != null && list.size() > 0) {
                            imagePath = list.get(0).getSmallUrl();
                            videoPath = list.get(0).getFengmian();
                        }

                        // When the first entry's small URL is a video according to
                        // FeatureFunction.isVideo, the getFengmian URL is loaded instead and the
                        // play marker is shown.
                        if (FeatureFunction.isVideo(imagePath)) {
                            GlideUtils.load(mContext, videoPath, imageView);
                            // Visibility is set in both branches, because a recycled cell could
                            // otherwise keep the marker from a video item.
                            holder.setVisible(R.id.iv_video, true);
                        } else {
                            GlideUtils.load(mContext, imagePath, imageView);
                            holder.setVisible(R.id.iv_video, false);
                        }
                        GlideUtils.loadHead(mContext, item.getHead(), circleImageView);
                        // Each text is always set, so a recycled cell does not keep the previous
                        // item's text.
                        holder.setText(R.id.tv_name, item.getName());
                        holder.setText(R.id.tv_play_count, item.getBrowse_count());
                        holder.setText(R.id.tv_money, item.getReward_money());
                        holder.setText(R.id.tv_content, item.getContent());
                    }
                };
                gridview.setAdapter(mAdapter);
                // Each case closes the indicator of the gesture that caused the load: refresh for
                // normal or refresh loads, load-more for appends.
                mRefreshLaout.finishRefresh();
                break;

            case STATE_REFREH:
                mAdapter.notifyDataSetChanged();
                mRefreshLaout.finishRefresh();
                break;

            case STATE_MORE:
                mAdapter.notifyDataSetChanged();
                mRefreshLaout.finishRefreshLoadMore();
                break;

            default:
                break;
        }

    }

    /**
     * Undoes the page increment made by loadMoreData. For example, a failed request for page 2
     * puts currPage back to 1, so the next load-more asks for page 2 again.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        // The page is raised before the request, so the "page" parameter carries the next page.
        currPage = currPage + 1;
        getSquareList();
    }

    private void refreshData() {
        state = STATE_NORMAL;
        currPage = 1;
        getSquareList();
    }

    private void initRefreshLayout() {
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // For example, with currPage 3 and totalPage 3, no request is sent; the
                // no-more-data message is created and the spinner is closed.
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.tv_right:
                // Clearing the field fires afterTextChanged, which reloads page 1 with an empty
                // keyword.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateFriednCircle event) {
        // Any UpdateFriednCircle event restarts the current keyword search from page 1.
        refreshData();
    }
}
