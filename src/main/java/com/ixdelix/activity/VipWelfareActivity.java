/*
 * Lets the user pick up to three member-welfare rules, each tied to a spending threshold: a
 * discount, a G gift and a points gift. The results go back to the calling screen. setupViews
 * binds the six input fields and three check boxes. The confirm button routes through onClick to
 * getContent, which validates the checked rows, fills the shared welfarList and content buffer,
 * and reports whether the result may be returned. Only when getContent succeeds are both values
 * put into the result intent and the activity finished.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.entity.VipWelfare;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：会员福利
 */
public class VipWelfareActivity extends IndexActivity {
	
	/**满消费几折*/
	private EditText discountTotalNumEdt,discountNumEdt;
	/**
	 * Enables the discount row; its two fields are read and required only while it is checked.
	 */
	private CheckBox discountCheckBox;
	
	/**满消费赠送G*/
	private EditText GTotalNumEdt,GNumEdt;
	private CheckBox GCheckBox;
	
	/**满消费赠送积分*/
	private EditText pointsTotalNumEdt,pointsNumEdt;
	private CheckBox pointsCheckBox;
	
	/**
	 * Rebuilt by getContent on every confirm and sent back as the welfareList extra; entries use
	 * type 1 for discount, 2 for G and 3 for points.
	 */
	private List<VipWelfare> welfarList = new ArrayList<>();
	
	/**
	 * Summary text of all checked rows, joined in the order discount, G, points, and returned as
	 * the content extra.
	 */
	private StringBuffer content = new StringBuffer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_welfare);
	}

	@Override
	public void setupViews() {
		setTitleLayout(getResources().getString(R.string.vip_welfare));
		initView();
	}
	
	private void initView(){
		discountTotalNumEdt = (EditText) findViewById(R.id.consume_num);
		discountNumEdt = (EditText) findViewById(R.id.discount_num);
		discountCheckBox = (CheckBox) findViewById(R.id.select_checkbox01);
		
		GTotalNumEdt = (EditText) findViewById(R.id.consume_G_num);
		GNumEdt = (EditText) findViewById(R.id.discount_G_num);
		GCheckBox = (CheckBox) findViewById(R.id.select_checkbox02);
		
		pointsTotalNumEdt = (EditText) findViewById(R.id.points_conpus_num);
		pointsNumEdt = (EditText) findViewById(R.id.points_num);
		pointsCheckBox = (CheckBox) findViewById(R.id.select3_checkbox01);
		
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Hides the keyboard before any click is handled, so it does not linger after the screen
		// finishes.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.ok_btn:
			if(getContent()){
				Intent intent = new Intent();
				intent.putExtra("content", content.toString());
				// The cast holds because the field is an ArrayList, which is Serializable.
				intent.putExtra("welfareList", (Serializable)welfarList);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**用来拼接字符*/
	private boolean getContent(){
		// 每次提交重新拼接，避免上次校验失败留下的条目重复
		welfarList.clear();
		content.setLength(0);
		
		String discountContent=null,gContent=null,pointsContent=null;
		
		if(discountCheckBox.isChecked()){//被选中
			String discountTotalNum = discountTotalNumEdt.getText().toString().trim();
			String discountNum = discountNumEdt.getText().toString().trim();
			
			// A checked row with either field blank aborts the whole submit with a toast; rows
			// already added stay in welfarList until the next call clears them.
			if(TextUtils.isEmpty(discountTotalNum)||TextUtils.isEmpty(discountNum)){
				new XZToast(mContext, "请填写输入框内容");
				return false;
			}
			
			// Builds the row text from fixed resource fragments around the typed values, e.g.
			// amounts 100 and 8 give consume_tv01 + 100 + consume_tv02 + discount_tv01 + 8 +
			// discount_tv02.
			discountContent=getResources().getString(R.string.consume_tv01)+discountTotalNum+getResources().getString(R.string.consume_tv02)
      			  	 				 +getResources().getString(R.string.discount_tv01)+discountNum+getResources().getString(R.string.discount_tv02);
			
			VipWelfare entity = new VipWelfare();
			entity.type = 1;
			entity.totalprice = discountTotalNum;
			entity.number = discountNum;
			entity.content = discountContent;
			welfarList.add(entity);
		}
		
		if(GCheckBox.isChecked()){
			String GTotalNum = GTotalNumEdt.getText().toString().trim();
			String GNum = GNumEdt.getText().toString().trim();
			
			if(TextUtils.isEmpty(GTotalNum)||TextUtils.isEmpty(GNum)){
				new XZToast(mContext, "请填写输入框内容");
				return false;
			}
			
			gContent=getResources().getString(R.string.consume_tv01)+GTotalNum
					+getResources().getString(R.string.consume_tv02)+getResources().getString(R.string.G_tv01)
					+GNum+getResources().getString(R.string.G_tv02);
			
			VipWelfare entity = new VipWelfare();
			entity.type = 2;
			entity.totalprice = GTotalNum;
			entity.number = GNum;
			entity.content = gContent;
			welfarList.add(entity);
		}
		
		if(pointsCheckBox.isChecked()){
			String pointsTotalNum = pointsTotalNumEdt.getText().toString().trim();
			String pointsNum = pointsNumEdt.getText().toString().trim();
			
			if(TextUtils.isEmpty(pointsTotalNum)||TextUtils.isEmpty(pointsNum)){
				new XZToast(mContext, "请填写输入框内容");
				return false;
			}
			
			// The points row reuses the G_tv01 prefix and ends with point_tv0.
			pointsContent=getResources().getString(R.string.consume_tv01)+pointsTotalNum+getResources().getString(R.string.consume_tv02)
					+getResources().getString(R.string.G_tv01)+pointsNum+getResources().getString(R.string.point_tv0);
			
			VipWelfare entity = new VipWelfare();
			entity.type = 3;
			entity.totalprice = pointsTotalNum;
			entity.number = pointsNum;
			entity.content = pointsContent;
			welfarList.add(entity);
		}
		
		// Unchecked rows leave their text null, so isEmpty skips them and only checked rows reach
		// the summary.
		if(!TextUtils.isEmpty(discountContent)){
			content.append(discountContent);
		}
		if(!TextUtils.isEmpty(gContent)){
			content.append(gContent);
		}
		if(!TextUtils.isEmpty(pointsContent)){
			content.append(pointsContent);
		}
		
		// With every box unchecked the list stays empty after the clear, so the user is asked to
		// pick at least one welfare and nothing is returned.
		if(welfarList == null || welfarList.size()<=0){
			new XZToast(mContext, "请至少选择一项会员福利");
			return false;
		}
		return true;
	}
	
}
