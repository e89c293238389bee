/*
 * Lets the user pick interest tags for a new group chat and returns them to the calling screen.
 * setupViews requests the tag list from the server, and the callback stores it in labelEnityList
 * and fills the TagFlowLayout through initChildView. On "next", the selected positions are mapped
 * back to LabelEnity objects, serialized to one JSON string and returned under "labels" with
 * RESULT_OK. Back and the title's left button finish without a result.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.LabelEnity;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TeamTagActivity extends IndexActivity {
    private static final int SELECT_MAP_ADDR = 0x01;

    TagFlowLayout id_flowlayout;
    /**
     * Kept in the same order as the flow layout positions, so a selected position i maps to
     * element i of this list.
     */
    private List<LabelEnity> labelEnityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_tag);
    }

    @Override
    public void setupViews() {
        setTitleLayout("新建群聊");
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);

        id_flowlayout = findViewById(R.id.id_flowlayout);

        getTeamLabels();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.leftlayout:
                finish();
                break;

            case R.id.next_btn:
                Set<Integer> integers = id_flowlayout.getSelectedList();

                List<LabelEnity> mLabelEnities = new ArrayList<>();

                // At least one tag must be chosen; otherwise a toast is shown and the screen stays
                // open.
                if (integers == null || integers.size() == 0) {
                    new XZToast(mContext, "请选择兴趣标签");
                    return;
                }

                // Walks positions in list order, so the returned tags follow the server order
                // rather than the order of the taps. Selecting {2, 0} yields [tag 0, tag 2]. If
                // the list never loaded, an empty array is returned.
                if (labelEnityList != null) {
                    for (int i = 0; i < labelEnityList.size(); i++) {
                        if (integers.contains(i)) {
                            mLabelEnities.add(labelEnityList.get(i));
                        }
                    }
                }

                // fastjson writes the selected entities as one JSON array string, so the caller
                // must parse it back into LabelEnity objects.
                String json = JSON.toJSONString(mLabelEnities);

                Intent intent = new Intent();
                intent.putExtra("labels", json);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**********************************************获取标签***************************************************/

    private void getTeamLabels() {
        showProgressDialog();
        List<ParamsKey> params = new ArrayList<>();
        // Credentials are read through the application instance rather than the activity context.
        String uid = Common.getUid(LoveLifeApp.getInstance());
        String token = Common.getToken(LoveLifeApp.getInstance());
        params.add(new ParamsKey(true, "uid", uid));
        params.add(new ParamsKey(true, "token", token));

        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject object) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("arrayStr", object.getString("data"));
                // The "data" field is parsed as an array of LabelEnity.
                labelEnityList = JSONObject.parseArray(object.getString("data"),LabelEnity.class);
                // If the data cannot be turned into a list, the flow layout is left empty and
                // "next" will find no selection.
                if (labelEnityList == null)
                    return;

                initChildView();
            }

        }, "https://www.api-host.example/index.php" + GlobalInterface.GROUP_LABEL, FeatureFunction.spellParams(params));

    }

    private void initChildView(){
        id_flowlayout.setAdapter(new TagAdapter<LabelEnity>(labelEnityList) {
            @Override
            public View getView(FlowLayout parent, int position, LabelEnity tag) {
                // Inflating with the flow layout as parent but not attaching lets its layout
                // params apply; the returned view is then added by the flow layout.
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.label_text_two, id_flowlayout, false);
                tv.setText(tag.name);
                return tv;
            }
        });
    }
}
