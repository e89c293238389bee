/*
 * Adds a paged emoji picker to list screens built on BaseShareListActivity, writing into the
 * EditText held in mCommentEdit. Overriding setContentView runs showEmojiView right after the
 * layout is set. The layout therefore needs the imagepager ViewPager, the circlelayout dot strip
 * and the emotionlayout panel, which starts hidden. getEmojiList produces pages of emoji names,
 * addView makes a clickable GridView for each page, and the ViewPager adapter shows those grids in
 * order. Page changes update mPageIndxe and redraw the dots through showCircle. The panel itself
 * is only toggled by showEmojiGridView and hideEmojiGridView.
 */
package com.ixdelix;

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

import com.ixdelix.activity.BaseShareListActivity;
import com.ixdelix.adapter.EmojiAdapter;
import com.ixdelix.adapter.LoveLifeViewPagerAdapter;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class EmojiBaseListActivity extends BaseShareListActivity implements ViewPager.OnPageChangeListener {
    protected EditText mCommentEdit;
    /**
     * One inner list per page: up to 20 emoji names followed by "delete_emotion_btn". The whole
     * list is replaced in showEmojiView.
     */
    protected List<List<String>> mTotalEmotionList = new ArrayList<List<String>>(); // 数据数组
    /**
     * Holds the grid views in page order; it is handed to LoveLifeViewPagerAdapter and also sets
     * the dot count.
     */
    protected LinkedList<View> mViewList = new LinkedList<View>();
    protected RelativeLayout mEmotionLayout;
    protected ViewPager mViewPager;
    /**
     * The currently selected page, updated in onPageSelected and read by showCircle.
     */
    protected int mPageIndxe = 0;
    protected LinearLayout mLayoutCircle;
    protected LoveLifeViewPagerAdapter mEmotionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned here so that inflating grids and building dots during setContentView has a
        // context.
        mContext = this;
        TAG = this.getClass().getSimpleName();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Must follow super.setContentView, because the picker's views are looked up in the new
        // layout.
        showEmojiView();
    }

    protected void showEmojiGridView() {
        hideKeyboard();
        mEmotionLayout.setVisibility(View.VISIBLE);
    }

    protected void hideEmojiGridView() {
        mEmotionLayout.setVisibility(View.GONE);
    }

    /**
     * Protected, so a subclass may override how the picker is built; setContentView calls it.
     */
    protected void showEmojiView() {
        mViewPager = (ViewPager) findViewById(R.id.imagepager);
        mViewPager.setOnPageChangeListener(this);

        mLayoutCircle = (LinearLayout) findViewById(R.id.circlelayout);
        mEmotionLayout = (RelativeLayout) findViewById(R.id.emotionlayout);
        mEmotionLayout.setVisibility(View.GONE);

        mTotalEmotionList = getEmojiList();
        for (int i = 0; i < mTotalEmotionList.size(); i++) {
            // Passes mCommentEdit with its current value. Grid clicks keep using that reference
            // rather than reading the field again later.
            addView(i, mCommentEdit);
        }

        mEmotionAdapter = new LoveLifeViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mEmotionAdapter);
        mViewPager.setCurrentItem(0);
        // Draws one dot per grid page, 19 for the built-in names.
        showCircle(mViewList.size());
    }

    /**
     * Produces the names emoji_0 through emoji_373, each once, grouped in the order below. It
     * splits them into pages of 20 and ends every page with the delete entry.
     */
    protected List<List<String>> getEmojiList() {
        List<List<String>> totalEmojiList = new ArrayList<List<String>>();

        List<String> emojiList = new ArrayList<String>();
        for (int i = 85; i <= 88; i++) {
            emojiList.add("emoji_" + i);
        }
        for (int i = 340; i <= 363; i++) {
            emojiList.add("emoji_" + i);
        }
        for (int i = 94; i <= 101; i++) {
            emojiList.add("emoji_" + i);
        }
        for (int i = 115; i <= 117; i++) {
            emojiList.add("emoji_" + i);
        }
        for (int i = 364; i <= 373; i++) {
            emojiList.add("emoji_" + i);
        }
        for (int i = 12; i <= 17; i++) {
            emojiList.add("emoji_" + i);
        }
        for (int i = 0; i <= 11; i++) {
            emojiList.add("emoji_" + i);
        }
        for (int i = 18; i <= 84; i++) {
            emojiList.add("emoji_" + i);
        }
        for (int i = 89; i <= 93; i++) {
            emojiList.add("emoji_" + i);
        }
        for (int i = 102; i <= 114; i++) {
            emojiList.add("emoji_" + i);
        }
        for (int i = 118; i <= 339; i++) {
            emojiList.add("emoji_" + i);
        }

        // Ceiling division: the 374 names give 374 / 20 = 18 remainder 14, so 19 pages.
        int number = 0;
        if (emojiList.size() % 20 == 0) {
            number = emojiList.size() / 20;
        } else {
            number = emojiList.size() / 20 + 1;
        }

        // For page i the slice is [i * 20, i * 20 + 20), except on the last page, which runs to
        // the list end. Page 18 therefore slices 360 to 374 and gets 14 names plus the delete
        // entry.
        for (int i = 0; i < number; i++) {
            List<String> strList = new ArrayList<String>();
            int start = i * 20;
            int end = 0;
            if (strList != null) {
                strList.clear();
            }
            if (i < number - 1) {
                end = start + 20;
            } else if (i == number - 1) {
                end = emojiList.size();
            }
            strList.addAll(emojiList.subList(start, end));
            strList.add("delete_emotion_btn");
            totalEmojiList.add(strList);
        }

        return totalEmojiList;
    }

    /**
     * Inflates the grid for page i, attaches the click handler and appends the grid to mViewList,
     * so page order follows the calls from showEmojiView.
     */
    protected void addView(final int i, final EditText editText) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.emotion_gridview, null);
        GridView gridview = (GridView) rootView.findViewById(R.id.emoji_grid);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks act on the editText captured when addView ran, with no lookup of
                // mCommentEdit at click time. Every position before the last inserts an emoji, and
                // the last position deletes.
                if (position < mTotalEmotionList.get(i).size() - 1) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.emotion);
                    if (imageView != null) {
                        Drawable drawable = imageView.getDrawable();
                        // Only a cell showing a BitmapDrawable yields an insertion; otherwise the
                        // tap does nothing.
                        if (drawable != null && drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            String png = mTotalEmotionList.get(i).get(position);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                            int itemHeight = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
                            // Sizes the image to a pl_emoji-sized square, falling back to zero
                            // size when that dimension is not positive.
                            bitmapDrawable.setBounds(0, 0, itemHeight > 0 ? itemHeight : 0, itemHeight > 0 ? itemHeight : 0);
                            ImageSpan imageSpan = new ImageSpan(bitmapDrawable);
                            // Wraps the name in brackets and spans the image over the whole token,
                            // so the field stores "[emoji_N]" but displays the picture.
                            SpannableString spannableString = new SpannableString("[" + png + "]");
                            spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Inserted at the selection start; a selected range stays in place
                            // after the new token.
                            editText.getEditableText().insert(editText.getSelectionStart(), spannableString);
                        }
                    }
                } else {
                    int selectIndex = editText.getSelectionStart();
                    String string = editText.getText().toString();
                    // Nothing is deleted when the cursor sits at position 0.
                    if (selectIndex > 0) {
                        // When the char before the cursor is ']', everything from the last '['
                        // before it to the cursor is removed at once, or only the ']' if there is
                        // none. Anywhere else one char is removed.
                        String str = string.substring(selectIndex - 1, selectIndex);
                        if ("]".equals(str)) {
                            // Example: with "ok[emoji_12]" and the cursor at 12, the search back
                            // from 11 finds '[' at 2, and delete(2, 12) leaves "ok".
                            int index = string.lastIndexOf("[", selectIndex - 1);
                            if (index < 0) index = selectIndex - 1;
                            editText.getText().delete(index, selectIndex);
                            return;
                        }
                        editText.getText().delete(selectIndex - 1, selectIndex);
                    }
                }
            }
        });
        gridview.setAdapter(new EmojiAdapter(mContext, mTotalEmotionList.get(i), ScreenUtils.getScreenWidth(mContext)));
        mViewList.add(rootView);
    }

    /**
     * Clears and recreates every dot on each call. Each is a 5dp square inside a wrapper with 5dp
     * left and right margins; the dot matching mPageIndxe uses circle_d and the others use
     * circle_n.
     */
    protected void showCircle(int length) {
        mLayoutCircle.removeAllViews();
        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(FeatureFunction.dip2px(
                    mContext, 5), FeatureFunction.dip2px(mContext, 5));
            imageView.setLayoutParams(mLayoutParams);
            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(FeatureFunction.dip2px(mContext, 5), 0, FeatureFunction.dip2px(mContext, 5), 0);
            layout.setLayoutParams(layoutParams);
            layout.addView(imageView);
            if (mPageIndxe == i) {
                imageView.setImageResource(R.drawable.circle_d);
            } else {
                imageView.setImageResource(R.drawable.circle_n);
            }

            mLayoutCircle.addView(layout);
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
        // Stores the new page before redrawing so that the highlighted dot follows the swipe.
        mPageIndxe = position;
        showCircle(mViewList.size());
    }
}
