/*
 * Lets the user pick an invoice type, an invoice content and a header, then returns them to the
 * screen that started it. setupViews reads the caller's PurchaseConfirmOrerInvoiceInfo and
 * "position" extras. initView then binds the views and builds the two checkbox groups, and
 * initViewData restores the earlier choices from those extras. Each click updates typeChecked or
 * contentChecked and calls switchCheckBox, which checks the box at that index and unchecks the
 * other. checkIsOk validates the input and finishes with RESULT_OK, passing back an
 * InvoiceInfoEntity, the rate for the chosen type, the position, the header and the content
 * choice.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.entity.InvoiceInfoEntity;
import com.ixdelix.entity.PurchaseConfirmOrerInvoiceInfo;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.List;

public class InvoiceMessageActivity extends IndexActivity {
	private LinearLayout normalInvoiceLayout;
	private LinearLayout taxInvoiceLayout;
	private LinearLayout orderDetailLayout;
	private LinearLayout otherGoodsDetailLayout;
	
	private CheckBox normalInvoiceCheckBox;
	private CheckBox taxInvoiceCheckBox;
	private CheckBox orderDetailCheckBox;
	private CheckBox otherGoodsDetailCheckBox;
	
	private EditText invoiceHeadEdit;
	private EditText otherGoodsDetailEdit;
	
	private TextView normalInvoiceTv;
	private TextView taxInvoiceTv;
	private TextView otherGoodsDetailHintTv;
	
	/**普通发票（电子发票）checkBox与增票checkBox集合*/
	private List<CheckBox> invoiceTypeList = new ArrayList<CheckBox>();
	/**订单明细（电子发票）checkBox与其他商品明细checkBox集合*/
	private List<CheckBox> invoiceContentList = new ArrayList<CheckBox>();
	/**发票的类型：0普通发票 1增票；内容：0订单明细  1其他商品明细*/
	private int typeChecked = 0,contentChecked = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_msg);
	}
	
	/**
	 * Stays null when the caller sends no "invoiceInfo" extra; then initViewData leaves the
	 * defaults alone and checkIsOk returns a null rate.
	 */
	private PurchaseConfirmOrerInvoiceInfo invoiceInfo;
	/**
	 * Not used here except to be passed back unchanged as the "position" result extra.
	 */
	private int position;
	/**
	 * layout02 and layout03 are visible only while the tax invoice (type 1) is selected, in both
	 * initViewData and onClick.
	 */
	private LinearLayout mLayoutTwo;
	private LinearLayout mLayoutTree;
	
	@Override
	public void setupViews() {
		setChildRightTextTitleContent(R.drawable.back_btn, R.string.ok, R.string.invoice_title);
		mTopTitleLayout.setBackgroundColor(getResources().getColor(R.color.purchase_theme_color));
		mRightLayout.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mLayoutTwo = (LinearLayout) findViewById(R.id.layout02);
		mLayoutTree = (LinearLayout) findViewById(R.id.layout03);
		//在确认订单界面  存储的发票信息
		getIntent();
		if (getIntent() != null) {
			// Defaults to 0 when the extra is absent.
			position = getIntent().getIntExtra("position", 0);
			invoiceInfo = (PurchaseConfirmOrerInvoiceInfo) getIntent().getSerializableExtra("invoiceInfo");
		}
		// Must run after invoiceInfo is read, because initViewData restores state from it.
		initView();
	}
	
	private void initView(){
		normalInvoiceLayout = (LinearLayout) this.findViewById(R.id.normal_invoice_layout);
		taxInvoiceLayout = (LinearLayout) this.findViewById(R.id.tax_invoice_layout);
		orderDetailLayout = (LinearLayout) this.findViewById(R.id.order_detail_layout);
		otherGoodsDetailLayout = (LinearLayout) this.findViewById(R.id.other_goods_detail_layout);
		normalInvoiceCheckBox = (CheckBox) this.findViewById(R.id.normal_invoice_checkBox);
		taxInvoiceCheckBox = (CheckBox) this.findViewById(R.id.tax_invoice_checkBox);
		orderDetailCheckBox = (CheckBox) this.findViewById(R.id.order_detail_checkBox0);
		otherGoodsDetailCheckBox = (CheckBox) this.findViewById(R.id.other_goods_detail_checkBox);
		invoiceHeadEdit     = (EditText) this.findViewById(R.id.invoice_headEdt);
		otherGoodsDetailEdit = (EditText) this.findViewById(R.id.other_goods_input_detailEdt);
		otherGoodsDetailHintTv = (TextView) this.findViewById(R.id.other_goods_input_hintTv);
		normalInvoiceTv   = (TextView) this.findViewById(R.id.normal_invoiceTv);
		taxInvoiceTv   = (TextView) this.findViewById(R.id.tax_invoiceTv);
		this.findViewById(R.id.ok_btn).setOnClickListener(this);
		
		this.normalInvoiceLayout.setOnClickListener(this);
		this.taxInvoiceLayout.setOnClickListener(this);
		this.orderDetailLayout.setOnClickListener(this);
		this.otherGoodsDetailLayout.setOnClickListener(this);
		
		this.normalInvoiceCheckBox.setOnClickListener(this);
		this.taxInvoiceCheckBox.setOnClickListener(this);
		this.orderDetailCheckBox.setOnClickListener(this);
		this.otherGoodsDetailCheckBox.setOnClickListener(this);
		
		// Lists are cleared before filling so they hold exactly two boxes. List order defines the
		// indexes used by typeChecked and contentChecked: 0 is normal or order detail, 1 is tax or
		// other goods.
		invoiceTypeList.clear();
		invoiceTypeList.add(normalInvoiceCheckBox);
		invoiceTypeList.add(taxInvoiceCheckBox);
		
		invoiceContentList.clear();
		invoiceContentList.add(orderDetailCheckBox);
		invoiceContentList.add(otherGoodsDetailCheckBox);
		
		initViewData();
	}
	
	private void initViewData() {
		// A type row is shown only when its rate string is non-empty, and its label gets the rate
		// plus "%)" appended. If only the tax rate is present, type 1 is forced into both the
		// field and invoiceInfo.type. For example, normal "" and valueadd "17" hide the normal
		// row, check the tax box and show layout02/03.
		if (invoiceInfo != null) {
			if (!TextUtils.isEmpty(invoiceInfo.normal)) {
				normalInvoiceLayout.setVisibility(View.VISIBLE);
				normalInvoiceTv.setText(getResources().getText(R.string.normal_invoice_type)
						+ invoiceInfo.normal + "%)");
			} else {
				normalInvoiceLayout.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(invoiceInfo.valueadd)) {
				taxInvoiceLayout.setVisibility(View.VISIBLE);
				taxInvoiceTv.setText(getResources().getText(
						R.string.tax_invoice_type)
						+ invoiceInfo.valueadd + "%)");
				if (TextUtils.isEmpty(invoiceInfo.normal)) {
					this.typeChecked = 1;
					invoiceInfo.type = 1;
				}
			} else {
				taxInvoiceLayout.setVisibility(View.GONE);
			}
			// Always reloaded from invoiceInfo.type, which is why the forced type above is also
			// written into invoiceInfo.
			typeChecked = invoiceInfo.type;
			mLayoutTree.setVisibility(typeChecked == 1 ? View.VISIBLE : View.GONE);
			mLayoutTwo.setVisibility(typeChecked == 1 ? View.VISIBLE : View.GONE);
			switchCheckBox(0, typeChecked);
			this.contentChecked = invoiceInfo.selectcontent;
			// For content 0 this clears and hides the custom-content field. Any saved content
			// written below then goes into a hidden field.
			switchCheckBox(1, contentChecked);

			if (!TextUtils.isEmpty(invoiceInfo.content)) {
				otherGoodsDetailEdit.setText(invoiceInfo.content);
			}
			if (!TextUtils.isEmpty(invoiceInfo.header)) {
				invoiceHeadEdit.setText(invoiceInfo.header);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before every click is dispatched, including back and OK.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		case R.id.right_layout:  // ok
			checkIsOk();
			break;
		// A tap on either the checkbox or its surrounding row selects the same option.
		case R.id.normal_invoice_checkBox:
		case R.id.normal_invoice_layout:
			typeChecked = 0;
			mLayoutTree.setVisibility(View.GONE);
			mLayoutTwo.setVisibility(View.GONE);
			switchCheckBox(0, typeChecked);
			break;
		case R.id.tax_invoice_checkBox:
		case R.id.tax_invoice_layout:
			typeChecked = 1;
			mLayoutTree.setVisibility(View.VISIBLE);
			mLayoutTwo.setVisibility(View.VISIBLE);
			switchCheckBox(0, typeChecked);
			break;
		case R.id.order_detail_checkBox0:
		case R.id.order_detail_layout:
			contentChecked = 0;
			switchCheckBox(1, contentChecked);
			break;
		case R.id.other_goods_detail_checkBox:
		case R.id.other_goods_detail_layout:
			contentChecked = 1;
			switchCheckBox(1, contentChecked);
			break;
		}
	}
	
	/**
	 * 点击ok时  检测必填项是否填写 
	 */
	private void checkIsOk() {
		// The header is always required. Custom content is required only when contentChecked is 1.
		// A failed check shows a toast and keeps the screen open.
		String invoiceHead = invoiceHeadEdit.getText().toString().trim();
		String invoiceContent = null;
		if (TextUtils.isEmpty(invoiceHeadEdit.getText().toString().trim())) {
			new XZToast(mContext,getResources().getString(
					R.string.invoice_head_error));
			return;
		}
		if (this.contentChecked == 1) {
			if (TextUtils
					.isEmpty(otherGoodsDetailEdit.getText().toString().trim())) {
				new XZToast(mContext, getResources().getString(
						R.string.invoice_content_erroe));
				return;
			}
		}

		// Content 0 sends the fixed order-detail string resource instead of user text.
		if (this.contentChecked == 0) {
			invoiceContent = (String) getResources().getText(
					R.string.invoice_order_detail);
		} else if (this.contentChecked == 1) {
			invoiceContent = otherGoodsDetailEdit.getText().toString()
					.trim();
		}
		
		// The rate is the caller's string for the selected type, or null when no invoiceInfo was
		// passed.
		String rate = null;
		if (invoiceInfo == null) {
			// 确认订单界面不带发票比率
		} else if (typeChecked == 0) {
			rate = invoiceInfo.normal;
		} else if (typeChecked == 1) {
			rate = invoiceInfo.valueadd;
		}
		
		InvoiceInfoEntity invoiceInfoEntity = new InvoiceInfoEntity();
		// The type travels as the string "0" or "1". The header is sent twice: inside the entity
		// and as the "head" extra.
		invoiceInfoEntity.type = String.valueOf(typeChecked);
		invoiceInfoEntity.header = invoiceHead;
		invoiceInfoEntity.content = invoiceContent;
		Intent intent = new Intent();
		intent.putExtra("InvoiceEntity", invoiceInfoEntity);//返回发票信息
		intent.putExtra("rate", rate);//返回发票比率
		intent.putExtra("position", position);
		intent.putExtra("head", invoiceHead);//发票抬头
		intent.putExtra("contentChecked", contentChecked);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 根据方法的第一个参数,判断你要操作哪个checkbox
	 * 
	 * @param group
	 * 			0表示普通发票与增票  1表示订单明细与其他商品明细
	 * @param checkedIndex
	 * 			你设置的check的下标值
	 */
	private void switchCheckBox(int group, int checkedIndex) {
		// Group 0 is the type pair and group 1 is the content pair; any other group value does
		// nothing. An index outside 0–1 leaves every box in the group unchecked. In group 1 the
		// edit and hint visibility is reapplied on each loop pass. Index 0 also erases the typed
		// custom content, so switching to order detail discards it.
		switch (group) {
		case 0:
			for (int i = 0; i < invoiceTypeList.size(); i++) {
				if (i == checkedIndex) {
					invoiceTypeList.get(i).setChecked(true);
				} else {
					invoiceTypeList.get(i).setChecked(false);
				}
			}
			break;
		case 1:
			for (int i = 0; i < invoiceContentList.size(); i++) {
				if (i == checkedIndex) {
					invoiceContentList.get(i).setChecked(true);
				} else {
					invoiceContentList.get(i).setChecked(false);
				}

					if (checkedIndex == 0) {
						otherGoodsDetailEdit.setText("");
						otherGoodsDetailEdit.setVisibility(View.GONE);
						otherGoodsDetailHintTv.setVisibility(View.VISIBLE);
					} else if (checkedIndex == 1) {
					otherGoodsDetailEdit.setVisibility(View.VISIBLE);
					otherGoodsDetailHintTv.setVisibility(View.GONE);
				}
			}
			break;
		}
	}
}
