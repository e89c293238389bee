/*
 * Adapts a list of chat messages into a two-sided chat list, with the current user's messages on
 * the right and everyone else's on the left. It picks the side by comparing each message's sender
 * id with the logged-in uid, inflates or recycles the matching row layout, and keeps its views in
 * a side-specific holder. bindView then resets the row's shared widgets and runs a switch on the
 * numeric message type to show text, image, voice, location, red paper, video, file, card or
 * recommendation content, each with its own click target. The adapter also keeps per-message
 * showTime flags that group messages under time headers. It shares a rebuilt gallery list of every
 * image message across all image rows.
 */
package com.ixdelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.ActivityFirstDetailActivity;
import com.ixdelix.ChatMainActivity;
import com.ixdelix.FileDetailActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.MovingDetailActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.R;
import com.ixdelix.ShowImageActivity;
import com.ixdelix.ShowMultiImageActivity;
import com.ixdelix.SupplyDetailActivity;
import com.ixdelix.action.AudioPlayListener;
import com.ixdelix.activity.MapActivity;
import com.ixdelix.activity.SameCityConpusDetailsActivity;
import com.ixdelix.activity.ShopDetailActivity;
import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.entity.Card;
import com.ixdelix.entity.CommunityMoving;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.entity.Picture;
import com.ixdelix.entity.Shop;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.global.Common;
import com.ixdelix.global.EmojiUtil;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.TimeUtil;
import com.cynora.framework.XZBaseAdapter;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The suppression covers the repeated findViewById lookups in getView and bindView, which fetch
 * the same ids in several places.
 */
@SuppressLint("CutPasteId")
public class ChatAdapter extends XZBaseAdapter {
	/**
	 * Bytes in one megabyte, used as the threshold and divisor when a file message's length is
	 * shown with an M suffix.
	 */
	public  final static long MB = 1024 * 1024;
	/**
	 * Bytes in one kilobyte, used for the K suffix; lengths below it are shown in bytes.
	 */
	public  final static long KB = 1024;
	/**
	 * Voice clips at or above this many seconds get the full bubble width; the span from
	 * MIN_SECOND to here is the 8 steps used in bindView.
	 */
	private static final int MAX_SECOND = 10;
	/**
	 * Voice clips shorter than this keep the minimum bubble width.
	 */
	private static final int MIN_SECOND = 2;

	/**
	 * Rebuilt from every image message in mData each time an image row binds, and handed whole to
	 * the multi-image viewer. One list is shared by all rows, so it reflects the data as of the
	 * last image bind.
	 */
	private ArrayList<Picture> chatBigImageList = new ArrayList<Picture>();
	/**
	 * Index into chatBigImageList of the tapped image; it is a field, so when no entry matches it
	 * keeps the value from the previous tap.
	 */
	private int imageSelectPoition = 0;

	/**
	 * The two view types must lie in 0..TYPE_COUNT-1, as ListView requires of getItemViewType; 0
	 * also stands for the own-message side in getView's type == 0 test.
	 */
	private final static int TYPE_RIGHT = 0;
	private final static int TYPE_LEFT = 1;

	private final static int TYPE_COUNT = 2;

	/**
	 * Held by reference, not copied, so outside changes to this list show up here once
	 * notifyDataSetChanged runs.
	 */
	public List<TCMessage> mData;

	/**
	 * Receives voice bubble clicks and reports which message tag is playing, which drives the
	 * voice animation state.
	 */
	private AudioPlayListener mPlayListener;

	/**
	 * Optional; set through setItemBtnListener and only called when the send-state icon of an own
	 * message is tapped.
	 */
	private ListViewItemListener mListener;

	/**
	 * Takes the message list and a voice listener, and marks which messages start a new time group
	 * before any row is drawn.
	 */
	public ChatAdapter(Context context, List<TCMessage> data, AudioPlayListener listener) {
		super(context);
		mData = data;
		// Marks a message to show its time when it was sent more than five minutes after the last
		// marked one. For send times of 10:00, 10:03 and 10:06, the first and third are marked and
		// the second is not, since 3 minutes is not over 5. The loop only sets the flag to true
		// and never clears it.
		long flag = 0;
		for (TCMessage info : mData) {
			if (info.getSendTime() > (flag + 5 * 60 * 1000)) {
				flag = info.getSendTime();
				info.setShowTime(true);
			}
		}
		// The listener is stored after the loop, so it is not needed for the time grouping.
		mPlayListener = listener;
	}

	/**
	 * Swaps in a new list and reruns the same five-minute time grouping; it does not redraw, so
	 * callers need notifyDataSetChanged for the list to update.
	 */
	public void setData(List<TCMessage> data) {
		mData = data;
		long flag = 0;
		for (TCMessage info : mData) {
			if (info.getSendTime() > (flag + 5 * 60 * 1000)) {
				flag = info.getSendTime();
				info.setShowTime(true);
			}
		}

	}

	@Override
	public int getCount() {
		// Assumes mData is non-null, as the constructor's loop also does.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * The listener receives the tapped view and the row position.
	 */
	public void setItemBtnListener(ListViewItemListener listener) {
		mListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay with a message when the list changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A message whose sender id equals the stored uid is drawn on the right; any other sender,
		// including when no uid is stored, goes left.
		if (mData.get(position).getFromId().equals(Common.getUid(mContext))) {
			return TYPE_RIGHT;
		} else {
			return TYPE_LEFT;
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Builds or recycles one row: it gets the right holder for the side, clears the photo, wires
	 * the send-state tap and long-press targets, and then delegates all content to bindView.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		TCMessage messageInfo = mData.get(position);

		// On the inflate path the holder is created from the side's layout and stored as the
		// view's tag so later recycles can reuse it.
		ViewHolder holder = null;
		if (convertView == null) {
			if (TYPE_LEFT == type) {
				convertView = mInflater.inflate(R.layout.chat_talk_left, null);
				holder = ViewHolderLeft.getInstance(convertView);
				convertView.setTag(holder);
			} else {
				convertView = mInflater.inflate(R.layout.chat_talk_right, null);
				holder = ViewHolderRight.getInstance(convertView);
				convertView.setTag(holder);
			}

		} else {
			// A recycled view should carry a holder of the same side, but the cast is checked
			// anyway: a ViewHolderRight tag cast to ViewHolderLeft, or the reverse, throws. The
			// catch then inflates a fresh row of the right side instead of binding into the wrong
			// layout.
			try {
				if (TYPE_LEFT == type)
					holder = (ViewHolderLeft) convertView.getTag();
				else
					holder = (ViewHolderRight) convertView.getTag();

			} catch (Exception e) {
				// The trace is printed and then recovery continues, so a mismatched recycle never
				// stops the row from being drawn.
				e.printStackTrace();
				if (TYPE_LEFT == type) {
					convertView = mInflater.inflate(R.layout.chat_talk_left, null);
					holder = ViewHolderLeft.getInstance(convertView);
					convertView.setTag(holder);
				} else {
					convertView = mInflater.inflate(R.layout.chat_talk_right, null);
					holder = ViewHolderRight.getInstance(convertView);
					convertView.setTag(holder);
				}
			}
		}
		// Clearing the bitmap and showing the default drawable stops a recycled row from showing
		// the previous message's picture while a new one loads.
		holder.imgMsgPhoto.setImageBitmap(null);
		holder.imgMsgPhoto.setImageResource(R.drawable.normal);

		// Type 0 is TYPE_RIGHT, so only the user's own rows route send-state icon taps to
		// mListener with this row's position.
		if (type == 0) {
			holder.imgSendState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onItemBtnClick(v, position);
				}
			});
		}
		// text (1) and voice (3) messages react on the whole bubble
		if (messageInfo.getMessageType() == 1 || messageInfo.getMessageType() == 3) {
			// Text and voice bubbles are read as a whole; other kinds attach long-press to their
			// specific views so the bubble itself keeps any click it gets in bindView.
			setOnLongClick(holder.mRootLayout, position);
		} else {
			setOnLongClick(holder.imgMsgPhoto, position);
			setOnLongClick(holder.txtMsgMap, position);
			setOnLongClick(holder.mVideoIcon, position);
		}
		bindView(holder, messageInfo);
		return convertView;
	}

	/**
	 * The position is captured per call, so each listener reads the message at its own row when
	 * the long-press happens.
	 */
	private void setOnLongClick(View view, final int position) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The dialog gets 1 for text messages and 0 for every other kind, including voice.
				int type = mData.get(position).getMessageType() == 1 ? 1 : 0;
				showPromptDialog(position, type);
				return true;
			}
		});
	}

	private void showPromptDialog(final int position, int type) {
	}

	/**
	 * Fills a holder from one message. It first sets side-dependent visuals, then resets every
	 * shared widget to a base state, and then lets the type switch show only its own parts; the
	 * resets are needed because holders are reused across messages of any type.
	 */
	@SuppressLint("CutPasteId")
	private void bindView(final ViewHolder holder, final TCMessage messageInfo) {
		// isLeft is the reverse of the sender test used just below; it later chooses margins and
		// file-status behaviour.
		boolean isLeft = !messageInfo.getFromId().equals(Common.getUid(mContext));
		if (messageInfo.getFromId().equals(Common.getUid(mContext))) {
			// Own messages show the send-state icon only while getSendState() is 0; any other
			// state hides it.
			if (messageInfo.getSendState() == 0)
				holder.imgSendState.setVisibility(View.VISIBLE);
			else
				holder.imgSendState.setVisibility(View.GONE);
			// Type 16 gets the red paper bubble background; every other type gets the plain
			// message box for its side.
			if (messageInfo.getMessageType() == 16)
				holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_red_paper_box_right);
			else
				holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_message_box_right);
			// Own messages hide the sender name and clear talkLayout's margins, undoing the left
			// side's top margin on a recycled row.
			holder.talKUserName.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			holder.talkLayout.setLayoutParams(layoutParams);
		} else {
			// Other people's messages never show the send-state icon.
			holder.imgSendState.setVisibility(View.GONE);
			if (messageInfo.getMessageType() == 16)
				holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_red_paper_box_left);
			else
				holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_message_box_left);
			// The sender name is shown above left-side bubbles only.
			holder.talKUserName.setVisibility(View.VISIBLE);
			holder.talKUserName.setText(messageInfo.getFromName());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 6 here is passed straight to setMargins, so it is 6 pixels, not 6 dp.
			layoutParams.setMargins(0, 6, 0, 0);
			holder.talkLayout.setLayoutParams(layoutParams);
			// Tapping another sender's avatar opens the login screen when no uid is stored,
			// otherwise their profile with the sender id and type 3.
			holder.imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(Common.getUid(mContext))) {
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					} else {
						Intent i = new Intent(mContext, OtherUserInfoActivity.class);
						i.putExtra("fuid", messageInfo.getFromId());
						i.putExtra("type", 3);
						mContext.startActivity(i);
					}
				}
			});
		}

		// An empty or null avatar URL falls back to the default head image, so a recycled row
		// never keeps another sender's face.
		if (!TextUtils.isEmpty(messageInfo.getFromHead())) {
			mImageLoader.loadImage(mContext, holder.imgHead, messageInfo.getFromHead());
		} else {
			holder.imgHead.setImageResource(R.drawable.contact_default_header);
		}
		// Voice bubbles get a width that grows with clip length, built on fresh layout params
		// rather than the holder's saved ones.
		if (messageInfo.getMessageType() == 3) {
			int time = messageInfo.getVoiceMessageBody().getVoiceTime();
			// Both widths come from dimension resources in pixels; the step between them is split
			// into 8 parts, matching MAX_SECOND - MIN_SECOND.
			float maxWidth = mContext.getResources().getDimension(R.dimen.voice_max_length);
			float minWidth = mContext.getResources().getDimension(R.dimen.voice_min_length);
			// If the dimensions were 80 and 240 px, the step is (240-80)/8 = 20, so a 5 s clip
			// gets 80 + 3*20 = 140 px, a 10 s clip 240 px, and a 1 s clip stays at 80 px.
			int length = (int) minWidth;
			if (time >= MIN_SECOND && time <= MAX_SECOND) {
				length += (time - MIN_SECOND) * (int) ((maxWidth - minWidth) / 8);
			} else if (time > MAX_SECOND) {
				// Clips longer than MAX_SECOND are capped at the maximum width.
				length = (int) maxWidth;
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(length, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Own bubbles get a 5 dp gap on the right, others on the left; both get 5 dp above and
			// below.
			if (!isLeft)
				layoutParams.setMargins(0, FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5));
			else
				layoutParams.setMargins(FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5), 0, FeatureFunction.dip2px(mContext, 5));
			holder.mRootLayout.setLayoutParams(layoutParams);
		} else {
			// Non-voice messages go back to the params captured when the holder was made. Without
			// this, a row recycled from a voice message would keep its fixed voice width.
			int space = FeatureFunction.dip2px(mContext, 5);
			if (!isLeft)
				holder.mParams.setMargins(0, space, FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5));
			else
				holder.mParams.setMargins(FeatureFunction.dip2px(mContext, 5), space, 0, FeatureFunction.dip2px(mContext, 5));
			// mParams is the root layout's original params object, so the setMargins above change
			// it in place before it is reapplied.
			holder.mRootLayout.setLayoutParams(holder.mParams);
		}
		// Voice and file rows set a click on the root layout; clearing it here keeps a recycled
		// row from reacting with the previous message's action.
		holder.mRootLayout.setOnClickListener(null);
		// The time text is always set but only shown for messages the constructor or setData
		// marked as group starts.
		String time = TimeUtil.getChatTime(messageInfo.getSendTime());
		holder.txtTime.setText(time);
		if (messageInfo.isShowTime()) {
			holder.txtTime.setVisibility(View.VISIBLE);
		} else {
			holder.txtTime.setVisibility(View.GONE);
		}
		// This block resets the shared widgets to a base state: the text view visible with a
		// placeholder and the other content views hidden. Each switch case then shows only what it
		// needs, and unlisted types keep this base state.
		holder.txtMsgMap.setVisibility(View.GONE);
		holder.txtVoiceNum.setVisibility(View.GONE);
		holder.mVideoIcon.setVisibility(View.GONE);
		if (holder.wiatProgressBar != null)
			holder.wiatProgressBar.setVisibility(View.GONE);
		holder.imgMsgVoice.setVisibility(View.GONE);
		holder.imgMsgPhoto.setVisibility(View.GONE);
		holder.txtMsg.setVisibility(View.VISIBLE);
		// The placeholder goes through the same emoji converter as real text, using the emoji_
		// plus up to three digits pattern.
		holder.txtMsg.setText(EmojiUtil.getExpressionString(mContext, "表情", "emoji_[\\d]{0,3}"));
		holder.mFileLayout.setVisibility(View.GONE);
		holder.mRedPaperLayout.setVisibility(View.GONE);

		// The message type codes decide which content part is visible; types with no case keep the
		// base state set just above.
		switch (messageInfo.getMessageType()) {
			// The text goes through EmojiUtil with the pattern emoji_ followed by up to three
			// digits, such as emoji_12, which it replaces with expression images.
			case 1: // text
				holder.txtMsgMap.setVisibility(View.GONE);
				holder.txtVoiceNum.setVisibility(View.GONE);
				holder.mVideoIcon.setVisibility(View.GONE);
				holder.mGoodsLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				if (holder.wiatProgressBar != null)
					holder.wiatProgressBar.setVisibility(View.GONE);
				holder.imgMsgVoice.setVisibility(View.GONE);
				holder.imgMsgPhoto.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.GONE);
				holder.mRedPaperLayout.setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.VISIBLE);
				holder.txtMsg.setText(EmojiUtil.getExpressionString(mContext, messageInfo.getTextMessageBody().getContent(), "emoji_[\\d]{0,3}"));
				break;
			// Image rows show the small image; the thumbnail URL is used both as the view tag and
			// as the key for finding the tapped entry in the gallery.
			case 2: // image
			{
				holder.txtMsgMap.setVisibility(View.GONE);
				holder.mVideoIcon.setVisibility(View.GONE);
				final String imageUrl = messageInfo.getImageMessageBody().getImageUrlS();
				holder.txtVoiceNum.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.GONE);
				holder.mRedPaperLayout.setVisibility(View.GONE);
				holder.mGoodsLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				// Image rows drop the bubble background so the picture stands alone.
				holder.mRootLayout.setBackgroundResource(R.color.transparent);
				// The gallery is cleared and refilled from all messages that have an image body,
				// so it stays in list order. Missing large or small URLs are stored as empty
				// strings instead of null.
				chatBigImageList.clear();
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).getImageMessageBody() != null) {
						Picture p = new Picture();
						String originUrl = "";
						String smallUrl = "";
						if (!TextUtils.isEmpty(mData.get(i).getImageMessageBody().getImageUrlL())) {
							originUrl = mData.get(i).getImageMessageBody().getImageUrlL();
						}
						if (!TextUtils.isEmpty(mData.get(i).getImageMessageBody().getImageUrlS())) {
							smallUrl = mData.get(i).getImageMessageBody().getImageUrlS();
						}
						// The id is the message's index in mData as text, not its index among
						// images.
						p.id = String.valueOf(i);
						p.originUrl = originUrl;
						p.smallUrl = smallUrl;
						chatBigImageList.add(p);
					}

				}
				// Tagging the image view with its URL lets the delayed load below check that the
				// view still belongs to this message.
				holder.imgMsgPhoto.setTag(imageUrl);
				// Remote loading is used only when the URL starts with http and the send state is
				// 1; any other pairing is treated as a local path.
				if (imageUrl.startsWith("http") && 1 == messageInfo.getSendState()) {
					if (holder.wiatProgressBar != null) {
						if (holder.wiatProgressBar.getVisibility() == View.VISIBLE)
							holder.wiatProgressBar.setVisibility(View.GONE);
					}
					holder.imgMsgVoice.setVisibility(View.GONE);
					holder.txtMsg.setVisibility(View.GONE);
					holder.imgMsgPhoto.setTag(imageUrl);

					// Lazy messages wait one second before loading. The Handler is created on the
					// thread running getView and posts back to it.
					if (messageInfo.mIsLazyLoad == true) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// The flag is checked again because an earlier posted run may
								// already have loaded this message and cleared it.
								if (!messageInfo.mIsLazyLoad)
									return;
								// If the row was recycled for another image in the meantime, its
								// tag differs and the load is skipped, so the wrong picture never
								// lands in the view.
								if (imageUrl.equals(holder.imgMsgPhoto.getTag()))
									mImageLoader.loadImage(mContext, holder.imgMsgPhoto, imageUrl);
								// Clearing the flag and redrawing makes the next bind use the
								// immediate load path below.
								messageInfo.mIsLazyLoad = false;
								notifyDataSetChanged();
							}
						}, 1000);
					} else {
						mImageLoader.loadImage(mContext, holder.imgMsgPhoto, imageUrl);
					}

					holder.imgMsgPhoto.setVisibility(View.VISIBLE);
					// Tapping a sent image opens the multi-image viewer on the whole chat gallery,
					// starting at the entry whose small URL matches this one.
					holder.imgMsgPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String origin = messageInfo.getImageMessageBody().getImageUrlS();
							// The loop does not stop at the first match, so with duplicate URLs
							// the last match wins; with no match the previous index is reused.
							for (int m = 0; m < chatBigImageList.size(); m++) {
								if (origin.equals(chatBigImageList.get(m).smallUrl)) {
									imageSelectPoition = m;
								}
							}
							// The viewer gets the list under picList, the selected index under
							// pos, and hide set to 1.
							Intent intent = new Intent(mContext, ShowMultiImageActivity.class);
							intent.putExtra("picList", chatBigImageList);
							intent.putExtra("hide", 1);
							intent.putExtra("pos", imageSelectPoition);
							mContext.startActivity(intent);
						}
					});
				} else {
					mImageLoader.loadImage(mContext, holder.imgMsgPhoto, "file://" + imageUrl);
					holder.imgMsgPhoto.setVisibility(View.VISIBLE);

					// The progress bar and the hiding of voice and text only happen when this
					// layout has a progress bar; it spins only while the send state is 2.
					if (holder.wiatProgressBar != null) {
						holder.imgMsgVoice.setVisibility(View.GONE);
						holder.txtMsg.setVisibility(View.GONE);
						if (2 == messageInfo.getSendState())
							holder.wiatProgressBar.setVisibility(View.VISIBLE);
						else
							holder.wiatProgressBar.setVisibility(View.GONE);
					}

					// The tap action is cleared first, so only images in send state 0 can be
					// opened in the single image viewer; other local states do nothing on tap.
					holder.imgMsgPhoto.setOnClickListener(null);
					if (messageInfo.getSendState() == 0) {

						holder.imgMsgPhoto.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, ShowImageActivity.class);
								intent.putExtra("imageurl", imageUrl);
								mContext.startActivity(intent);
							}
						});
					}
				}
				break;
			}
			// Voice rows show either a progress bar while the send state is 2, or the playable
			// voice icon with its duration.
			case 3: { // voice
				holder.txtMsgMap.setVisibility(View.GONE);
				holder.mVideoIcon.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.GONE);
				holder.mRedPaperLayout.setVisibility(View.GONE);
				holder.mGoodsLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);

				// With state 2 and no progress bar in the layout, nothing here changes, so the
				// base state from above stays, with the placeholder text visible.
				if (2 == messageInfo.getSendState()) {
					if (holder.wiatProgressBar != null) {
						holder.imgMsgVoice.setVisibility(View.GONE);
						holder.imgMsgPhoto.setVisibility(View.GONE);
						holder.txtMsg.setVisibility(View.GONE);
						holder.wiatProgressBar.setVisibility(View.VISIBLE);
					}
				}

				else {
					if (holder.wiatProgressBar != null)
						holder.wiatProgressBar.setVisibility(View.GONE);
					holder.imgMsgPhoto.setVisibility(View.GONE);
					holder.imgMsgVoice.setVisibility(View.VISIBLE);
					holder.txtMsg.setVisibility(View.GONE);

					// The message rides on the root layout's tag so the shared play listener can
					// tell which clip was tapped.
					holder.mRootLayout.setTag(messageInfo);
					holder.mRootLayout.setOnClickListener(mPlayListener);
					holder.txtVoiceNum.setVisibility(View.VISIBLE);
					// The duration is shown in seconds followed by two apostrophes, for example
					// 5'' for a five-second clip.
					holder.txtVoiceNum.setText(messageInfo.getVoiceMessageBody().getVoiceTime() + "''");
					try {
						// The voice icon animates only while its message tag matches the
						// listener's current tag; any other row is stopped and reset to frame 0.
						AnimationDrawable animation = (AnimationDrawable) holder.imgMsgVoice.getDrawable();
						// Any exception here, such as a drawable that is not an AnimationDrawable
						// or a null tag, is swallowed and the icon is left as it is.
						if (mPlayListener.getMessageTag().equals(messageInfo.getMessageTag()))
							animation.start();
						else {
							animation.stop();
							animation.selectDrawable(0);
						}
					} catch (Exception e) {

					}

				}
				break;
			}
			// Location rows show only the address text on a transparent background, and tapping
			// opens the map in view mode.
			case 4: { // location
				holder.txtVoiceNum.setVisibility(View.GONE);
				holder.mVideoIcon.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.GONE);
				holder.mGoodsLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				if (holder.wiatProgressBar != null)
					holder.wiatProgressBar.setVisibility(View.GONE);
				holder.imgMsgVoice.setVisibility(View.GONE);
				holder.imgMsgPhoto.setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.mRedPaperLayout.setVisibility(View.GONE);
				// The address is set only when non-empty; otherwise the text view keeps whatever
				// text it already holds.
				holder.txtMsgMap.setVisibility(View.VISIBLE);
				holder.mRootLayout.setBackgroundResource(R.color.transparent);

				// Failures while reading the location body are swallowed, leaving the address view
				// shown without a click action.
				try {
					if (!TextUtils.isEmpty(messageInfo.getLocationMessageBody().getLocationAddr()))
						holder.txtMsgMap.setText(messageInfo.getLocationMessageBody().getLocationAddr());
					// The map screen receives isLook true, the address name and the lng and lat
					// values read again at tap time.
					holder.txtMsgMap.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, MapActivity.class);
							intent.putExtra("isLook", true);
							intent.putExtra("addressName", messageInfo.getLocationMessageBody().getLocationAddr());
							intent.putExtra("lng", messageInfo.getLocationMessageBody().getLocaitonLng());
							intent.putExtra("lat", messageInfo.getLocationMessageBody().getLocaitonLat());
							mContext.startActivity(intent);
						}
					});

				} catch (Exception e) {

				}
				// The message is kept on the map view's tag as well as in the click closure.
				holder.txtMsgMap.setTag(messageInfo);
				break;
			}
			// Red paper rows read their settings from the message's extend map: the type, remark,
			// an id wrapped in JSON, and whether it was received.
			case 5: { // red paper
				holder.txtVoiceNum.setVisibility(View.GONE);
				holder.mVideoIcon.setVisibility(View.GONE);
				holder.wiatProgressBar.setVisibility(View.GONE);
				holder.imgMsgVoice.setVisibility(View.GONE);
				holder.imgMsgPhoto.setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.GONE);
				holder.mGoodsLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				holder.txtMsgMap.setVisibility(View.GONE);
				holder.mRedPaperLayout.setVisibility(View.VISIBLE);
				holder.mRootLayout.setBackgroundResource(R.color.transparent);
				HashMap<String, String> map = messageInfo.getMsgExtendMap();
				String red_type = map.get("red_type");
				String remark = map.get("remark");
				String redId = map.get("redId");
				String isReceive = map.get("isReceive");
				// red_id stays empty unless redId holds a JSON object; it is then read from that
				// object's red_id field with fastjson.
				String red_id = "";
				if (!TextUtils.isEmpty(redId)) {
					JSONObject jsonObject = JSONObject.parseObject(redId);
					red_id = jsonObject.getString("red_id");
				}
				// Missing type defaults to "0" and missing remark to an empty string, so the text
				// views never get null.
				red_type = TextUtils.isEmpty(red_type) ? "0" : red_type;
				remark = TextUtils.isEmpty(remark) ? "" : remark;
				holder.tv_content.setText(remark);
				// Only red_type "1" gets the first label; any other value, including the "0"
				// default, gets the other label.
				if (red_type.equals("1")) {
					holder.tv_red_type.setText("任务红包");
				}
				else {
					holder.tv_red_type.setText("普通红包");
				}

				// Only isReceive "1" picks the opened background; the side of the image follows
				// the sender, as with the bubble.
				if(!TextUtils.isEmpty(isReceive) && isReceive.equals("1")) {
					if (messageInfo.getFromId().equals(Common.getUid(mContext)))
						holder.rl_red_bg.setBackgroundResource(R.drawable.right_red_open);
					else
						holder.rl_red_bg.setBackgroundResource(R.drawable.left_red_open);
				}
				else {
					if (messageInfo.getFromId().equals(Common.getUid(mContext)))
						holder.rl_red_bg.setBackgroundResource(R.drawable.right_red);
					else
						holder.rl_red_bg.setBackgroundResource(R.drawable.left_red);
				}

				// The click needs a final copy of the parsed id. It casts mContext to
				// ChatMainActivity, so this adapter must be created with that activity for the tap
				// to work.
				final String finalRed_id = red_id;
				holder.mRedPaperLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((ChatMainActivity)mContext).lookRedBox(finalRed_id, messageInfo);
					}
				});
				break;
			}
			// Video rows show a progress bar while the send state is 2, otherwise a play icon.
			case 6: { // video
				holder.txtVoiceNum.setVisibility(View.GONE);
				holder.imgMsgVoice.setVisibility(View.GONE);
				holder.imgMsgPhoto.setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.txtMsgMap.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.GONE);
				holder.mGoodsLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				holder.mRedPaperLayout.setVisibility(View.GONE);
				// When sending, the icon is hidden, so the click set below cannot be reached until
				// the state changes.
				if (2 == messageInfo.getSendState()) {
					holder.mVideoIcon.setVisibility(View.GONE);
					if (holder.wiatProgressBar != null)
						holder.wiatProgressBar.setVisibility(View.VISIBLE);
				} else {
					if (holder.wiatProgressBar != null)
						holder.wiatProgressBar.setVisibility(View.GONE);
					holder.mVideoIcon.setVisibility(View.VISIBLE);
				}
				holder.mVideoIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("oneshot", 0);
						intent.putExtra("configchange", 0);
						// State 1 treats the stored address as a URI to parse; any other state
						// treats it as a local file path and wraps it with Uri.fromFile.
						intent.setDataAndType(
								(messageInfo.getSendState() == 1) ? Uri.parse(messageInfo.getVideoMessageBody().getFileUrl()) : Uri
									.fromFile(new File(messageInfo.getVideoMessageBody().getFileUrl())), "video/*");
						mContext.startActivity(intent);
					}
				});
				break;
			}
			// File rows show name, a readable size, a status that depends on direction, and a type
			// icon, and open a detail screen on tap.
			case 9: // file
			{
				holder.txtVoiceNum.setVisibility(View.GONE);
				holder.mVideoIcon.setVisibility(View.GONE);
				holder.wiatProgressBar.setVisibility(View.GONE);
				holder.imgMsgVoice.setVisibility(View.GONE);
				holder.imgMsgPhoto.setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.GONE);
				holder.mGoodsLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				holder.txtMsgMap.setVisibility(View.GONE);
				holder.mFileLayout.setVisibility(View.VISIBLE);
				holder.mFileNameTextView.setText(messageInfo.getFileMessageBody().getFileName());
				// Sizes round to two decimals with M, K or B. For example, 1,572,864 bytes gives
				// 1.5M, 1,536 bytes gives 1.5K, and 500 bytes gives 500.0B, because the rounded
				// value is a float.
				String fileSize = "";
				if (messageInfo.getFileMessageBody().getFileLen() >= MB)
					fileSize = (float) Math.round((messageInfo.getFileMessageBody().getFileLen() / (float) MB * 100)) / 100 + "M";
				else if (messageInfo.getFileMessageBody().getFileLen() >= KB && messageInfo.getFileMessageBody().getFileLen() < MB)
					fileSize = (float) Math.round((messageInfo.getFileMessageBody().getFileLen() / (float) KB * 100)) / 100 + "K";
				else if (messageInfo.getFileMessageBody().getFileLen() < KB)
					fileSize = (float) Math.round(messageInfo.getFileMessageBody().getFileLen() * 100.0F) / 100 + "B";
				holder.mFileLenTextView.setText(fileSize);
				// Own files show the has_sent text once the state is 1, otherwise an upload
				// progress bar fed from the body's upload progress.
				if (!isLeft) {
					if (messageInfo.getSendState() == 1) {
						holder.mFileStatusTextView.setVisibility(View.VISIBLE);
						holder.mFileStatusTextView.setText(mContext.getString(R.string.has_sent));
						holder.mFileProgressBar.setVisibility(View.GONE);
					} else {
						holder.mFileStatusTextView.setVisibility(View.GONE);
						holder.mFileProgressBar.setVisibility(View.VISIBLE);
						holder.mFileProgressBar.setProgress(messageInfo.getFileMessageBody().getUploadProgress());
					}
				} else {
					// Incoming files are checked against a copy in a fixed received-files folder
					// on external storage, keyed by the file name's last path part.
					holder.mFileStatusTextView.setVisibility(View.VISIBLE);
					// new File(name).getName() drops any directory parts, so a name like
					// a/b/report.pdf is looked up as report.pdf.
					File file = new File(Environment.getExternalStorageDirectory() + "/CynoRaLife/RecFiles/" + new File(String.valueOf(messageInfo.getFileMessageBody().getFileName())).getName());
					// A copy whose length matches the message shows has_downloaded, a copy of
					// another length shows load_download, and no copy shows un_download.
					if (file.exists()) {
						if (file.length() == messageInfo.getFileMessageBody().getFileLen()) {
							holder.mFileStatusTextView.setText(mContext.getString(R.string.has_downloaded));
						} else {
							holder.mFileStatusTextView.setText(mContext.getString(R.string.load_download));
						}
					} else{
						holder.mFileStatusTextView.setText(mContext.getString(R.string.un_download));
					}
				}
				// A name without a dot gets the unknown icon; otherwise the extension, dot
				// included, picks the icon.
				if (!messageInfo.getFileMessageBody().getFileName().contains(".")) {
					holder.mFileIconView.setImageResource(R.drawable.file_unknown);
				} else {
					// The substring runs from the last dot to the end, so report.final.pdf yields
					// .pdf.
					String type = messageInfo.getFileMessageBody().getFileName().substring(
							messageInfo.getFileMessageBody().getFileName().lastIndexOf("."),
							messageInfo.getFileMessageBody().getFileName().length());
					if (FeatureFunction.isPic(type)) {
						holder.mFileIconView.setImageResource(R.drawable.file_picture);
					} else if (FeatureFunction.isWord(type)) {
						holder.mFileIconView.setImageResource(R.drawable.file_word);
					} else if (FeatureFunction.isExcel(type)) {
						holder.mFileIconView.setImageResource(R.drawable.file_excel);
					} else if (FeatureFunction.isPDF(type)) {
						holder.mFileIconView.setImageResource(R.drawable.file_pdf);
					} else if (FeatureFunction.isTXT(type)) {
						holder.mFileIconView.setImageResource(R.drawable.file_txt);
					} else {
						holder.mFileIconView.setImageResource(R.drawable.file_unknown);
					}
				}
				// The file detail screen receives the whole message under the key message.
				holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FileDetailActivity.class);
						intent.putExtra("message", messageInfo);
						mContext.startActivity(intent);
					}
				});
				break;
			}
			// Card rows read a shared user card from the extend string and show its avatar, name
			// and sign inside the card layout.
			case 10: { // shared card
				holder.txtMsgMap.setVisibility(View.GONE);
				holder.txtVoiceNum.setVisibility(View.GONE);
				if (holder.wiatProgressBar != null)
					holder.wiatProgressBar.setVisibility(View.GONE);
				holder.imgMsgVoice.setVisibility(View.GONE);
				holder.imgMsgPhoto.setVisibility(View.GONE);
				holder.mVideoIcon.setVisibility(View.GONE);
				holder.mGoodsLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.mRedPaperLayout.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.VISIBLE);
				// The card's child views are looked up on every bind because the holder does not
				// cache them.
				ImageView ivHeader = (ImageView) holder.mCardLayout.findViewById(R.id.card_header);
				TextView tvName = (TextView) holder.mCardLayout.findViewById(R.id.card_name);
				TextView tvSign = (TextView) holder.mCardLayout.findViewById(R.id.card_emal);
				// An empty avatar URL skips loading, so the image view keeps whatever it showed
				// before.
				final Card card = Card.getInfo(messageInfo.getMessageExtendStr());
				if (!TextUtils.isEmpty(card.headsmall)) {
					mImageLoader.loadImage(mContext, ivHeader, card.headsmall);
				}
				tvName.setText(card.nickname);
				tvSign.setText(card.sign);
				// Tapping opens login when no uid is stored, otherwise the card owner's profile
				// with type 6, unlike the type 3 used for avatar taps.
				holder.mCardLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(TextUtils.isEmpty(Common.getUid(mContext))) {
							Intent intent = new Intent();
							intent.setClass(mContext, LoginActivity.class);
							mContext.startActivity(intent);
						} else {
							Intent i = new Intent(mContext, OtherUserInfoActivity.class);
							i.putExtra("fuid", card.uid);
							i.putExtra("type", 6);
							mContext.startActivity(i);
						}
					}
				});
			}
			break;
			// Activity recommendations are drawn in the shared goods layout; the separate activity
			// recommend layout stays hidden.
			case 11: // activity recommend
			{
				holder.txtMsgMap.setVisibility(View.GONE);
				holder.txtVoiceNum.setVisibility(View.GONE);
				if (holder.wiatProgressBar != null)
					holder.wiatProgressBar.setVisibility(View.GONE);
				holder.imgMsgVoice.setVisibility(View.GONE);
				holder.imgMsgPhoto.setVisibility(View.GONE);
				holder.mVideoIcon.setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.GONE);
				holder.mRedPaperLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				// Cases 11 through 15 and 101 all reuse this goods layout with its image and name
				// views, differing only in the entity parsed and the screen opened.
				holder.mGoodsLayout.setVisibility(View.VISIBLE);
				ImageView ivImage = (ImageView) holder.mGoodsLayout.findViewById(R.id.goods_chat_imageView);
				TextView  tvName = (TextView) holder.mGoodsLayout.findViewById(R.id.goods_chat_name);
				final ActivityEntity activityInfo = ActivityEntity.getInfo(messageInfo.getMessageExtendStr());
				// When the extend string does not yield an activity, the goods layout shows
				// without new content or a new click action.
				if (activityInfo != null) {
					if (!TextUtils.isEmpty(activityInfo.piclogo)) {
						mImageLoader.loadImage(mContext, ivImage, activityInfo.piclogo);
					}
					tvName.setText(activityInfo.content);
					holder.mGoodsLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(mContext ,  ActivityFirstDetailActivity.class);
							i.putExtra("activityId", activityInfo.id);
							mContext.startActivity(i);
						}
					});
				}

			}
			break;
			// Supply recommendations open the supply detail screen with the entity's id and type.
			case 12: // supply recommend
			{
				holder.txtMsgMap.setVisibility(View.GONE);
				holder.txtVoiceNum.setVisibility(View.GONE);
				if (holder.wiatProgressBar != null)
					holder.wiatProgressBar.setVisibility(View.GONE);
				holder.imgMsgVoice.setVisibility(View.GONE);
				holder.imgMsgPhoto.setVisibility(View.GONE);
				holder.mVideoIcon.setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.GONE);
				holder.mRedPaperLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				holder.mGoodsLayout.setVisibility(View.VISIBLE);
				ImageView ivImage = (ImageView) holder.mGoodsLayout.findViewById(R.id.goods_chat_imageView);
				TextView  tvName = (TextView) holder.mGoodsLayout.findViewById(R.id.goods_chat_name);
				// The parsed entity's own type is passed on, so the detail screen can tell supply
				// from demand.
				final SupplyEntity supplyEntity = SupplyEntity.getInfo(messageInfo.getMessageExtendStr());
				if (supplyEntity != null) {
					if (!TextUtils.isEmpty(supplyEntity.picString)) {
						mImageLoader.loadImage(mContext, ivImage, supplyEntity.picString);
					}
					tvName.setText(supplyEntity.content);
					holder.mGoodsLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(mContext ,  SupplyDetailActivity.class);
							i.putExtra("supplyId", supplyEntity.id);
							i.putExtra("type", supplyEntity.type);
							mContext.startActivity(i);
						}
					});
				}

			}
			break;
		// Demand messages parse the same SupplyEntity and open the same detail screen as case 12;
		// only the entity's type value tells them apart.
		case 13: // demand recommend
		{
			holder.txtMsgMap.setVisibility(View.GONE);
			holder.txtVoiceNum.setVisibility(View.GONE);
			if (holder.wiatProgressBar != null)
				holder.wiatProgressBar.setVisibility(View.GONE);
			holder.imgMsgVoice.setVisibility(View.GONE);
			holder.imgMsgPhoto.setVisibility(View.GONE);
			holder.mVideoIcon.setVisibility(View.GONE);
			holder.txtMsg.setVisibility(View.GONE);
			holder.mCardLayout.setVisibility(View.GONE);
			holder.mRedPaperLayout.setVisibility(View.GONE);
			holder.mActivityRecommendLayout.setVisibility(View.GONE);
			holder.mActivityRecommendLayout.setVisibility(View.GONE);
			holder.mGoodsLayout.setVisibility(View.VISIBLE);
			ImageView ivImage = (ImageView) holder.mGoodsLayout.findViewById(R.id.goods_chat_imageView);
			TextView  tvName = (TextView) holder.mGoodsLayout.findViewById(R.id.goods_chat_name);
			final SupplyEntity demandEntity = SupplyEntity.getInfo(messageInfo.getMessageExtendStr());
			if (demandEntity != null) {
				if (!TextUtils.isEmpty(demandEntity.picString)) {
					mImageLoader.loadImage(mContext, ivImage, demandEntity.picString);
				}
				tvName.setText(demandEntity.content);
				holder.mGoodsLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(mContext ,  SupplyDetailActivity.class);
						i.putExtra("supplyId", demandEntity.id);
						i.putExtra("type", demandEntity.type);
						mContext.startActivity(i);
					}
				});
			}

		}
		break;
		// Community recommendations show the post's first picture and emoji-converted text and
		// open the post detail by id.
		case 14: // community recommend
		{
			holder.txtMsgMap.setVisibility(View.GONE);
			holder.txtVoiceNum.setVisibility(View.GONE);
			if (holder.wiatProgressBar != null)
				holder.wiatProgressBar.setVisibility(View.GONE);
			holder.imgMsgVoice.setVisibility(View.GONE);
			holder.imgMsgPhoto.setVisibility(View.GONE);
			holder.mVideoIcon.setVisibility(View.GONE);
			holder.txtMsg.setVisibility(View.GONE);
			holder.mCardLayout.setVisibility(View.GONE);
			holder.mRedPaperLayout.setVisibility(View.GONE);
			holder.mActivityRecommendLayout.setVisibility(View.GONE);
			holder.mActivityRecommendLayout.setVisibility(View.GONE);
			holder.mGoodsLayout.setVisibility(View.VISIBLE);
			ImageView ivImage = (ImageView) holder.mGoodsLayout.findViewById(R.id.goods_chat_imageView);
			TextView  tvName = (TextView) holder.mGoodsLayout.findViewById(R.id.goods_chat_name);
			final CommunityMoving communityMoving = CommunityMoving.getInfo(messageInfo.getMessageExtendStr());
			if (communityMoving != null) {
				if (!TextUtils.isEmpty(communityMoving.picString)) {
					mImageLoader.loadImage(mContext, ivImage, communityMoving.picString);
				}
				// The post text goes through the same emoji pattern as chat text, so emoji codes
				// in shared posts show as images.
				tvName.setText(EmojiUtil.getExpressionString(mContext,  communityMoving.content,  "emoji_[\\d]{0,3}"));
				holder.mGoodsLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(mContext ,  MovingDetailActivity.class);
						i.putExtra("communityId", communityMoving.id);
						mContext.startActivity(i);
					}
				});
			}

		}
		break;
		// Coupon recommendations hide the reward mark and pass the whole parsed entity to the
		// coupon detail screen.
		case 15: // shop coupon recommend
		{
			holder.txtMsgMap.setVisibility(View.GONE);
			holder.txtVoiceNum.setVisibility(View.GONE);
			if (holder.wiatProgressBar != null)
				holder.wiatProgressBar.setVisibility(View.GONE);
			holder.imgMsgVoice.setVisibility(View.GONE);
			holder.imgMsgPhoto.setVisibility(View.GONE);
			holder.mVideoIcon.setVisibility(View.GONE);
			holder.txtMsg.setVisibility(View.GONE);
			holder.mCardLayout.setVisibility(View.GONE);
			holder.mRedPaperLayout.setVisibility(View.GONE);
			holder.mActivityRecommendLayout.setVisibility(View.GONE);
			holder.mGoodsLayout.setVisibility(View.VISIBLE);
			holder.mActivityRecommendLayout.setVisibility(View.GONE);
			ImageView ivImage = (ImageView) holder.mGoodsLayout.findViewById(R.id.goods_chat_imageView);
			TextView  tvName = (TextView) holder.mGoodsLayout.findViewById(R.id.goods_chat_name);
			TextView  tvRewardMark = (TextView) holder.mGoodsLayout.findViewById(R.id.goods_reward_mark);
			// Unlike the other recommendations, the detail screen gets the entity object itself
			// plus isGetConpusById true, not just an id.
			final NearlyShopConpusEntity conpusEntity = NearlyShopConpusEntity.getInfo(messageInfo.getMessageExtendStr());
			if (conpusEntity != null) {
				if (!TextUtils.isEmpty(conpusEntity.image)) {
					mImageLoader.loadImage(mContext, ivImage, conpusEntity.image);
				}
				tvName.setText(conpusEntity.content);
				tvRewardMark.setVisibility(View.GONE);
				holder.mGoodsLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("shopConpus", conpusEntity);
						i.putExtra("isGetConpusById", true);
						i.setClass(mContext ,  SameCityConpusDetailsActivity.class);
						mContext.startActivity(i);
					}
				});
			}

		}
		break;
		// Type 16 shows the red paper layout with its texts cleared and no click action.
		case 16: { // red paper notice
			// The bubble background was already set to the red paper box for type 16 near the top
			// of bindView.
			holder.txtMsgMap.setVisibility(View.GONE);
			holder.txtVoiceNum.setVisibility(View.GONE);
			if (holder.wiatProgressBar != null)
				holder.wiatProgressBar.setVisibility(View.GONE);
			holder.mGoodsLayout.setVisibility(View.GONE);
			holder.mActivityRecommendLayout.setVisibility(View.GONE);
			holder.imgMsgVoice.setVisibility(View.GONE);
			holder.imgMsgPhoto.setVisibility(View.GONE);
			holder.mVideoIcon.setVisibility(View.GONE);
			holder.txtMsg.setVisibility(View.GONE);
			holder.mCardLayout.setVisibility(View.GONE);
			holder.mRedPaperLayout.setVisibility(View.VISIBLE);
			holder.tv_content.setText("");
			holder.tv_red_type.setText("");
			// Clearing the click stops a recycled red paper row from keeping its old open action.
			holder.mRedPaperLayout.setOnClickListener(null);
			break;
		}
			// Shop recommendations show the logo and name and pass the whole Shop object to the
			// shop detail screen.
			case 101: // shop recommend
			{
				holder.txtMsgMap.setVisibility(View.GONE);
				holder.txtVoiceNum.setVisibility(View.GONE);
				if (holder.wiatProgressBar != null)
					holder.wiatProgressBar.setVisibility(View.GONE);
				holder.imgMsgVoice.setVisibility(View.GONE);
				holder.imgMsgPhoto.setVisibility(View.GONE);
				holder.mVideoIcon.setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.mCardLayout.setVisibility(View.GONE);
				holder.mRedPaperLayout.setVisibility(View.GONE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				holder.mGoodsLayout.setVisibility(View.VISIBLE);
				holder.mActivityRecommendLayout.setVisibility(View.GONE);
				ImageView ivImage = (ImageView) holder.mGoodsLayout.findViewById(R.id.goods_chat_imageView);
				TextView  tvName = (TextView) holder.mGoodsLayout.findViewById(R.id.goods_chat_name);
				final Shop shop = Shop.getInfo(messageInfo.getMessageExtendStr());
				if (shop != null) {
					if (!TextUtils.isEmpty(shop.logo)) {
						mImageLoader.loadImage(mContext, ivImage, shop.logo);
					}
					tvName.setText(shop.name);
					holder.mGoodsLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.putExtra("shop", shop);
							i.setClass(mContext, ShopDetailActivity.class);
							mContext.startActivity(i);
						}
					});
				}
			}
			break;
			// Unknown types fall through with the base state: the text view shows the placeholder
			// and other parts stay hidden.
			default:
				break;
		}

	}

	/**
	 * Adds no fields; its separate runtime type lets getView's cast reject a holder made from the
	 * right-side layout.
	 */
	static class ViewHolderLeft extends ViewHolder {

		/**
		 * Fills a new left holder through the shared lookup and narrows the result back to this
		 * type.
		 */
		public static ViewHolderLeft getInstance(View convertView) {
			return (ViewHolderLeft) ViewHolder.getInstance(convertView, new ViewHolderLeft());
		}
	}

	/**
	 * The right-side counterpart of ViewHolderLeft, kept separate so the two layouts' holders
	 * cannot be mixed up on recycle.
	 */
	static class ViewHolderRight extends ViewHolder {

		public static ViewHolderRight getInstance(View convertView) {
			return (ViewHolderRight) ViewHolder.getInstance(convertView, new ViewHolderRight());
		}
	}

	/**
	 * Caches the views of one row; both row layouts must use the same ids, since one lookup
	 * routine fills either subclass.
	 */
	static class ViewHolder {

		int flag = 0;

		TextView txtTime;
		ImageView imgHead;
		ImageView imgSendState;
		ProgressBar wiatProgressBar;
		RelativeLayout mRootLayout;
		/**
		 * The root layout's params as inflated, reused by bindView to restore non-voice bubbles
		 * after a voice row changed their width.
		 */
		private LinearLayout.LayoutParams mParams;

		TextView txtMsg;
		TextView txtMsgMap;
		ImageView imgMsgPhoto;
		ImageView imgMsgVoice;
		TextView txtVoiceNum;

		private ImageView mVideoIcon;

		private LinearLayout mCardLayout;

		private LinearLayout mRedPaperLayout;

		private RelativeLayout rl_red_bg;

		private LinearLayout mGoodsLayout;

		private LinearLayout mActivityRecommendLayout;

		private LinearLayout talkLayout;
		private TextView talKUserName;

		private LinearLayout mFileLayout;
		private TextView mFileLenTextView;
		private TextView mFileStatusTextView;
		private ProgressBar mFileProgressBar;
		private ImageView mFileIconView;
		private TextView mFileNameTextView;
		TextView tv_content;
		TextView tv_red_type;
		/**
		 * Takes an empty holder of either subclass and fills it from the row view, so each
		 * subclass's getInstance can cast the result back to itself.
		 */
		public static Object getInstance(View convertView, Object holder) {
			ViewHolder viewHolder = (ViewHolder) holder;
			viewHolder.mRootLayout = (RelativeLayout) convertView.findViewById(R.id.chat_talk_msg_info);
			// The cast to LinearLayout params requires the root message layout to sit in a
			// LinearLayout in both row layouts.
			viewHolder.mParams = (LinearLayout.LayoutParams) viewHolder.mRootLayout.getLayoutParams();

			viewHolder.txtMsg = (TextView) convertView.findViewById(R.id.chat_talk_msg_info_text);
			viewHolder.txtMsgMap = (TextView) convertView.findViewById(R.id.chat_talk_msg_map);
			viewHolder.txtTime = (TextView) convertView.findViewById(R.id.chat_talk_txt_time);
			viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.chat_talk_img_head);
			viewHolder.imgMsgPhoto = (ImageView) convertView.findViewById(R.id.chat_talk_msg_info_msg_photo);
			viewHolder.imgMsgVoice = (ImageView) convertView.findViewById(R.id.chat_talk_msg_info_msg_voice);
			viewHolder.imgSendState = (ImageView) convertView.findViewById(R.id.chat_talk_msg_sendsate);
			// findViewById returns null when a layout has no such id, and most uses of this
			// progress bar guard against null.
			viewHolder.wiatProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_talk_msg_progressBar);
			viewHolder.txtVoiceNum = (TextView) convertView.findViewById(R.id.chat_talk_voice_num);
			viewHolder.mVideoIcon = (ImageView) convertView.findViewById(R.id.chat_talk_msg_info_msg_video);
			viewHolder.mCardLayout = (LinearLayout) convertView.findViewById(R.id.card_layout);
			viewHolder.mRedPaperLayout = (LinearLayout) convertView.findViewById(R.id.red_paper_layout);
			viewHolder.rl_red_bg = (RelativeLayout) convertView.findViewById(R.id.rl_red_bg);
			viewHolder.mGoodsLayout = (LinearLayout) convertView.findViewById(R.id.goods_chat_layout);
			viewHolder.mActivityRecommendLayout = (LinearLayout) convertView.findViewById(R.id.activity_recommend);
			viewHolder.talkLayout = (LinearLayout) convertView.findViewById(R.id.talkLaytout);
			viewHolder.talKUserName = (TextView) convertView.findViewById(R.id.chat_userName);
			viewHolder.mFileLayout = (LinearLayout) convertView.findViewById(R.id.filelayout);
			viewHolder.mFileLenTextView = (TextView) convertView.findViewById(R.id.fileLen);
			viewHolder.mFileStatusTextView = (TextView) convertView.findViewById(R.id.fileStatus);
			viewHolder.mFileIconView = (ImageView) convertView.findViewById(R.id.fileIcon);
			viewHolder.mFileProgressBar = (ProgressBar) convertView.findViewById(R.id.file_progressbar);
			viewHolder.mFileNameTextView = (TextView) convertView.findViewById(R.id.fileName);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_red_type = (TextView) convertView.findViewById(R.id.tv_red_type);
			return viewHolder;
		}
	}

}
