/*
 * Shows one category's child items in a two-column grid with a banner carousel as its header.
 * onViewCreated runs initData first, which reads the category list ("loveList") and index
 * ("pageIndex") from the arguments, then initView builds the header and grid. While it runs, a
 * background thread posts the counter `what` to viewHandler each second and advances it; page
 * selection resets that counter. onDestroyView interrupts the thread and drops queued messages.
 */
package com.ixdelix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdelix.R;
import com.ixdelix.adapter.DigitalAdapter;
import com.ixdelix.adapter.ViewPagerAdapter;
import com.ixdelix.entity.LoveShopBanner;
import com.ixdelix.entity.LoveShopChild;
import com.ixdelix.entity.LoveShopItemList;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.HeaderGridView;
import com.ixdelix.widget.MyViewPager;
import com.ixdelix.widget.ViewPagerControl;
import com.cynora.framework.BaseFragment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数码
 */
public class LoveShopMainFragment extends BaseFragment implements
        MyViewPager.onSimpleClickListener {
    /**
     * Log tag; its value differs from the class name.
     */
    public static final String TAG = "DigitalFragment";
    private View view;
    private HeaderGridView headerGridView;
    private ArrayList<LoveShopItemList> loveShopItemLists;
    // 商店商品分类列表
    private ArrayList<LoveShopChild> loveShopChilds;
    private int mHeight;
    /**
     * Together with mImageHeiht this sets the banner's width-to-height ratio of 570:210.
     */
    private int mImageWidth = 570;
    private int mImageHeiht = 210;
    private int viewPagerCurrentIndex = 0;
    // 第几页
    private int pageIndex = 0;
    private RelativeLayout mImageLayout;
    private LinearLayout mLayoutCircle;
    private MyViewPager myViewpager;
    private ViewPagerControl viewPagerControl;
    /**
     * Selected banner page; showCircle highlights the dot at this index.
     */
    private int mPageIndxe = 0;
    private ArrayList<LoveShopBanner> bannerUrl;
    private boolean isContinue = true;
    /**
     * Next banner index, advanced by the background thread and set by page selections; atomic
     * because both threads touch it.
     */
    private AtomicInteger what = new AtomicInteger(0);
    /**
     * Kept so onDestroyView can interrupt the loop.
     */
    private Thread autoScrollThread;
    /**
     * Turns the posted index into a page change on the thread that created the fragment.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            myViewpager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.digital_fragment, null);
        // For example, a 1080 px screen gives 1080 / 570 * 210 = 397.9, cast down to 397.
        mHeight = (int) (ScreenUtils.getScreenWidth(mContext)
                / (float) mImageWidth * mImageHeiht);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView(view);
    }

    private void initData() {
        // Each call makes new empty lists, so data from earlier calls is not kept.
        loveShopItemLists = new ArrayList<LoveShopItemList>();
        loveShopChilds = new ArrayList<LoveShopChild>();
        bannerUrl = new ArrayList<LoveShopBanner>();
        if (loveShopItemLists.size() > 0) {
            loveShopItemLists.clear();
        }
        if (loveShopChilds.size() > 0) {
            loveShopChilds.clear();
        }
        if (bannerUrl.size() > 0) {
            bannerUrl.clear();
        }
        Bundle argum = this.getArguments();
        if (argum != null) {
            // getInt returns 0 when the key is missing, so the first category is the default.
            pageIndex = argum.getInt("pageIndex");

            ArrayList<LoveShopItemList> loveData = (ArrayList<LoveShopItemList>) argum.getSerializable("loveList");
            if (loveData != null) {
                loveShopItemLists.addAll(loveData);
            }
            // pageIndex must be a valid position here, or get throws.
            if (loveShopItemLists != null && loveShopItemLists.size() > 0) {
                ArrayList<LoveShopChild> loveShopChild = loveShopItemLists
                        .get(pageIndex).getChild();
                if (loveShopChild != null) {
                    loveShopChilds.addAll(loveShopChild);
                }
            }

        }
    }

    private void initView(View view) {
        headerGridView = (HeaderGridView) view
                .findViewById(R.id.head_GridView);
        initGridView();
    }

    private void initGridView() {
        headerGridView.setNumColumns(2);
        // A grid that already has a header is not given a second one.
        if (headerGridView.getHeaderViewCount() <= 0) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            addHeadView(inflater);
        }
        // A new adapter is built over loveShopChilds on each call.
        final DigitalAdapter adapter = new DigitalAdapter(mContext, pageIndex,
                loveShopChilds);
        headerGridView.setAdapter(adapter);
    }

    private void addHeadView(LayoutInflater inflater) {
        View imageViewLayout = inflater.inflate(R.layout.fragment_head_view,
                null);
        mImageLayout = (RelativeLayout) imageViewLayout
                .findViewById(R.id.image_layout);
        mImageLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
        mLayoutCircle = (LinearLayout) imageViewLayout
                .findViewById(R.id.circlelayout);
        myViewpager = (MyViewPager) imageViewLayout
                .findViewById(R.id.fragment_view_pager);
        // With no banners, the whole header layout is hidden.
        if (bannerUrl == null || bannerUrl.size() == 0) {
            imageViewLayout.setVisibility(View.GONE);
        } else {
            imageViewLayout.setVisibility(View.VISIBLE);
        }
        final ViewPagerAdapter adapter = new ViewPagerAdapter(mContext,
                bannerUrl);
        myViewpager.setAdapter(adapter);
        myViewpager.setCurrentItem(viewPagerCurrentIndex);
        showCircle(bannerUrl.size());
        myViewpager.setOnSimpleClickListener(this);
        myViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A manual swipe moves the highlighted dot and sets the counter, so auto-scroll
                // continues from that page.
                mPageIndxe = position;
                myViewpager.setCurrentItem(mPageIndxe);
                what.getAndSet(position);
                showCircle(bannerUrl.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        viewPagerControl = new ViewPagerControl(myViewpager, bannerUrl);
        viewPagerControl.initViewPager();

        // Read once here; nothing later in this class changes it.
        isContinue = viewPagerControl.isContinue();
        autoScrollThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop runs until the thread is interrupted; whatOption restores the interrupt
                // flag, so an interrupt during its sleep also ends the loop.
                while (!Thread.currentThread().isInterrupted()) {
                    if (isContinue) {
                        viewHandler.sendEmptyMessage(what.get());
                        whatOption();
                    }
                }
            }
        });
        autoScrollThread.start();

        // The header is attached last, after the pager and thread are set up.
        headerGridView.addHeaderView(imageViewLayout);

    }

    /**
     * 显示轮播条目
     *
     * @param count
     */
    private void showCircle(int count) {
        mLayoutCircle.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView img = new ImageView(mContext);

            if (mPageIndxe == i) {
                img.setImageResource(R.drawable.main_circle_d);
            } else {
                img.setImageResource(R.drawable.main_circle_n);
            }

            img.setPadding(0, 0, 10, 0);
            mLayoutCircle.addView(img);

        }
    }

    /**
     * 延时
     */
    private void whatOption() {
        // For example, with 2 banners a counter at 1 becomes 2, past index 1, so it wraps to 0.
        // With no banners it wraps to 0 every time.
        what.incrementAndGet();
        // Past the last index, the counter wraps back to 0.
        if (what.get() > (bannerUrl.size() - 1)) {
            what.set(0);
        }
        try {
            // One-second pause between automatic page changes.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for the loop check to see.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onDestroyView() {
        // Interrupting ends the loop, and clearing the reference lets a new view start a fresh
        // thread.
        if (autoScrollThread != null) {
            autoScrollThread.interrupt();
            autoScrollThread = null;
        }
        // Drops any page switch the thread already queued for the view being torn down.
        viewHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Banner clicks are received here but do nothing.
     */
    @Override
    public void setOnSimpleClickListenr(int position) {

    }

}
