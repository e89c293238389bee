package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.global.EmojiUtil;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.util.GlideUtils;
import com.cynora.framework.XZBaseAdapter;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.List;

/**
 * 会话界面会话适配器
 * 
 */
public class SessionAdapter extends XZBaseAdapter {

	private List<TCSession> mData;
	/**
	 * 设置监听器
	 */
	private ListViewItemListener mListener = null;
	private int mScreentWidth;
	/**
	 * Screen width is read once here, and every row inflated later uses this same value.
	 */
	public SessionAdapter(Context context, List<TCSession> data) {
		super(context);
		this.mData = data;
		mScreentWidth=ScreenUtils.getScreenWidth(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 方法描述：注册监听器
	 */
	public void setItemBtnClickListener(ListViewItemListener listener) {
		this.mListener = listener;
	}

	public void setData(List<TCSession> data) {
		this.mData = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.session_item, null);
			holder = new ViewHolder();
			holder.mUserNameTextView = (TextView) view.findViewById(R.id.username);
			holder.mTimeTextView = (TextView) view.findViewById(R.id.releasetime);
			holder.mContentTextView = (TextView) view.findViewById(R.id.content);
			holder.mMessageCount = (TextView) view.findViewById(R.id.message_count);
			holder.mHeaderView = (ImageView) view.findViewById(R.id.header);
			holder.mGroupHeaderLayout = (LinearLayout)view.findViewById(R.id.group_header);
			holder.mContentLayout= (RelativeLayout)view.findViewById(R.id.ll_content);
			// The content area is stretched to full screen width only when a row is first
			// inflated, and recycled rows keep it. The cast requires the content layout's parent
			// in session_item to be a LinearLayout.
			LinearLayout.LayoutParams lp=((LinearLayout.LayoutParams)holder.mContentLayout.getLayoutParams());
			lp.width=mScreentWidth;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		TCSession session = mData.get(position);

		// Recycled rows still hold the previous group's avatar tiles, so they are cleared before
		// every bind. Otherwise tiles from another session would pile up in the grid.
		if (holder.mGroupHeaderLayout.getChildCount() != 0) {
			holder.mGroupHeaderLayout.removeAllViews();
		}

		// Chat types 0 to 3 use fixed built-in icons. Type 300 builds a grid from the
		// comma-separated heads. Every other type loads the single session head with corner radius
		// 4.
		if (session.getChatType() == 0 || session.getChatType() == 1) {
			holder.mGroupHeaderLayout.setVisibility(View.GONE);
			holder.mHeaderView.setVisibility(View.VISIBLE);
			//系统消息
			holder.mHeaderView.setImageResource(R.drawable.system_icon);
		} else if (session.getChatType() == 2) {
			holder.mGroupHeaderLayout.setVisibility(View.GONE);
			holder.mHeaderView.setVisibility(View.VISIBLE);
			// 助手
			holder.mHeaderView.setImageResource(R.drawable.ixdelix_assistant);
		}else if (session.getChatType() == 3){
			holder.mGroupHeaderLayout.setVisibility(View.GONE);
			holder.mHeaderView.setVisibility(View.VISIBLE);
			// 秘书
			holder.mHeaderView.setImageResource(R.drawable.secretary_icon);
		} else if (session.getChatType() == 300) {// 群聊
			// Each comma-separated entry becomes one tile, two per row. With an odd count the
			// first row holds one centred tile. For example, 5 heads give 3 rows [0], [1,2],
			// [3,4], and 4 heads give 2 rows [0,1], [2,3].
			String[] headOfTop = session.getSessionHead().split(",");
			int len = headOfTop.length;
			int linearCount = 0;
			boolean odd = ((len % 2) == 0 ? false : true);
			if (odd) {
				linearCount = (len / 2) + 1;
			} else {
				linearCount = len / 2;
			}

			holder.mGroupHeaderLayout.setVisibility(View.VISIBLE);
			holder.mHeaderView.setVisibility(View.GONE);
			for (int i = 0; i < linearCount; i++) {
				LinearLayout ll = new LinearLayout(mContext);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				// Every row is 23dp tall and every tile is 23x23dp with 1dp padding, so the grid's
				// height grows with the number of rows.
				int mHeight = FeatureFunction.dip2px(mContext, 23);
				LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
				ll.setLayoutParams(llParam);
				int p = FeatureFunction.dip2px(mContext, 1);
				if (odd && i == 0) {
					LinearLayout image_ll = new LinearLayout(mContext);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mHeight, mHeight);
					image_ll.setPadding(p, p, p, p);
					image_ll.setLayoutParams(param);

					ImageView iv = new ImageView(mContext);
					iv.setImageResource(R.drawable.contact_default_header);
					if (!TextUtils.isEmpty(headOfTop[0])) {
						mImageLoader.loadImage(mContext, iv, headOfTop[0]);
					}
					iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

					image_ll.addView(iv);
					ll.setGravity(Gravity.CENTER_HORIZONTAL);
					ll.addView(image_ll);
					holder.mGroupHeaderLayout.addView(ll);
				} else {
					for (int j = 0; j < 2; j++) {
						LinearLayout image_ll = new LinearLayout(mContext);// 中转布局，IMAGEVIEW的背景
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mHeight, mHeight);
						image_ll.setPadding(p, p, p, p);
						image_ll.setLayoutParams(param);

						ImageView iv = new ImageView(mContext);
						iv.setImageResource(R.drawable.contact_default_header);

						if (odd) {
							// The centred first tile already used index 0, so rows after it shift
							// back by one: row 1 takes entries 1 and 2.
							if (!TextUtils.isEmpty(headOfTop[i * 2 + j - 1])) {
								mImageLoader.loadImage(mContext, iv, headOfTop[i * 2 + j - 1]);
							} else {
								iv.setImageResource(R.drawable.contact_default_header);
							}
						} else {
							if (!TextUtils.isEmpty(headOfTop[i * 2 + j])) {
								iv.setTag(headOfTop[i * 2 + j]);
								mImageLoader.loadImage(mContext, iv, headOfTop[i * 2 + j]);
							} else {
								iv.setImageResource(R.drawable.contact_default_header);
							}
						}

						iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						image_ll.addView(iv);
						ll.addView(image_ll);
					}
					holder.mGroupHeaderLayout.addView(ll);
				}

			}
		}else if(session.getChatType() == 100){
			holder.mGroupHeaderLayout.setVisibility(View.GONE);
			holder.mHeaderView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(session.getSessionHead())) {
				GlideUtils.loadHeadRadius(mContext,session.getSessionHead(),holder.mHeaderView,4);
			} else {
				holder.mHeaderView.setImageResource(R.drawable.contact_default_header);
			}
		} else {
			holder.mGroupHeaderLayout.setVisibility(View.GONE);
			holder.mHeaderView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(session.getSessionHead())) {
				GlideUtils.loadHeadRadius(mContext,session.getSessionHead(),holder.mHeaderView,4);
			} else {
				holder.mHeaderView.setImageResource(R.drawable.contact_default_header);
			}
		}

		holder.mUserNameTextView.setText(session.getSessionName());
		// The count text is always set. The badge is hidden at zero unread and shown when the
		// count is positive.
		holder.mMessageCount.setText(String.valueOf(session.getUnreadCount()));

		if (session.getUnreadCount() == 0) {
			holder.mMessageCount.setVisibility(View.GONE);
		} else if (session.getUnreadCount() > 0) {
			holder.mMessageCount.setVisibility(View.VISIBLE);
		}

		if (session.getLastMessageTime() != 0) {
			holder.mTimeTextView.setText(FeatureFunction.getTime(session.getLastMessageTime()));
		}

		// Type 0 sessions show the raw text with no emoji conversion. Other types map the message
		// type to a preview. Types 1, 21 and 22 render emoji codes ("emoji_" plus up to three
		// digits), and the rest show a bracketed label.
		if (session.getTCMessage() != null) {
			if (session.getChatType() == 0) {
				holder.mContentTextView.setText(session.getTCMessage().getTextMessageBody().getContent());
			} else {
				switch (session.getTCMessage().getMessageType()) {
					case 1:
					case 21:
						holder.mContentTextView.setText(EmojiUtil.getExpressionString(mContext, session.getTCMessage().getTextMessageBody().getContent(), "emoji_[\\d]{0,3}"));
						break;
					case 2:
						holder.mContentTextView.setText("[" + mContext.getResources().getString(R.string.picture) + "]");
						break;
					case 9:
						holder.mContentTextView.setText("[文件]");
						break;
					case 3:
						holder.mContentTextView.setText("[" + mContext.getResources().getString(R.string.voice) + "]");
						break;
					case 6:
						holder.mContentTextView.setText("[" + mContext.getResources().getString(R.string.vedio) + "]");
						break;
					case 4:
						holder.mContentTextView.setText("[" + mContext.getResources().getString(R.string.location) + "]");
						break;
					case 5:
						holder.mContentTextView.setText("[红包]");
						break;
					case 22:
						holder.mContentTextView.setText(EmojiUtil.getExpressionString(mContext, session.getTCMessage().getTextMessageBody().getContent(), "emoji_[\\d]{0,3}"));
						break;
					case 10:
						holder.mContentTextView.setText("[" + mContext.getResources().getString(R.string.card) + "]");
						break;
					default:
						break;
				}
			}
		} else {
			// With no last message object, the stored session content is shown as it is.
			holder.mContentTextView.setText(session.getSessionContent());
		}

		// Listeners are reattached on every bind so the captured position matches the session now
		// shown in this recycled row.
		holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if (mListener != null) {
					mListener.onItemBtnClick(clickedView, position);
				}
			}
		});

		holder.mContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View clickedView) {
				if (mListener != null) {
					mListener.onItemBtnLongClick(clickedView, position);
				}
				// Returning true consumes the long press, so the click listener does not also fire
				// for it.
				return true;
			}
		});
		return view;
	}

	/**
	 * hashCode sums the view hashes with int overflow wrapping. It throws NullPointerException if
	 * any view was not found in the layout.
	 */
	static final class ViewHolder {
		TextView mUserNameTextView;
		TextView mTimeTextView;
		TextView mContentTextView;
		TextView mMessageCount;
		ImageView mHeaderView;
		LinearLayout mGroupHeaderLayout;
		private RelativeLayout mContentLayout;
		@Override
		public int hashCode() {
			int hash=0;
			hash+=mUserNameTextView.hashCode();
			hash+=mContentTextView.hashCode();
			hash+=mTimeTextView.hashCode();
			hash+=mMessageCount.hashCode();
			hash+=mHeaderView.hashCode();
			hash+=mGroupHeaderLayout.hashCode();
			hash+=mContentLayout.hashCode();
			return hash;
		}

	}

}
