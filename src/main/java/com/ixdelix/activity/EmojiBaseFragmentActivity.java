/*
 * Abstract base for screens that pair a comment EditText with a paged emoji picker. Because
 * setContentView is overridden to call showEmojiView right after inflation, every subclass layout
 * must contain comment_edit, imagepager, circlelayout and emotionlayout. getEmojiList orders emoji
 * names into pages of up to 20 plus a trailing delete entry, addView builds one grid page per
 * list, and showCircle draws page dots that onPageSelected redraws. Tapping an emoji inserts a
 * bracketed name shown as an image at the cursor, and tapping delete removes a whole bracketed
 * token or a single character.
 */
package com.ixdelix.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdelix.R;
import com.ixdelix.adapter.EmojiAdapter;
import com.ixdelix.adapter.LoveLifeViewPagerAdapter;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 抽象类EmojiBaseFragmentActivity
 */
public abstract class EmojiBaseFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	protected EditText mContentEdit;
	protected ViewPager mViewPager;
	protected LoveLifeViewPagerAdapter mEmotionAdapter;
	
	protected LinearLayout mLayoutCircle;
	protected RelativeLayout mEmotionLayout;
	
	/**
	 * Outer list is the pages and each inner list holds emoji resource names ending with the
	 * delete entry; addView's pageIndex indexes into it.
	 */
	protected List<List<String>> mTotalEmotionList = new ArrayList<List<String>>();
	/**
	 * One inflated grid per page, in page order, handed to the pager adapter.
	 */
	protected LinkedList<View> mViewList = new LinkedList<View>();
	
	/**
	 * Index of the page now shown; showCircle uses it to choose the filled dot.
	 */
	protected int mPageIndxe = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		TAG = this.getClass().getSimpleName();
	}
	
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// Runs after super.setContentView so the findViewById calls in showEmojiView can find the
		// layout's views.
		showEmojiView();
	}
	
	protected void showEmojiGridView() {
		// The soft keyboard is hidden before the panel appears so the two do not share the screen.
		hideKeyboard();
		mEmotionLayout.setVisibility(View.VISIBLE);
	}
	
	protected void hideEmojiGridView() {
		mEmotionLayout.setVisibility(View.GONE);
	}
	
	protected void showEmojiView() {
		mContentEdit = (EditText)findViewById(R.id.comment_edit);
		mViewPager = (ViewPager)findViewById(R.id.imagepager);
		mViewPager.setOnPageChangeListener(this);
		
		mLayoutCircle = (LinearLayout)findViewById(R.id.circlelayout);
		mEmotionLayout = (RelativeLayout)findViewById(R.id.emotionlayout);
		
		mEmotionLayout.setVisibility(View.GONE);
		
		mTotalEmotionList = getEmojiList();
		for (int i = 0; i < mTotalEmotionList.size(); i ++) {
			addView(i, mContentEdit);
		}
		mEmotionAdapter = new LoveLifeViewPagerAdapter(mViewList);
		mViewPager.setAdapter(mEmotionAdapter);
		mViewPager.setCurrentItem(0);
		// One dot per page, so the dot count always equals the page count.
		showCircle(mViewList.size());
	}
	
	protected List<List<String>> getEmojiList() {
		List<String> temp = new ArrayList<String>();
		// Together the eleven ranges name emoji_0 to emoji_373 exactly once, 374 entries, in a
		// fixed display order rather than numeric order.
		for (int i = 85; i <= 88; i ++) {
			temp.add("emoji_" + i);
		}
		
		for (int i = 340; i <= 363; i ++) {
			temp.add("emoji_" + i);
		}
		
		for (int i = 94; i <= 101; i ++) {
			temp.add("emoji_" + i);
		}
		
		for (int i = 115; i <= 117; i ++) {
			temp.add("emoji_" + i);
		}
		
		for (int i = 364; i <= 373; i ++) {
			temp.add("emoji_" + i);
		}
		
		for (int i = 12; i <= 17; i ++) {
			temp.add("emoji_" + i);
		}
		
		for (int i = 0; i <= 11; i ++) {
			temp.add("emoji_" + i);
		}
		
		for (int i = 18; i <= 84; i ++) {
			temp.add("emoji_" + i);
		}
		
		for (int i = 89; i <= 93; i ++) {
			temp.add("emoji_" + i);
		}
		
		for (int i = 102; i <= 114; i ++) {
			temp.add("emoji_" + i);
		}
		
		for (int i = 118; i <= 339; i ++) {
			temp.add("emoji_" + i);
		}
		
		List<List<String>> allList = new ArrayList<List<String>>();
		
		int arrySize;
		
		// Ceiling division: 374 entries gives 18 full pages plus a remainder of 14, so 19 pages.
		if (temp.size() % 20 == 0) {
			arrySize = temp.size() / 20;
		} else {
			arrySize = temp.size() / 20 + 1;
		}
		
		for (int i = 0; i < arrySize; i ++) {
			int temparry = 20 * i;
			List<String> array = new ArrayList<String>();
			// Every page but the last takes exactly 20 entries; the last takes what is left, e.g.
			// entries 360 to 373, 14 names.
			if (i < arrySize - 1) {
				if (array != null) {
					array.clear();
				}
				array.addAll(temp.subList(temparry, temparry + 20));
			} else if (i == arrySize - 1){
				if (array != null) {
					array.clear();
				}
				array.addAll(temp.subList(temparry, temp.size()));
			}
			// Each page ends with the delete entry, so its position is always size() - 1, which
			// the click handler relies on.
			array.add("delete_emotion_btn");
			allList.add(array);
		}
		return allList;
	}
	
	protected void addView(final int pageIndex, final EditText editText) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.emotion_gridview, null);
		GridView gridView = (GridView)view.findViewById(R.id.emoji_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Positions below the last one are emoji; the last position is the delete button.
				if (position < mTotalEmotionList.get(pageIndex).size() - 1) {
					ImageView imageView = ((ImageView)v.findViewById(R.id.emotion));
	                if (null != imageView) {  
	                    Drawable d = imageView.getDrawable();  
	                    if (d instanceof BitmapDrawable) {  
	                        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();  
	                        String emotionName = mTotalEmotionList.get(pageIndex).get(position);
	                        // A new drawable is built from the same bitmap so the bounds set below
	                        // do not change the drawable shown in the grid.
	                        d = new BitmapDrawable(getResources(), bitmap);  
	                        int size = getResources().getDimensionPixelSize(R.dimen.pl_emoji);  
	                                  
	                        // Bounds come from the pl_emoji dimension, and a non-positive size
	                        // gives zero-size bounds.
	                        d.setBounds(0, 0, size > 0 ? size : 0, size > 0 ? size : 0); //设置边界
	                        ImageSpan span = new ImageSpan(d); //用ImageSpan对象替换face  
	                        // The inserted text is the bracketed name, e.g. "[emoji_5]", so the
	                        // plain text keeps the name and the span only changes how it is drawn.
	                        String text = "[" + emotionName + "]";  
	                        SpannableString ss = new SpannableString(text); 
	                        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //把span应用到指定范围  
	                        //在光标当前位置插入表情  
	                        if (editText != null) {
	                        	// Inserts at the selection start; any selected text is not
	                        	// replaced.
	                        	editText.getEditableText().insert(editText.getSelectionStart(), ss);  
	                        }
	                    }  
	                }  
				} else {
					// With the cursor at position 0 nothing is deleted.
					int selectionEnd = editText.getSelectionStart();  
	                String text = editText.getText().toString();  
	                if (selectionEnd > 0) {      
	                	String text2 = text.substring(selectionEnd - 1, selectionEnd);  
	                    // Matches when the char before the cursor is "]". It then deletes from the
	                    // last "[" before it to the cursor, e.g. "hi[emoji_5]" becomes "hi", or
	                    // only the "]" if there is no "[".
	                    if ("]".equals(text2)) {           
	                        int start = text.lastIndexOf("[", selectionEnd - 1);          
	                        if (start < 0) start = selectionEnd - 1;
	                        int end = selectionEnd;  
	                        editText.getText().delete(start, end);  
	                        return;  
	                    }  
	                    // Any other character before the cursor is deleted alone.
	                    editText.getText().delete(selectionEnd - 1, selectionEnd);  
	                }  
				}
			}
			
		});
		
		gridView.setAdapter(new EmojiAdapter(mContext, mTotalEmotionList.get(pageIndex),
				ScreenUtils.getScreenWidth(mContext)));
		mViewList.add(view);
	}
	
	protected void showCircle(int itemCount) {
		// The dots are rebuilt from scratch on each call, so none are left over from an earlier
		// count.
		mLayoutCircle.removeAllViews();
		for (int i = 0; i < itemCount; i++) {
			ImageView imageView = new ImageView(mContext);  
			// Each dot is 5dp square inside a wrapper with 5dp left and right margins, so dots sit
			// 10dp apart.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5)));
			LinearLayout linear = new LinearLayout(mContext);  
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(FeatureFunction.dip2px(mContext, 5), 0, FeatureFunction.dip2px(mContext, 5), 0);
			linear.setLayoutParams(params);
			linear.addView(imageView);  
			if (mPageIndxe == i) {
				imageView.setImageResource(R.drawable.circle_d);  
			} else {
				imageView.setImageResource(R.drawable.circle_n);  
			}
			mLayoutCircle.addView(linear);  
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Records the new page, then redraws all dots so only the matching one is filled.
		mPageIndxe = position;
		showCircle(mViewList.size());
	}
	
}
