/*
 * Merchant application form. The user picks individual (type 0) or business (type 1), types
 * contact and shop details, picks images through Matisse and an address through MapActivity, then
 * submits. onActivityResult stores each picked image as a local file path and the chosen
 * location's snippet and coordinates. The next button copies the text fields, validates everything
 * and calls regAdShop. regAdShop builds the parameter list on a background thread and passes the
 * server's AppState to mHandler as message 11121. That handler shows the result and, on code 0,
 * closes the screen and posts UpdateUserEvent.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.bumptech.glide.Glide;
import com.ixdelix.activity.MapActivity;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.FileUtils;
import com.ixdelix.net.LoveLifeException;
import com.cynora.framework.view.XZToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 填写商家信息
 */
public class ApplyBusinessActivity extends IndexActivity implements View.OnClickListener{
    /**
     * Drives both the checked icons in setTopCheckBox and the type sent on submit; only the two
     * type rows in onClick change it.
     */
    private boolean isPerson = true;//默认个人户
    private TextView next_btn;//下一步


    /**
     * Request codes for the map screen and the Matisse picker. onActivityResult tells the results
     * apart by these values alone, so each one must stay distinct.
     */
    private static final int REQUEST_CODE_LOCATION = 5;
    private static final int REQUEST_CODE_ONE = 1;
    private static final int REQUEST_CODE_TWO = 2;
    private static final int REQUEST_CODE_THREE = 3;
    private static final int REQUEST_CODE_FOUR = 4;
    private static final int REQUEST_CODE_HEAD = 6;

    private ImageView iv_person,iv_business,iv_card_one,iv_card_two,iv_business_one,
            iv_business_two,iv_business_logo;//身份证正反面，营业执照，商家证书或授权书，商家头像
    private LinearLayout ll_card_one,ll_card_two,ll_business_one,ll_business_two,ll_business_logo;
    /**
     * Recomputed from isPerson only when the next button is pressed, so toggling the type rows
     * alone never changes what regAdShop sends.
     */
    private int type = 0;//0个人户，1商家
    /**
     * Form values captured in onClick when next is pressed; lat and lon are instead filled from
     * the map result as coordinate strings.
     */
    private String contact,contact_phone,name,address,lat,lon,shop_phone;
    /**
     * Local file paths of the picked images, set in onActivityResult; an empty value means that
     * image has not been picked yet.
     */
    private String imageOne,imageTwo,imageThree,imageFour,businessHead;

    private EditText et_name,et_phone,et_business_name,et_service_phone;//联系人，联系电话，商户名称,商家客服
    private TextView tv_address;//商家地址
    /**
     * Last location returned by MapActivity; its snippet is shown in tv_address and becomes the
     * address parameter.
     */
    private PoiItem mMapInfo;

    /**
     * Bound to the thread that builds the activity, so the background submit thread hands its
     * result here as message 11121 instead of touching views itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11121://提交结果
                    AppState appState = (AppState) msg.obj;
                    // A null state shows the generic commit_data_error text and keeps the form
                    // open.
                    if (appState == null) {
                        new XZToast(mContext, mContext
                                .getResources().getString(
                                        R.string.commit_data_error));
                        return;
                    } else {
                        String error = appState.errorMsg;
                        if (appState.code != 0) {
                            // A failure code with a null or empty message falls back to the
                            // commit_data_error string.
                            if (error == null || error.equals("")) {
                                error = mContext
                                        .getResources()
                                        .getString(R.string.commit_data_error);
                            }
                            new XZToast(mContext, error);
                        } else {
                            new XZToast(mContext, "申请成功，请等待后台审核");
                            // The form closes first, then UpdateUserEvent goes out on the default
                            // EventBus to whatever subscribers are registered.
                            finish();
                            EventBus.getDefault().post(new UpdateUserEvent());
                        }

                    }
                    break;
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_bussniess);
        // The handler and the toasts resolve their strings and drawables through mContext, which
        // is set to this activity here.
        mContext = ApplyBusinessActivity.this;
    }

    @Override
    public void setupViews() {
        setTitleLayout("填写商家信息");
        iv_person = findViewById(R.id.iv_person);
        iv_business = findViewById(R.id.iv_business);

        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);

        ll_card_one = findViewById(R.id.ll_card_one);
        iv_card_one = findViewById(R.id.iv_card_one);

        ll_card_two = findViewById(R.id.ll_card_two);
        iv_card_two = findViewById(R.id.iv_card_two);

        ll_business_one = findViewById(R.id.ll_business_one);
        iv_business_one = findViewById(R.id.iv_business_one);

        ll_business_two = findViewById(R.id.ll_business_two);
        iv_business_two = findViewById(R.id.iv_business_two);

        et_business_name = findViewById(R.id.et_business_name);
        tv_address = findViewById(R.id.tv_address);
        et_service_phone = findViewById(R.id.et_service_phone);

        ll_business_logo = findViewById(R.id.ll_business_logo);
        iv_business_logo = findViewById(R.id.iv_business_logo);

        findViewById(R.id.ll_person).setOnClickListener(this);
        findViewById(R.id.ll_business).setOnClickListener(this);

        findViewById(R.id.rl_card_one).setOnClickListener(this);
        findViewById(R.id.rl_card_two).setOnClickListener(this);
        findViewById(R.id.rl_business_one).setOnClickListener(this);
        findViewById(R.id.rl_business_two).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.rl_business_logo).setOnClickListener(this);

        next_btn = findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);

    }

    /**
     * Swaps the checked and unchecked icons between the two type options to match isPerson.
     */
    private void setTopCheckBox(){
        if(isPerson) {
            iv_person.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
            iv_business.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
        }else{
            iv_person.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
            iv_business.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click hides the soft keyboard first, including taps on the image slots and the
        // address row.
        hideKeyboard();
       switch (v.getId()){
           case R.id.leftlayout:
               finish();
               break;
           case R.id.ll_address:
               Intent intent = new Intent();
               intent.setClass(mContext,MapActivity.class);
               // The picked location comes back in onActivityResult under REQUEST_CODE_LOCATION.
               startActivityForResult(intent,REQUEST_CODE_LOCATION);
               break;
           case R.id.ll_person:
               isPerson = true;
               setTopCheckBox();
               break;
           case R.id.ll_business:
               isPerson = false;
               setTopCheckBox();
               break;
           case R.id.next_btn:
               // Validation runs top to bottom and stops at the first missing item, showing the
               // toast for that item.
               if(isPerson)type = 0;
               else type = 1;
               contact = et_name.getText().toString();
               contact_phone = et_phone.getText().toString();
               name = et_business_name.getText().toString();
               shop_phone = et_service_phone.getText().toString();
               // address is refreshed only when a location exists. lat and lon are set in the same
               // map-result branch, so the lat/lon check below also catches a form where no
               // address was picked.
               if(mMapInfo!=null){
                   address= mMapInfo.getSnippet();
               }
               if(TextUtils.isEmpty(contact)){
                   new XZToast(mContext,"请输入联系人");
                   return;
               }
               if(TextUtils.isEmpty(contact_phone)){
                   new XZToast(mContext,"请输入联系电话");
                   return;
               }
               if(TextUtils.isEmpty(imageOne)){
                   new XZToast(mContext,"请上传身份证正面");
                   return;
               }
               if(TextUtils.isEmpty(imageTwo)){
                   new XZToast(mContext,"请上传身份证反面");
                   return;
               }
               if(TextUtils.isEmpty(name)){
                   new XZToast(mContext,"请输入商家名称");
                   return;
               }
               // The licence and certificate images are required only for a business (type 1).
               // regAdShop still sends either one if an individual happened to pick it.
               if(type==1){
                   if(TextUtils.isEmpty(imageThree)){
                       new XZToast(mContext,"请上传营业执照");
                       return;
                   }
                   if(TextUtils.isEmpty(imageFour)){
                       new XZToast(mContext,"请输入商家证书或授权书");
                       return;
                   }
               }

               if(TextUtils.isEmpty(lat)|| TextUtils.isEmpty(lon)){
                   new XZToast(mContext,"请选择商家地址");
                   return;
               }
               if(TextUtils.isEmpty(shop_phone)){
                   new XZToast(mContext,"请输入商家客服");
                   return;
               }
               if(TextUtils.isEmpty(businessHead)){
                   new XZToast(mContext,"请上传商家头像");
                   return;
               }
               // Every check has passed here; the submission continues off the main thread.
               regAdShop();
               break;
           case R.id.rl_card_one:
               // Each image slot opens the same single-image picker with camera capture through
               // the given FileProvider authority. Only the request code differs, and it decides
               // which field receives the result.
               Matisse.from(this)
                       .choose(MimeType.ofImage())
                       .countable(false)
                       .maxSelectable(1)
                       .capture(true)
                       .captureStrategy(new CaptureStrategy(true,"com.chaju.fileprovider"))
                       .imageEngine(new GlideEngine())
                       .forResult(REQUEST_CODE_ONE);
               break;
           case R.id.rl_card_two:
               Matisse.from(this)
                       .choose(MimeType.ofImage())
                       .countable(false)
                       .maxSelectable(1)
                       .capture(true)
                       .captureStrategy(new CaptureStrategy(true,"com.chaju.fileprovider"))
                       .imageEngine(new GlideEngine())
                       .forResult(REQUEST_CODE_TWO);
               break;
           case R.id.rl_business_one:
               Matisse.from(this)
                       .choose(MimeType.ofImage())
                       .countable(false)
                       .maxSelectable(1)
                       .capture(true)
                       .captureStrategy(new CaptureStrategy(true,"com.chaju.fileprovider"))
                       .imageEngine(new GlideEngine())
                       .forResult(REQUEST_CODE_THREE);
               break;
           case R.id.rl_business_two:
               Matisse.from(this)
                       .choose(MimeType.ofImage())
                       .countable(false)
                       .maxSelectable(1)
                       .capture(true)
                       .captureStrategy(new CaptureStrategy(true,"com.chaju.fileprovider"))
                       .imageEngine(new GlideEngine())
                       .forResult(REQUEST_CODE_FOUR);
               break;
           case R.id.rl_business_logo:
               Matisse.from(this)
                       .choose(MimeType.ofImage())
                       .countable(false)
                       .maxSelectable(1)
                       .capture(true)
                       .captureStrategy(new CaptureStrategy(true,"com.chaju.fileprovider"))
                       .imageEngine(new GlideEngine())
                       .forResult(REQUEST_CODE_HEAD);
               break;
       }
    }

    /**
     * 提交商家数据
     */
    private void regAdShop()
    {
        // Without a network connection no thread is started; the user sees the network_error
        // string instead.
        if (!Common.getNetWorkState())
        {
            new XZToast(mContext,
                    mContext.getResources().getString(R.string.network_error));
            return;
        }
        // The blocking network call runs on a plain thread, and results reach the UI only as
        // handler messages.
        new Thread()
        {
            public void run()
            {
                try
                {
                    //显示进度框
                    Common.sendMsg(mBaseHandler, 69906,
                            "正在提交数据,请稍后...");
                    // Text values go in as ParamsKey strings; each image goes in as a list holding
                    // one MorePicture named after its key.
                    List<ParamsKey> paramsKeys = new ArrayList<>();
                    String uid = Common.getUid(LoveLifeApp.getInstance());
                    String token = Common.getToken(LoveLifeApp.getInstance());
                    paramsKeys.add(new ParamsKey(true,"uid",uid));
                    paramsKeys.add(new ParamsKey(true,"token",token));
                    // Concatenation with an empty string sends type as text, so 1 becomes "1".
                    paramsKeys.add(new ParamsKey(true,"type",type+""));
                    paramsKeys.add(new ParamsKey(true,"contact",contact));
                    paramsKeys.add(new ParamsKey(true,"contact_phone",contact_phone));
                    paramsKeys.add(new ParamsKey(true,"name",ApplyBusinessActivity.this.name));
                    paramsKeys.add(new ParamsKey(true,"address",address));
                    paramsKeys.add(new ParamsKey(true,"lat",lat));
                    // The longitude is sent under the key lng, not lon.
                    paramsKeys.add(new ParamsKey(true,"lng",lon));
                    paramsKeys.add(new ParamsKey(true,"shop_phone",shop_phone));
                    List<MorePicture> one = new ArrayList<>();
                    one.add(new MorePicture("cert1",imageOne));
                    paramsKeys.add(new ParamsKey(true,"cert1",one));
                    List<MorePicture> two = new ArrayList<>();
                    two.add(new MorePicture("cert2", imageTwo));
                    paramsKeys.add(new ParamsKey(true,"cert2",two));
                    // cert3 and cert4 are added only when a path is set, so an applicant who
                    // picked neither image sends neither key.
                    if(!TextUtils.isEmpty(imageThree)) {
                        List<MorePicture> three = new ArrayList<>();
                        three.add(new MorePicture("cert3", imageThree));
                        paramsKeys.add(new ParamsKey(true, "cert3", three));
                    }
                    if(!TextUtils.isEmpty(imageFour)) {
                        List<MorePicture> four = new ArrayList<>();
                        four.add(new MorePicture("cert4", imageFour));
                        paramsKeys.add(new ParamsKey(true, "cert4", four));
                    }
                    List<MorePicture> head = new ArrayList<>();
                    head.add(new MorePicture("logo",businessHead));
                    paramsKeys.add(new ParamsKey(true,"logo",head));
                    // Blocking call that returns the server's state, which is handed to mHandler
                    // as message 11121 to be shown.
                    AppState appState = Common.getLoveLifeInfo().regAdShop(paramsKeys);
                    Common.sendMsg(mHandler, 11121, appState);
                    //隐藏进度框
                    mBaseHandler.sendEmptyMessage(69907);
                }
                catch (LoveLifeException e)
                {
                    e.printStackTrace();
                    // The exception's status code is used as a string resource id, and the
                    // resolved text is sent to mBaseHandler as message 11115.
                    Common.sendMsg(mBaseHandler, 11115, mContext
                            .getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    // Any other failure hides the dialog, and 11121 without a result shows commit_data_error.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(11121);
                    mBaseHandler.sendEmptyMessage(69907);
                }
            };
        }.start();
    }

    /**
     * One branch per request code. The image branches return early when no data came back, as
     * after a cancel, while the location branch requires RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
         case REQUEST_CODE_LOCATION:
                if (resultCode == Activity.RESULT_OK) {
                    mMapInfo = data.getParcelableExtra("locationInfo");
                    if (mMapInfo != null) {
                        tv_address.setText(mMapInfo.getSnippet());
                        // Coordinates become strings by concatenation; for example, latitude 30.5
                        // becomes "30.5", and onClick then only tests these strings for emptiness.
                        lat = mMapInfo.getLatLonPoint().getLatitude()+"";
                        lon = mMapInfo.getLatLonPoint().getLongitude()+"";
                    }
                }
                break;
            case REQUEST_CODE_ONE://身份证正面
                if(data == null)return;
                // With maxSelectable(1) the list normally holds a single Uri; if several arrived,
                // the last one's path would remain in imageOne.
                List<Uri> one = Matisse.obtainResult(data);
                if(one!=null&&one.size()>0){
                    for (Uri uri:one) {
                        // The Uri is turned into a file whose path regAdShop later uploads as
                        // cert1, and the preview image replaces the placeholder layout.
                        imageOne = FileUtils.uriToFile(uri, mContext).getPath();
                        Glide.with(mContext).load(uri).into(iv_card_one);
                        iv_card_one.setVisibility(View.VISIBLE);
                        ll_card_one.setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_CODE_TWO://身份证反面
                if(data == null)return;
                List<Uri> two = Matisse.obtainResult(data);
                if(two!=null&&two.size()>0){
                    for (Uri uri:two) {
                        // Same flow as the front card, filling imageTwo, which is sent as cert2,
                        // and the back-card preview.
                        imageTwo = FileUtils.uriToFile(uri, mContext).getPath();
                        Glide.with(mContext).load(uri).into(iv_card_two);
                        iv_card_two.setVisibility(View.VISIBLE);
                        ll_card_two.setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_CODE_THREE://营业执照
                if(data == null)return;
                List<Uri> three = Matisse.obtainResult(data);
                if(three!=null&&three.size()>0){
                    for (Uri uri:three) {
                        // Same flow for the business licence, filling imageThree, which is sent as
                        // cert3 when set.
                        imageThree = FileUtils.uriToFile(uri, mContext).getPath();
                        Glide.with(mContext).load(uri).into(iv_business_one);
                        iv_business_one.setVisibility(View.VISIBLE);
                        ll_business_one.setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_CODE_FOUR://授权书
                if(data == null)return;
                List<Uri> four = Matisse.obtainResult(data);
                if(four!=null&&four.size()>0){
                    for (Uri uri:four) {
                        // Same flow for the certificate or authorization, filling imageFour, which
                        // is sent as cert4 when set.
                        imageFour = FileUtils.uriToFile(uri, mContext).getPath();
                        Glide.with(mContext).load(uri).into(iv_business_two);
                        iv_business_two.setVisibility(View.VISIBLE);
                        ll_business_two.setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_CODE_HEAD://商家头像
                if(data == null)return;
                List<Uri> head = Matisse.obtainResult(data);
                if(head!=null&&head.size()>0){
                    for (Uri uri:head) {
                        // Same flow for the shop logo, filling businessHead, which onClick
                        // requires and regAdShop sends as logo.
                        businessHead = FileUtils.uriToFile(uri, mContext).getPath();
                        Glide.with(mContext).load(uri).into(iv_business_logo);
                        iv_business_logo.setVisibility(View.VISIBLE);
                        ll_business_logo.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }
}
