/*
 * Renders user rows with an optional initial header, head picture, name, phone and an optional
 * action button, recycling views through a ViewHolder tag. The button does no work itself. It
 * posts a message to the given handler whose what code names the action and whose arg1 is the row
 * position, so the handler acts on the user at that position. Headers reuse
 * InviteJoinGroupAdapter.bindLetter and so depend on the users' sort keys.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynora.framework.XZBaseAdapter;
import com.ixdelix.R;
import com.ixdelix.entity.User;

import java.util.List;

/**
 * 找到的用户（如手机通讯录里的人）：头像、名字、手机号，可带一个操作按钮。
 * 按钮按用户状态为“邀请”（还不是本应用用户，向 handler 发 49）、“关注”（发 36）
 * 或“取消关注”（发 37），消息的 arg1 是行的位置。
 */
public class SearchResultAdapter extends XZBaseAdapter {

	public static final int MSG_INVITE = 49;
	public static final int MSG_FOLLOW = 36;
	public static final int MSG_UNFOLLOW = 37;

	private List<User> mData;
	private boolean mShowAction;
	private Handler mHandler;
	private boolean mShowLetter;

	/**
	 * @param showAction 是否显示操作按钮
	 * @param showLetter 是否在每段首行显示名字的首字母（按 sort）
	 */
	public SearchResultAdapter(Context context, List<User> data, boolean showAction, Handler handler,
			boolean showLetter) {
		super(context);
		mData = data;
		mShowAction = showAction;
		mHandler = handler;
		mShowLetter = showLetter;
	}

	/**
	 * 换成另一个列表（按引用保存）
	 */
	public void setData(List<User> data) {
		// Does not refresh the rows; the view keeps showing the old list until
		// notifyDataSetChanged is called.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_result_user_item, null);
			holder = new ViewHolder();
			holder.mLetterTextView = (TextView) convertView.findViewById(R.id.search_result_letter);
			holder.mHeadView = (ImageView) convertView.findViewById(R.id.search_result_head);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.search_result_name);
			holder.mPhoneTextView = (TextView) convertView.findViewById(R.id.search_result_phone);
			holder.mActionBtn = (Button) convertView.findViewById(R.id.search_result_action);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = mData.get(position);
		if (mShowLetter) {
			InviteJoinGroupAdapter.bindLetter(holder.mLetterTextView, mData, position);
		} else {
			holder.mLetterTextView.setVisibility(View.GONE);
		}
		holder.mHeadView.setImageResource(R.drawable.contact_default_header);
		if (!TextUtils.isEmpty(user.head)) {
			mImageLoader.loadImage(mContext, holder.mHeadView, user.head);
		}
		holder.mNameTextView.setText(user.name);
		holder.mPhoneTextView.setText(user.phone);
		if (!mShowAction) {
			holder.mActionBtn.setVisibility(View.GONE);
		} else {
			holder.mActionBtn.setVisibility(View.VISIBLE);
			final int what;
			// The checks run in order. A non-account user gets the invite action whatever isfriend
			// holds. Among accounts, isfriend 0 means follow and any other value means unfollow.
			// Example: isAccount 1 and isfriend 2 give unfollow, code 37.
			if (user.isAccount == 0) {
				what = MSG_INVITE;
				holder.mActionBtn.setText("邀请");
			} else if (user.isfriend == 0) {
				what = MSG_FOLLOW;
				holder.mActionBtn.setText("关注");
			} else {
				what = MSG_UNFOLLOW;
				holder.mActionBtn.setText("取消关注");
			}
			// A fresh listener on each bind captures this row's position and action code; with no
			// handler the click does nothing.
			holder.mActionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						// obtainMessage takes a pooled Message already targeted at this handler.
						Message msg = mHandler.obtainMessage(what);
						msg.arg1 = position;
						mHandler.sendMessage(msg);
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView mLetterTextView;
		ImageView mHeadView;
		TextView mNameTextView;
		TextView mPhoneTextView;
		Button mActionBtn;
	}
}
