/*
 * Shows product gallery images full screen in a swipeable pager, one zoomable PhotoView per page,
 * with a current and total counter. The list comes from the intent's "gallery" extra. Without that
 * extra the list stays empty and the pager has no pages. The page adapter reads the same gallery
 * field that sets the total, and page selection updates the current number.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.GoodsDetailGallery;
import com.ixdelix.widget.PhotoView;
import com.cynora.framework.XZImageLoader;

import java.util.ArrayList;

public class GoodsBannerBigShowActivity extends Activity implements View.OnClickListener{
    private ViewPager viewPager;
    private TextView totalCount;
    private TextView currentCount;
    /**
     * Starts empty so getCount and the total counter still work when no extra is given.
     */
    private ArrayList<GoodsDetailGallery> gallery = new ArrayList<GoodsDetailGallery>();
    private XZImageLoader mImageLoader;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if(intent != null){
        	intent.getSerializableExtra("gallery");
       
        	if(intent.getSerializableExtra("gallery") != null){
        		gallery = (ArrayList<GoodsDetailGallery>) intent.getSerializableExtra("gallery");
        		
        	}
        	
        }
        
        mImageLoader = new XZImageLoader(this, 0);
        setContentView(R.layout.activity_view_pager);
        findViewById(R.id.btn_back).setOnClickListener(this);
        totalCount = (TextView) findViewById(R.id.tv_all);
        currentCount = (TextView) findViewById(R.id.tv_count);
        
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The total is shown with a leading slash, e.g. "/5" for five images, beside the current
        // number.
        totalCount.setText("/"+gallery.size());
        MyPageAdapter pageAdapter = new MyPageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
               
            }

            @Override
            public void onPageSelected(int i) {
            	 // Page indices start at 0, so selecting index 2 shows "3"; until the first
            	 // selection the text is whatever the layout holds.
            	 currentCount.setText(""+(1+i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    //定义PagerAdapter中提供显示的四个回调方法
    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return gallery.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so identity comparison
            // matches a page to its view.
            return view==obj;
        }
      
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// Each call builds a new PhotoView and asks the loader for the image at originUrl;
        	// destroyItem removes it again, so the container holds only the pages the pager keeps.
        	PhotoView iv = new PhotoView(container.getContext());
        	mImageLoader.loadImage(GoodsBannerBigShowActivity.this, iv, gallery.get(position).originUrl);
            container.addView(iv,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
