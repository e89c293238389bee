/*
 * Displays one community notice passed as the Serializable notify extra: its title, formatted
 * creation time and content, plus its large image when imagelarge is set. setupViews prepares the
 * image loader, the entity and the screen width before initData fills the views.
 * getResourceByReflect maps a drawable name to its resource id, with a fallback image.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.entity.CommunityNotifyEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.cynora.framework.XZImageLoader;

import java.lang.reflect.Field;

public class CommunityNotifyDetailActivity extends IndexActivity {
    private TextView notifyTitle;
    private ImageView notifyImage;
    private TextView notifyTime;
    private TextView notifyContent;
    private CommunityNotifyEntity notifyEntity;

    private XZImageLoader mImageLoader;

    /**
     * Screen width, read before initData because it sizes the image box.
     */
    private int imageWidth;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_detail_view);
    }
    
    @Override
    public void setupViews() {
        mImageLoader = new XZImageLoader(mContext);
        Intent intent =  getIntent();
        if(intent != null && intent.getSerializableExtra("notify") != null) {
            notifyEntity = (CommunityNotifyEntity) intent.getSerializableExtra("notify") ;
        }

        setTitleContent(R.drawable.back_btn,0, "通知详细");
        mLeftLayout.setOnClickListener(this);
        mTitleLayout.findViewById(R.id.right_btn).setOnClickListener(this);
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        imageWidth = ScreenUtils.getScreenWidth(mContext);
        initData();
    }
    
    private void initData() {
        notifyImage = (ImageView) findViewById(R.id.notify_imageView);
        notifyTitle = (TextView) findViewById(R.id.notify_name);
        notifyTime = (TextView) findViewById(R.id.time);
        notifyContent = (TextView) findViewById(R.id.notify_detail);
        // With no entity the views keep their layout defaults, but the image size below is still
        // applied.
        if(notifyEntity != null) {
        	if(!TextUtils.isEmpty(notifyEntity.imagelarge)){
    			notifyImage.setVisibility(View.VISIBLE);
    			mImageLoader.loadImage(mContext, notifyImage, notifyEntity.imagelarge);
    		}else{
    			notifyImage.setVisibility(View.GONE);
    		}
            notifyTitle.setText(notifyEntity.title);
            notifyTime.setText(FeatureFunction.formatAllLongTimeToString(notifyEntity.createtime));
            notifyContent.setText(notifyEntity.content);
        }
        // The image box spans the screen width at a 3:2 ratio; for example, width 1080 gives
        // height 1080 * 2 / 3 = 720 by integer division.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth,imageWidth * 2 / 3);
        notifyImage.setLayoutParams(layoutParams);
    }
    /**
     * 此处使用反射方法进行资源名到资源id转换
     * 
     * @return Android的id不能为null 此处返回默认图标，避免为null时程序崩溃
     */
    public int getResourceByReflect(String variableName) {
        // Looks up a public static field of R.drawable by name; any failure, such as an unknown
        // name, yields ch_function_1 and logs an error.
        int resId;
        try {
            Class<R.drawable> drawable = R.drawable.class;
            Field field = drawable.getField(variableName);
            // For a static field the object argument of getInt is ignored, so passing the name
            // string has no effect on the result.
            resId = field.getInt(field.getName());
        } catch (Exception e) {
            resId = R.drawable.ch_function_1;
            Log.e("ERROR", "PICTURE NOT　FOUND！");
        }
        return resId;
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        // Only leftlayout is handled here; other ids such as right_btn get just the super.onClick
        // call.
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
        }
    }
}
