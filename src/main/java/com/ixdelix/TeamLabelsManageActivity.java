/*
 * Lets the user edit a group's labels. It fetches the full label list, preselects in a
 * TagFlowLayout the labels already on the group passed as "mGroup", and returns the chosen labels
 * as a JSON string when the next button is pressed. mGroup is set in onCreate before the
 * getTeamLabels callback runs initChildView, which reads its labels. The result goes back through
 * setResult with RESULT_OK under the key "labels".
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
import com.ixdelix.entity.Group;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 修改群聊标签
 */

public class TeamLabelsManageActivity extends IndexActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teamlabelsmanage);

		// Read here because initChildView later uses mGroup.labels for preselection.
		mGroup = (Group) getIntent().getSerializableExtra("mGroup");
	}

	@Override
	public void setupViews() {
		setTitleLayout("修改群聊标签");
		findViewById(R.id.next_btn).setOnClickListener(this);

		id_flowlayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
		getTeamLabels();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
        hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
			case R.id.next_btn: {

				// The flow layout reports selected positions, and these index into labelEnityList.
				Set<Integer> selectedList = id_flowlayout.getSelectedList();
				List<LabelEnity> choose = new ArrayList<>();
				// An empty selection shows a toast and returns without setting a result, so the
				// screen stays open.
				if(selectedList== null || selectedList.size()==0){
					new XZToast(mContext,"请选择兴趣标签");
					return;
				}

				if(labelEnityList != null){
					// Walking the list in order keeps the chosen labels in fetched order: selected
					// positions {2,0} give the entries at 0 and then 2.
					for(int i =0;i<labelEnityList.size();i++){
						if(selectedList.contains(i)){
							choose.add(labelEnityList.get(i));
						}
					}
				}
				String labels = JSON.toJSONString(choose);
				Intent intent = new Intent();
				intent.putExtra("labels", labels);
				setResult(RESULT_OK, intent);
				finish();
			}
				break;
			}
	}

	TagFlowLayout id_flowlayout;

	private List<LabelEnity> labelEnityList;
	private Group mGroup;

	/**
	 * Unlike the other requests, the parameters go as ParamsKey entries joined by
	 * FeatureFunction.spellParams.
	 */
	private void getTeamLabels() {
		showProgressDialog();
		List<ParamsKey> mList = new ArrayList<>();

		String userPhone = Common.getUid(LoveLifeApp.getInstance());
		String token = Common.getToken(LoveLifeApp.getInstance());

		mList.add(new ParamsKey(true, "uid", userPhone));
		mList.add(new ParamsKey(true,"token", token));

		getData(new CallBack<JSONObject>() {
					@Override
					public void onError(VolleyError error) {
						hideProgressDialog();
						new XZToast(mContext, error.errorMsg);
					}

					@Override
					public void onComplete(boolean isSucceed, JSONObject response) {
						hideProgressDialog();
						if (!isSucceed) {
							return;
						}
						String arrayStr = response.getString("data");
						Log.e("arrayStr", arrayStr);
						labelEnityList = JSONObject.parseArray(arrayStr, LabelEnity.class);
						// The tag view is built only after the label list has parsed.
						if(labelEnityList!= null){
							initChildView();
						}
					}
				}, "https://www.app.example/index.php" + GlobalInterface.GROUP_LABEL, FeatureFunction.spellParams(mList));

	}

	/**
	 * Matches the group's label names against the fetched labels: fetched [A,B,C] with group
	 * labels ["C","A"] marks indices 0 and 2, which become the preselected set passed to the
	 * adapter.
	 */
	private void initChildView(){
		List<String> labelAll = mGroup.labels;//已选的兴趣
		for(String la: labelAll){
			for(LabelEnity enity : labelEnityList){
				if(la.equals(enity.name)){
					enity.isChoose = true;
					// Stops at the first entity with that name, so a name that appears twice marks
					// only its first occurrence.
					break;
				}
			}
		}
		Set<Integer> preSelected = new HashSet<>();
		for(int i = 0; i < labelEnityList.size(); i++){
			if(labelEnityList.get(i).isChoose){
				preSelected.add(i);
			}
		}
		TagAdapter<LabelEnity> tagAdapter = new TagAdapter<LabelEnity>(
				labelEnityList)
		{
			@Override
			public View getView(FlowLayout parent, int position, LabelEnity mVals)
			{
				TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.label_text_two,
						id_flowlayout, false);
				tv.setText(mVals.name);
				return tv;
			}
		};
		tagAdapter.setSelectedList(preSelected);
		id_flowlayout.setAdapter(tagAdapter);

	}
}
