/*
 * Shows one activity entry passed in the launching intent as a serialized object under the key
 * entity. onCreate reads the entity before setContentView. setupViews binds the views and calls
 * showValue, which fills in the title, content, formatted start, end and optional close times, the
 * address, and a grid of thumbnails with three per row. Tapping a thumbnail opens the multi-image
 * viewer at that picture's index, and the location button passes the entity's coordinates and
 * address to the map screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.cynora.framework.XZImageLoader;

import java.io.Serializable;

/**
 * 活动详细界面
 */
public class SecondDetailActivity extends IndexActivity
{
	private Button mWatchBtn;// 查看地点

	// 活动内容
	private TextView mActivityContent;

	// 活动标题
	private TextView mActivityNameTextView;

	// 活动时间
	private TextView mStartTimeTextView;

	private TextView mEndTimeTextView;
	private TextView mCloseTimeTextView;

	// 地址
	private TextView mAddrTextView;

	private XZImageLoader mImageLoader;

	private ActivityEntity mEntity;// 传递过来的对象

	private LinearLayout mCloseDateLayout;// 报名截止时间

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be non-null, because showValue and the location button read its fields without
		// checks.
		mEntity = (ActivityEntity) getIntent().getSerializableExtra("entity");
		mImageLoader = new XZImageLoader(mContext);
		setContentView(R.layout.sencond_activity_detail_view);
	}

	@Override
	public void setupViews()
	{

		setTitleLayout("活动详细");

		mWatchBtn = (Button) findViewById(R.id.watch_loction);
		mWatchBtn.setOnClickListener(this);

		mActivityContent = (TextView) findViewById(R.id.activity_detail);
		mActivityNameTextView = (TextView) findViewById(R.id.activity_name);
		mStartTimeTextView = (TextView) findViewById(R.id.start_date);
		mEndTimeTextView = (TextView) findViewById(R.id.end_date);
		mCloseTimeTextView = (TextView) findViewById(R.id.close_date);
		mAddrTextView = (TextView) findViewById(R.id.addr);
		mCloseDateLayout = (LinearLayout) findViewById(R.id.close_date_layout);
		showValue();
	}

	private void showValue()
	{
		mActivityNameTextView.setText(mEntity.title);
		mActivityContent.setText(mEntity.content);
		mStartTimeTextView.setText(FeatureFunction.formatLongTimeToString(mEntity.start));
		mEndTimeTextView.setText(FeatureFunction.formatLongTimeToString(mEntity.end));
		// A closedate of zero or less means there is no sign-up deadline, so its row is hidden.
		if (mEntity.closedate > 0)
		{
			mCloseDateLayout.setVisibility(View.VISIBLE);
			mCloseTimeTextView.setText(FeatureFunction.formatLongTimeToString(mEntity.closedate));
		}
		else
		{
			mCloseDateLayout.setVisibility(View.GONE);
		}

		mAddrTextView.setText(mEntity.address);

		LayoutInflater inflater = LayoutInflater.from(mContext);

		// Cell side in pixels is the screen width minus 10dp, split three ways; for example, if
		// 10dp is 30px on a 1080px screen, each cell is 350px square.
		int width = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction.dip2px(mContext, 10)) / 3;

		if (mEntity.picture != null && mEntity.picture.size() > 0)
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.piclayout);
			// Clearing first stops the rows from doubling if showValue runs again.
			if (layout.getChildCount() > 0)
			{
				layout.removeAllViews();
			}
			layout.setVisibility(View.VISIBLE);

			int layoutNum = 0;
			// Row count rounds up: 7 pictures give 7/3 + 1 = 3 rows, and 6 pictures give 2.
			if (mEntity.picture.size() % 3 == 0)
			{
				layoutNum = mEntity.picture.size() / 3;
			}
			else
			{
				layoutNum = (mEntity.picture.size() / 3) + 1;
			}

			int padding = FeatureFunction.dip2px(mContext, 2);

			for (int i = 0; i < layoutNum; i++)
			{
				LinearLayout innerLayout = new LinearLayout(mContext);
				innerLayout.setOrientation(LinearLayout.HORIZONTAL);
				innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				for (int j = 0; j < 3; j++)
				{
					// pos is final so each click listener keeps its own index; with 7 pictures,
					// positions 7 and 8 in the last row fail the check and are skipped.
					final int pos = i * 3 + j;
					if (pos < mEntity.picture.size())
					{
						View v = inflater.inflate(R.layout.picture_item, null);
						v.setLayoutParams(new LinearLayout.LayoutParams(width, width));
						v.setPadding(padding, padding, padding, padding);

						v.setOnLongClickListener(new View.OnLongClickListener()
						{
							// 点击长按事件监听
							@Override
							public boolean onLongClick(View view)
							{
								// Returning true consumes the long press, so the click listener
								// does not also fire.
								return true;
							}
						});
						v.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								Intent intent = new Intent(mContext, ShowMultiImageActivity.class);
								intent.putExtra("picList", (Serializable) mEntity.picture);
								intent.putExtra("hide", 1);
								intent.putExtra("pos", pos);

								// 跳转到Activity大图页面
								mContext.startActivity(intent);

							}

						});
						ImageView pic = (ImageView) v.findViewById(R.id.pic);
						// An empty small url shows the default drawable instead of loading an
						// image.
						if (!TextUtils.isEmpty(mEntity.picture.get(pos).smallUrl))
						{
							mImageLoader.loadImage(mContext, pic, mEntity.picture.get(pos).smallUrl);
						}
						else
						{
							pic.setImageResource(R.drawable.normal);
						}
						innerLayout.addView(v);
					}
				}
				layout.addView(innerLayout);
			}

		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		hideKeyboard();
		switch (v.getId())
		{
			case R.id.leftlayout:// 返回按钮
				finish();
				break;
			case R.id.watch_loction:
				Intent intent = new Intent();
				intent.setClass(mContext, WatchLocationActivity.class);
				intent.putExtra("lng", mEntity.lng);
				intent.putExtra("lat", mEntity.lat);
				intent.putExtra("addressName", mEntity.address);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

}
