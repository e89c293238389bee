/*
 * Shows the user's collected posts in a paged grid with pull-to-refresh and load-more. The state
 * field records which kind of request is in flight. getSquareList posts uid, token, a fixed type
 * and the page number, and on success it either replaces or extends mList and then calls showData.
 * showData builds the adapter in the normal state and only notifies it in the other states.
 * currPage and totalPage come from the response's pageInfo; loadMoreData advances currPage before
 * requesting, and finishFailedRequest steps it back on failure so the same page can be requested
 * again.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.R;
import com.ixdelix.SquareDetailActivity;
import com.ixdelix.entity.ImageEnity;
import com.ixdelix.entity.SquareEnity;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.CircleImageView;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的收藏页面
public class MineCollectFragmentOne extends BaseFragment implements View.OnClickListener {
    private View mView;
    /**
     * One-based page to request; overwritten by the page the server reports after a successful
     * response.
     */
    private int currPage = 1;
    /**
     * Taken from pageInfo.pageCount; load-more sends a request only while currPage is below it.
     */
    private int totalPage = 1;
    private int pageSize = 20;
    private final static int STATE_NORMAL = 0;
    private final static int STATE_REFREH = 1;
    private final static int STATE_MORE = 2;
    /**
     * Chooses whether a response replaces or extends mList and which refresh indicator gets
     * finished.
     */
    private int state = STATE_NORMAL;
    private CommonAdapter<SquareEnity> mAdapter;
    /**
     * Shared with the adapter, which reads it directly; it is cleared and extended in place so
     * notifyDataSetChanged shows the changes.
     */
    private List<SquareEnity> mList=new ArrayList<SquareEnity>();
    GridView gridview;
    MaterialRefreshLayout mRefreshLaout;

    public static MineCollectFragmentOne newInstance() {
        MineCollectFragmentOne fragment = new MineCollectFragmentOne();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragement_grid, container, false);
        return mView;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        gridview = (GridView) view.findViewById(R.id.gridview);
        mRefreshLaout=(MaterialRefreshLayout) view.findViewById(R.id.refresh_view);
        mRefreshLaout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_view);
        initRefreshLayout();

        // The first load uses the normal state so showData creates the adapter.
        state = STATE_NORMAL;
        currPage = 1;
        getSquareList();
    }

    /**
     *
     * @Description:获取广场列表
     *
     */
    public void getSquareList()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid",Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("type", "8");
        map.put("page",""+currPage);
        // A progress dialog is shown for every request and hidden in both callbacks.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                // A network error gets the same rollback as a response with a false status.
                finishFailedRequest();
            }

            @Override
            public void onComplete(boolean status, JSONObject result) {
                hideProgressDialog();
                if(!status) {
                    finishFailedRequest();
                    return;
                }

                // Normal and refresh loads replace the rows, while load-more keeps them and
                // appends.
                if(state!=STATE_MORE&&mList!=null&&mList.size()>0)
                    mList.clear();

                JSONObject pageInfo=result.getJSONObject("pageInfo");
                // Without pageInfo, currPage and totalPage keep their previous values.
                if(pageInfo!=null) {
                    totalPage=pageInfo.getIntValue("pageCount");
                    currPage=pageInfo.getIntValue("page");
                }

                // A null or empty data array adds nothing, so a refresh that returns no rows
                // leaves the grid empty.
                List<SquareEnity> newlist=JSONArray.parseArray(result.getString("data"),SquareEnity.class);
                if(newlist!=null&&newlist.size()>0) {
                    mList.addAll(newlist);
                }

                showData();
            }
        }, "https://www.app.example/index.php" + GlobalInterface.MY_COLLECTION, map);
    }

    private void showData() {

        // Normal builds the adapter and click handler over mList; refresh and more only notify the
        // existing adapter and finish their own indicator.
        switch (state) {

            case STATE_NORMAL:

                mAdapter=new CommonAdapter<SquareEnity>(mContext,R.layout.item_square_list_item,mList) {
                    @Override
                    protected void convert(ViewHolder viewHolder, SquareEnity item, int position) {
                        CircleImageView iv_head = viewHolder.getView(R.id.iv_head);
                        ImageView iv_pic = viewHolder.getView(R.id.iv_pic);
                        List<ImageEnity> imageEnities = item.getImage();

                        String smallUrl ="",fengmianUrl="";
                        // Each item's first image supplies the picture; items without images pass
                        // empty URLs.
                        if (imageEnities != null && imageEnities.size() > 0) {
                            smallUrl = imageEnities.get(0).getSmallUrl();
                            fengmianUrl=imageEnities.get(0).getFengmian();
                        }

                        // Video items show the getFengmian URL together with the video marker;
                        // other items show the small image and hide the marker.
                        if(FeatureFunction.isVideo(smallUrl)){
                            GlideUtils.load(mContext, fengmianUrl, iv_pic);
                            viewHolder.setVisible(R.id.iv_video, true);
                        }
                        else {
                            GlideUtils.load(mContext, smallUrl, iv_pic);
                            viewHolder.setVisible(R.id.iv_video, false);
                        }

                        GlideUtils.loadHead(mContext, item.getHead(), iv_head);

                        // Each text field is set only when its value is non-empty.
                        if (!TextUtils.isEmpty(item.getName())) {
                            viewHolder.setText(R.id.tv_name,item.getName());
                        }
                        if (!TextUtils.isEmpty(item.getBrowse_count())) {
                            viewHolder.setText(R.id.tv_play_count,item.getBrowse_count());
                        }
                        if (!TextUtils.isEmpty(item.getReward_money())) {
                            viewHolder.setText(R.id.tv_money,item.getReward_money());
                        }
                        if (!TextUtils.isEmpty(item.getContent())) {
                            viewHolder.setText(R.id.tv_content,item.getContent());
                        }
                    }
                };
                gridview.setAdapter(mAdapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Items without an id ignore the tap; otherwise the id is passed to the
                        // detail screen as "sid".
                        if (TextUtils.isEmpty(mList.get(position).getId())) {
                            return;
                        }
                        Intent intent = new Intent(mContext, SquareDetailActivity.class);
                        intent.putExtra("sid", mList.get(position).getId());
                        startActivity(intent);

                    }
                });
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
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        // The page advances before the request; finishFailedRequest undoes this on failure.
        currPage += 1;
        getSquareList();
    }

    private void finishFailedRequest() {
        if (state == STATE_MORE) {
            // Example: with page 2 loaded and page 3 failing, currPage returns to 2, so the next
            // load-more asks for page 3 again.
            currPage -= 1;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // Before the first successful load there is no adapter to notify, so a refresh falls back
        // to the normal state, which builds one.
        if (mAdapter == null) state = STATE_NORMAL;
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
                // Example: with currPage 3 and totalPage 3, no request is sent; a toast appears
                // and the load-more indicator is closed.
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    new XZToast(mContext,"没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });

    }
}
