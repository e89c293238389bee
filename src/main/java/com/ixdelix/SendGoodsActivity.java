/*
 * Shipping form where the seller picks a courier from a spinner and types a tracking number and an
 * optional remark. Submit checks that a real courier and a tracking number were given, then shows
 * a success toast and closes the screen.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelix.widget.spinner.NiceSpinner;
import com.ixdelix.widget.spinner.OnSpinnerItemSelectedListener;
import com.cynora.framework.view.XZToast;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 发货
 *
 */
public class SendGoodsActivity extends IndexActivity implements View.OnClickListener {

    private TextView tv_express_name;
    private EditText et_express_num, et_remark;
    /**
     * Display text of the picked spinner entry; empty until the user picks one.
     */
    private String experName = "";
    private NiceSpinner niceSpinner;
    private TextView mCustomerServicePhone;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_goods);
    }

    @Override
    public void setupViews() {
        setTitleLayout("发货");
        tv_express_name = (TextView) findViewById(R.id.tv_express_name);
        et_express_num = (EditText) findViewById(R.id.et_express_num);
        et_remark = (EditText) findViewById(R.id.et_remark);


        niceSpinner = (NiceSpinner) findViewById(R.id.nice_spinner);
        // Entry 0 is a prompt, not a courier, so picking it still counts as no choice when
        // submitting.
        List<String> dataset = new LinkedList<>(Arrays.asList("选择快递公司", "中通快递", "圆通快递", "顺丰快递", "其他"));
        niceSpinner.attachDataSource(dataset);
        niceSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                experName = parent.getItemAtPosition(position).toString();
            }
        });


        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.tv_submit:
                String expressNum = et_express_num.getText().toString();
                String remark = et_remark.getText().toString();

                // The courier is checked before the tracking number and the remark is not checked;
                // an empty value and the prompt entry both fail the first check.
                if (TextUtils.isEmpty(experName) || experName.equals("选择快递公司")) {
                    new XZToast(mContext, "请选择快递公司");
                    return;
                } else if (TextUtils.isEmpty(expressNum)) {
                    new XZToast(mContext, "请输入快递号");
                    return;
                }


                new XZToast(mContext, "发货成功");
                finish();

                break;
            default:
                break;
        }
    }
}
