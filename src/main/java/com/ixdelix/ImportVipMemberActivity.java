/*
 * Menu screen offering two ways to add members to a shop: importing from a spreadsheet or adding
 * members one at a time. The shop id it receives is forwarded unchanged to whichever screen the
 * user picks, and the back button closes it.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ImportVipMemberActivity extends IndexActivity {

    private TextView mImportWithExcelBtn;
    private TextView mAddBtn;
    private int mShopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_vip_member);
    }

    @Override
    public void setupViews() {
        setTitleLayout("导入会员");
        // Defaults to 0 when the caller sent no "shop_id" extra, and that 0 is still forwarded.
        mShopId = getIntent().getIntExtra("shop_id", 0);

        mImportWithExcelBtn = (TextView) findViewById(R.id.import_with_excel);
        mImportWithExcelBtn.setOnClickListener(this);
        mAddBtn = (TextView) findViewById(R.id.add);
        mAddBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.import_with_excel:
                Intent intent = new Intent(mContext, ImportExcelFileActivity.class);
                intent.putExtra("shop_id", mShopId);
                startActivity(intent);
                break;
            case R.id.add:
                // Reuses the intent variable declared in the previous case, since all cases of a
                // switch share one scope.
                intent = new Intent(mContext, AddVipMemberActivity.class);
                intent.putExtra("shop_id", mShopId);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
