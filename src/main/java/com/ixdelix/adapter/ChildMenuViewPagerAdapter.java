/*
 * Pages a grid of tab labels where each page is one inner list of strings, laid out as two
 * horizontal rows of fixed-width tag views. The first five labels go on the top row and the rest
 * on the second. A tap on any tag reports the page index, the label index and both row layouts to
 * the listener, which can then restyle the rows. Pages are built afresh in instantiateItem and
 * removed in destroyItem.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ViewPageItemClickListener;
import com.cynora.framework.XZImageLoader;

import java.util.ArrayList;

/**
 * 滑动选项卡适配器
 * 支持两行标签的场景.
 */
public class ChildMenuViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * The outer list holds the pages and each inner list holds one page's labels; a null argument
     * becomes an empty list, so getCount returns 0.
     */
    private ArrayList<ArrayList<String>> menuTitle;
    protected XZImageLoader mImageLoader;
    private ViewPageItemClickListener mListener;
    private int mWidth;
    public ChildMenuViewPagerAdapter(Context context, ArrayList<ArrayList<String>> title,  ViewPageItemClickListener l) {
        mContext = context;
        mImageLoader = new XZImageLoader(mContext, R.drawable.normal);
        // Each tag gets a fifth of the screen width so five tags fill a row; on a 1080-pixel-wide
        // screen each tag is 216 pixels wide.
        mWidth = ScreenUtils.getScreenWidth(mContext) / 5;
        if(title == null) {
			menuTitle = new ArrayList<ArrayList<String>>();
		} else {
			menuTitle = title;
		}
        mListener = l; 
    }

    @Override
    public int getCount() {
        return menuTitle.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager discard and rebuild pages on
        // notifyDataSetChanged, so edited labels appear.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View) o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        View view = (View) object;
        viewPager.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout ll = new LinearLayout(mContext.getApplicationContext());
        ll.setLayoutParams(layoutParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        //第一行
        LinearLayout.LayoutParams layoutParams2 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);      
        final LinearLayout childLayout = new LinearLayout(mContext);
        childLayout.setLayoutParams(layoutParams2);
        childLayout.setOrientation(LinearLayout.HORIZONTAL);   
        ll.addView(childLayout);
        //第二行 
        final LinearLayout secondLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams3 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondLayout.setLayoutParams(layoutParams3);
        secondLayout.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(secondLayout);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);   
        for (int i = 0; i < menuTitle.get(position).size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tag_view,
                    null);
            view.setLayoutParams(childParams);
            view.setFocusable(false);
            TextView tv = (TextView)view.findViewById(R.id.tag_title);
            tv.setText(menuTitle.get(position).get(i));
            // Copied into a final local so the click handlers can capture the label index.
            final int id = i;
            // Indices 0 to 4 go on the first row and 5 onward on the second; a page with seven
            // labels puts five on top and two below, and neither row wraps.
            if(i > 4) {
                secondLayout.addView(view);      
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	mListener.pageItemClick(position, id, childLayout, secondLayout);
                    }
                });
            } else {
                childLayout.addView(view);      
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	mListener.pageItemClick(position, id, childLayout, secondLayout);
                    }
                });
            }
        }
        ((ViewPager) container).addView(ll, 0);
        return ll;
    }

    public void clearSelect(){
    }
    @Override
    public Parcelable saveState() {
        // Returning null means there is no adapter state for the pager to restore.
        return null;
    }

}
