/*
 * Scans QR codes with an embedded camera fragment or from a picture chosen in the gallery, and
 * both paths pass the decoded text to doResult. doResult picks a destination from keywords in that
 * text: a group detail page, a user profile (or login when nobody is signed in), or a browser for
 * other http links. The title bar puts an album button on the right that starts the picker, and a
 * my-QR-code row opens QRCodeActivity with the stored login result.
 */
package com.ixdelix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelix.activity.BaseFragmentActivity;
import com.ixdelix.global.Common;
import com.ixdelix.util.ImageUtil;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.cynora.framework.view.XZToast;

public class MyCaptureActivity extends BaseFragmentActivity implements View.OnClickListener {


    /**
     * 请求相册
     */
    private static final int REQUEST_IMAGE = 101;
    private static final String TAG = MyCaptureActivity.class.getSimpleName();
    /**
     * Holds the last non-empty decode result.
     */
    private String code;

    /**
     * Starts the screen from any Context.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, MyCaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_capture_activity);
        // setupViews is called directly here, so the title bar and scanner fragment are set up as
        // soon as the layout is set.
        setupViews();
    }

    public void setupViews() {
        // The second argument becomes the right-hand text button and the third becomes the title.
        setRightTextTitleContent(R.drawable.white_back_icon, "相册", "扫一扫");
        initComment();
    }

    private void initComment() {
        //替换扫描控件
        CaptureFragment captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);

        // A successful camera decode goes to doResult; a failure only shows a toast, and the
        // scanner stays open.
        captureFragment.setAnalyzeCallback(analyzeCallback);
        // The scanner fragment replaces the contents of fl_my_container, using the custom
        // my_camera layout set just above.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

        /**
         * 我的二维码
         */
        findViewById(R.id.ll_my_qrcode).setOnClickListener(this);
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {

            doResult(result);
        }
        @Override
        public void onAnalyzeFailed() {
            new XZToast(mContext,"解析二维码失败");
        }
    };
    /**
     * Routes decoded text by the first keyword it contains, checked in order: "group", then
     * "user", then "http". A link containing "group" therefore opens the group page rather than
     * the browser. Text matching none of them does nothing, and the scanner stays open.
     */
    public void doResult(String result){
        if(!TextUtils.isEmpty(result)){
            code = result;
        }
        Log.e("handleDecode", result);

        if (result == null || TextUtils.isEmpty(result)) {
            Toast.makeText(this, mContext.getString(R.string.scan_failed_and_retry), Toast.LENGTH_SHORT).show();
        } else {
            // The id is the text after the last slash: "a/user/42" gives "42". With no slash,
            // lastIndexOf returns -1, so the whole string is used.
            String splite =  result.substring(result.lastIndexOf("/")+ 1) ;
            Log.e("splite",splite);
            if(result.contains("group")){
                finish();
                Intent intent = new Intent();
                intent.putExtra("groupId",splite);
                intent.setClass(mContext, GroupDetailActivity.class);
                startActivity(intent);
            }else if(result.contains("user")){
                finish();
                // Without a uid the user is sent to login instead of the profile.
                if(TextUtils.isEmpty(Common.getUid(mContext))) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(this, OtherUserInfoActivity.class);
                    intent.putExtra("fuid",splite);
                    // 4 tells OtherUserInfoActivity the profile was reached by scanning.
                    intent.putExtra("type",4);//扫一扫
                    intent.putExtra("is_add_friend",-1);
                    startActivity(intent);
                }
            }else if(result.contains("http")){
                finish();
                // Other http text is opened with ACTION_VIEW; if no app handles it, the user gets
                // a toast instead of a crash.
                Uri uri = Uri.parse(result);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "解析二维码失败", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a gallery result that carries data is decoded; resultCode is not checked.
        if (requestCode == REQUEST_IMAGE && data != null) {
            Uri selectedImage = data.getData();
            try {
                // The picked content Uri is turned into a file path first. Any exception on this
                // path is printed and nothing is shown to the user.
                CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, selectedImage), new CodeUtils.AnalyzeCallback() {
                    @Override
                    public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                       doResult(result);
                    }

                    @Override
                    public void onAnalyzeFailed() {
                        Toast.makeText(MyCaptureActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The left title area closes, the QR-code row opens the user's own code, and the right
        // title area opens the gallery.
        hideKeyboard();
        int id = view.getId();

        if (id == R.id.leftlayout) {
            finish();
        }else if(id == R.id.ll_my_qrcode){
           // 点击我的二维码
            startActivity(new Intent(mContext,QRCodeActivity.class)
            .putExtra("user",Common.getLoginResult(mContext)));
        } else if (id == R.id.rightlayout) {
            // 点击相册
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Limits the picker to images, and the result comes back through onActivityResult with
            // REQUEST_IMAGE.
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE);
        }
    }

    protected RelativeLayout mLeftLayout;
    protected RelativeLayout mRightLayout;
    protected RelativeLayout mTitleLayout;
    protected TextView titileTextView;
    protected TextView right_text;
    protected TextView mRightTextBtn;
    protected ImageView mRightBtn;
    protected ImageView mLeftBtn;
    /**
     * Finds the title-bar views, routes the left and right areas to this onClick, and fills only
     * the parts that were given. A zero icon or empty text leaves that view as the layout set it,
     * and the bar is made transparent so the camera preview shows through.
     */
    private void setRightTextTitleContent(int lefticon, String leftContent, String rightContent) {

        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        mRightTextBtn = (TextView) findViewById(R.id.right_text_btn);
        right_text = (TextView) findViewById(R.id.right_text);
        titileTextView = (TextView) findViewById(R.id.title);
        mLeftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
        mLeftLayout.setOnClickListener(this);
        mRightLayout = (RelativeLayout) findViewById(R.id.rightlayout);
        mRightLayout.setOnClickListener(this);

        if (lefticon != 0) {
            mLeftBtn.setImageResource(lefticon);
        }
        if (!TextUtils.isEmpty(leftContent)) {
            mRightTextBtn.setText(leftContent);
            mRightTextBtn.setTextColor(Color.WHITE);
            mRightTextBtn.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(rightContent)) {
            titileTextView.setTextColor(Color.WHITE);
            titileTextView.setText(rightContent);
        }
        mTitleLayout.setBackgroundColor(Color.TRANSPARENT);
    }

}
