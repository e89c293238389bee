/*
 * Renders a chat message list as rows, with the current user's messages in a right-side layout and
 * other senders' messages in a left-side layout. The constructor and setData mark which messages
 * carry a visible timestamp. getView reuses or inflates a row whose holder matches the side,
 * attaches long-press and resend handlers, and hands off to bindView. bindView sets the avatar,
 * bubble background and margins, then switches on the message type to show one content area and
 * set its tap targets, which start other screens through the adapter context. Image rows share
 * chatBigImageList, which is rebuilt on every image bind and passed to the multi-image viewer.
 */
package com.ixdelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.FileDetailActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.NearShopDetailActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.R;
import com.ixdelix.ShowImageActivity;
import com.ixdelix.ShowMultiImageActivity;
import com.ixdelix.action.AudioPlayListener;
import com.ixdelix.activity.ApplyCustomerServiceActivity;
import com.ixdelix.activity.MapActivity;
import com.ixdelix.activity.MerchantOrderDetailActivity;
import com.ixdelix.activity.SameCityConpusDetailsActivity;
import com.ixdelix.entity.Card;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.entity.Picture;
import com.ixdelix.global.Common;
import com.ixdelix.global.EmojiUtil;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.listener.LookOrderDetailListener;
import com.ixdelix.widget.RoundImageView;
import com.ixdelix.widget.TimeUtil;
import com.cynora.framework.XZBaseAdapter;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 私聊详情Adapter
 */
@SuppressLint("CutPasteId")
public class UserChatAdapter extends XZBaseAdapter {
    /**
     * Holds one entry for every message in mData that has an image body. Each entry's id is the
     * message's index in mData. Missing large or small URLs are stored as empty strings. The list
     * is cleared and refilled each time an image row binds, so it always reflects the whole
     * current list rather than only visible rows.
     */
    private ArrayList<Picture> chatBigImageList = new ArrayList<Picture>();
    /**
     * Written by the image tap handler just before it starts the viewer. It is shared across all
     * rows, so if no entry matches the tapped URL it keeps the index from the previous tap.
     */
    private int imageSelectPoition = 0;
    /**
     * 给左右ITEM分类
     */
    private static final int TYPE_RIGHT = 0;
    /**
     * Left rows show messages whose sender id differs from the logged-in uid.
     */
    private static final int TYPE_LEFT = 1;
    /**
     * ListView requires every getItemViewType result to fall in 0 to getViewTypeCount() - 1, so
     * this must stay 2 while the two side constants are 0 and 1.
     */
    private static final int TYPE_COUNT = 2;
    /**
     * Besides being the click handler for voice bubbles, it is asked for the tag of the message
     * currently playing, which decides whether a row's voice animation runs.
     */
    private AudioPlayListener mPlayListener;//播放语音
    /**
     * Stays null until setItemBtnListener is called, and taps on the send-state icon are ignored
     * while it is null.
     */
    private ListViewItemListener mListener;//自定义监听
    private HashMap<String, SoftReference<Bitmap>> mBitmapCache;
    /**
     * Used directly, with no copy. Row positions index straight into this list, and setData swaps
     * the whole reference.
     */
    public List<TCMessage> mData;

    /**
     * Keeps the given list as is and marks timestamps before the list is first shown. mInflater
     * and mContext are inherited from the base adapter, and mContext must be set by super(context)
     * before the inflater lookup.
     */
    public UserChatAdapter(List<TCMessage> data, Context context, AudioPlayListener l) {
        super(context);
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = data;

        //处理时间数据
        long lastTime = 0;
        // The list is scanned in stored order, so it should be in send order. Only messages more
        // than five minutes (300,000 ms) after the last shown timestamp get one. lastTime starts
        // at 0, so the first message with a positive time is always marked. For example, with send
        // times 1,000,000, 1,200,000 and 1,400,000 ms, the first is marked. The second is not,
        // because it is not above 1,300,000. The third is marked.
        for (TCMessage messageInfo : mData) {
            //超过5分钟才显示时间
            if (messageInfo.getSendTime() > (lastTime + 5 * 60 * 1000)) {
                // The anchor moves only when a timestamp is shown, so a steady stream of messages
                // one minute apart still gets a timestamp every six minutes.
                lastTime = messageInfo.getSendTime();
                messageInfo.setShowTime(true);
            }
        }

        mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();

        mPlayListener = l;
    }

    /**
     * Compared in bindView against a fixed display name when a left-side message has no avatar
     * URL. It must be set before such a row binds, because equals is called on it.
     */
    public String mUserName;

    public void setUserName(String userName) {
        mUserName = userName;
    }

    /**
     * Replaces the list and reruns the same five-minute marking. It does not call
     * notifyDataSetChanged, so the caller must refresh the view. The marking only sets flags to
     * true and never clears one already set on a message.
     */
    public void setData(List<TCMessage> data) {
        mData = data;

        //处理时间数据
        long lastTime = 0;
        for (TCMessage messageInfo : mData) {
            //超过5分钟才显示时间
            if (messageInfo.getSendTime() > (lastTime + 5 * 60 * 1000)) {
                lastTime = messageInfo.getSendTime();
                messageInfo.setShowTime(true);
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TCMessage getItem(int position) {
        return mData.get(position);
    }

    public void setItemBtnListener(ListViewItemListener l) {
        mListener = l;
    }

    @Override
    public long getItemId(int position) {
        // Row id is just the position, so ids shift whenever messages are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Side is decided by comparing the sender id with the logged-in uid, so getFromId must not
        // be null. bindView repeats the same comparison for its left/right logic.
        return mData.get(position).getFromId().equals(Common.getUid(mContext)) ? TYPE_RIGHT : TYPE_LEFT;
    }

    /**
     * Caches the child views of one row. Both row layouts are looked up with the same ids, so one
     * routine fills either side. mParams keeps the root bubble's layout params from inflate time
     * and is reapplied to non-voice rows.
     */
    static class ViewHolder {

        RoundImageView imgHead;
        ImageView imgMsgPhoto;
        ImageView imgMsgVoice;
        TextView txtMsg;
        TextView txtMsgMap;
        TextView txtTime;
        ImageView imgSendState;
        ProgressBar wiatProgressBar;
        TextView txtVoiceNum;
        int flag = 0;
        RelativeLayout mRootLayout;
        private LinearLayout.LayoutParams mParams;
        private ImageView mVideoIcon;
        private LinearLayout mRedPaperLayout;
        private LinearLayout mCardLayout;
        private LinearLayout mActivityRecommendLayout;
        private LinearLayout mGoodsLayout;
        private RelativeLayout rl_red_bg;
        TextView tv_red_type;
        TextView tv_content;
        private LinearLayout mFileLayout;
        private TextView mFileLenTextView;
        private TextView mFileStatusTextView;
        private ImageView mFileIconView;
        private ProgressBar mFileProgressBar;
        private TextView mFileNameTextView;

        /**
         * Fills the passed holder from the row view and returns that same object, which lets each
         * subclass factory supply its own instance. findViewById returns null for an id the layout
         * lacks, which is why later code guards wiatProgressBar before use.
         */
        public static Object getInstance(View conertView, Object obj) {
            ViewHolder viewHolder = (ViewHolder) obj;
            viewHolder.mRootLayout = (RelativeLayout) conertView.findViewById(R.id.chat_talk_msg_info);
            // The cast requires the bubble root's parent to be a LinearLayout. It also stores the
            // original params object, which voice rows later replace and non-voice rows restore.
            viewHolder.mParams = (LinearLayout.LayoutParams) viewHolder.mRootLayout.getLayoutParams();
            viewHolder.txtMsg = (TextView) conertView.findViewById(R.id.chat_talk_msg_info_text);
            viewHolder.txtMsgMap = (TextView) conertView.findViewById(R.id.chat_talk_msg_map);
            viewHolder.txtTime = (TextView) conertView.findViewById(R.id.chat_talk_txt_time);
            viewHolder.imgHead = (RoundImageView) conertView.findViewById(R.id.chat_talk_img_head);
            viewHolder.imgMsgPhoto = (ImageView) conertView.findViewById(R.id.chat_talk_msg_info_msg_photo);
            viewHolder.imgMsgVoice = (ImageView) conertView.findViewById(R.id.chat_talk_msg_info_msg_voice);
            viewHolder.imgSendState = (ImageView) conertView.findViewById(R.id.chat_talk_msg_sendsate);
            viewHolder.wiatProgressBar = (ProgressBar) conertView.findViewById(R.id.chat_talk_msg_progressBar);
            viewHolder.txtVoiceNum = (TextView) conertView.findViewById(R.id.chat_talk_voice_num);
            viewHolder.mVideoIcon = (ImageView) conertView.findViewById(R.id.chat_talk_msg_info_msg_video);
            viewHolder.mCardLayout = (LinearLayout) conertView.findViewById(R.id.card_layout);
            viewHolder.mActivityRecommendLayout = (LinearLayout) conertView.findViewById(R.id.activity_recommend);
            viewHolder.mRedPaperLayout = (LinearLayout) conertView.findViewById(R.id.red_paper_layout);
            viewHolder.rl_red_bg = (RelativeLayout) conertView.findViewById(R.id.rl_red_bg);
            viewHolder.mGoodsLayout = (LinearLayout) conertView.findViewById(R.id.goods_chat_layout);
            viewHolder.tv_content = (TextView) conertView.findViewById(R.id.tv_content);
            viewHolder.tv_red_type = (TextView) conertView.findViewById(R.id.tv_red_type);
            viewHolder.mFileLayout = (LinearLayout) conertView.findViewById(R.id.filelayout);
            viewHolder.mFileLenTextView = (TextView) conertView.findViewById(R.id.fileLen);
            viewHolder.mFileStatusTextView = (TextView) conertView.findViewById(R.id.fileStatus);
            viewHolder.mFileIconView = (ImageView) conertView.findViewById(R.id.fileIcon);
            viewHolder.mFileProgressBar = (ProgressBar) conertView.findViewById(R.id.file_progressbar);
            viewHolder.mFileNameTextView = (TextView) conertView.findViewById(R.id.fileName);
            return viewHolder;
        }

    }

    /**
     * Adds no fields. The distinct subclass lets getView's cast of a recycled tag tell a left
     * holder from a right one.
     */
    static class ViewHolderLeft extends ViewHolder {
        public static ViewHolderLeft getInstance(View conertView) {
            return (ViewHolderLeft) ViewHolder.getInstance(conertView, new ViewHolderLeft());
        }
    }

    /**
     * Right-side counterpart used for the current user's own messages. Its class alone lets a
     * recycled left holder fail the cast in getView.
     */
    static class ViewHolderRight extends ViewHolder {
        public static ViewHolderRight getInstance(View conertView) {
            return (ViewHolderRight) ViewHolder.getInstance(conertView, new ViewHolderRight());
        }
    }

    /**
     * Binary size units for the file-size label: 1 KB is 1024 bytes and 1 MB is 1,048,576 bytes.
     */
    public static final long KB = 1024;
    public static final long MB = KB * KB;
    /**
     * Voice clips shorter than MIN_SECOND get the minimum bubble width. Clips longer than
     * MAX_SECOND get the maximum. Lengths in between are scaled linearly.
     */
    private static final int MIN_SECOND = 2;
    private static final int MAX_SECOND = 10;

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        // Computed once and used both to pick the layout and to validate the recycled holder's
        // class.
        final int type = getItemViewType(position);
        ViewHolder holder = null;
        TCMessage messageInfo = mData.get(position);
        // First use of a row view: inflate the side's layout, build its holder and store it as the
        // tag for later reuse.
        if (converView == null) {
            if (TYPE_LEFT == type) {
                converView = mInflater.inflate(R.layout.chat_talk_left, null);
                holder = ViewHolderLeft.getInstance(converView);
                converView.setTag(holder);
            } else {
                converView = mInflater.inflate(R.layout.chat_talk_right, null);
                holder = ViewHolderRight.getInstance(converView);
                converView.setTag(holder);
            }
        } else {
            // Casting the tag to the side's holder class throws ClassCastException when the
            // recycled view belongs to the other side. The catch then inflates a fresh row of the
            // right side, so binding never proceeds with a mismatched holder.
            try {
                holder = TYPE_LEFT == type ? (ViewHolderLeft) converView.getTag() : (ViewHolderRight) converView.getTag();
            } catch (Exception e) {
                e.printStackTrace();
                if (TYPE_LEFT == type) {
                    converView = mInflater.inflate(R.layout.chat_talk_left, null);
                    holder = ViewHolderLeft.getInstance(converView);
                    converView.setTag(holder);
                } else {
                    converView = mInflater.inflate(R.layout.chat_talk_right, null);
                    holder = ViewHolderRight.getInstance(converView);
                    converView.setTag(holder);
                }
            }

        }

        // Clears any bitmap left by a recycled row and shows the placeholder, so an old picture
        // does not flash while a new image loads.
        holder.imgMsgPhoto.setImageBitmap(null);
        holder.imgMsgPhoto.setImageResource(R.drawable.normal);
        // A type of 0 is TYPE_RIGHT, so only the user's own messages get the send-state tap. That
        // tap reports the view and row position to mListener.
        if (type == 0) {
            holder.imgSendState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemBtnClick(v, position);
                    }
                }
            });
        }

        // Voice and text rows, types 3 and 1 in bindView, take the long press on the whole bubble.
        // Other types take it on the photo, map text and video icon instead.
        if (messageInfo.getMessageType() == 3 || messageInfo.getMessageType() == 1) {
            setOnLongClick(holder.mRootLayout, position);
        } else {
            setOnLongClick(holder.imgMsgPhoto, position);
            setOnLongClick(holder.txtMsgMap, position);
            setOnLongClick(holder.mVideoIcon, position);
        }

        bindView(holder, messageInfo);
        return converView;
    }


    /**
     * The position argument is accepted but not read by the listener below.
     */
    private void setOnLongClick(View view, final int position) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as consumed, so no click is dispatched after
                // it. The listener does nothing else.
                return true;
            }
        });
    }

    private void showPromptDialog(final int position) {
    }

    /**
     * Fills a holder for one message. It handles shared parts first: send-state icon, bubble
     * background, avatar, margins, cleared root click and time label. It then switches on the
     * message type to show exactly one content area. Each branch hides the other areas because the
     * holder may come from a row of another type. A type with no case keeps whatever visibility
     * the recycled row had.
     */
    private void bindView(final ViewHolder holder, final TCMessage messageInfo) {

        //设置头像
        final boolean left = !messageInfo.getFromId().equals(Common.getUid(mContext));
        if (!left) {
            // Send state 0 is the only value that shows the state icon, which getView wires to
            // mListener for own messages. Other states hide it.
            if (messageInfo.getSendState() == 0) {
                holder.imgSendState.setVisibility(View.VISIBLE);
            } else {
                holder.imgSendState.setVisibility(View.GONE);
            }
            // Type 16 uses a red-packet bubble background on either side. Every other type uses
            // the plain message bubble.
            if (messageInfo.getMessageType() == 16) {
                holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_red_paper_box_right);
            } else {
                holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_message_box_right);
            }
        } else {
            // Tapping another sender's avatar sends a logged-out user to the login screen.
            // Otherwise it opens that sender's profile with the sender id as "fuid".
            holder.imgHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(Common.getUid(mContext))) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                    intent.putExtra("fuid", messageInfo.getFromId());
                    mContext.startActivity(intent);
                }
            });
            if (messageInfo.getMessageType() == 16) {
                holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_red_paper_box_left);
            } else {
                holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_message_box_left);
            }
        }

        // A non-empty avatar URL is always loaded. Without one, own messages get the default head.
        // Left messages get the service image only when mUserName matches the fixed name, and
        // otherwise keep what the view already shows.
        if (!TextUtils.isEmpty(messageInfo.getFromHead())) {
            mImageLoader.loadImage(mContext, holder.imgHead, messageInfo.getFromHead());
        } else {
            if (left) {
                if (mUserName.equals("西竹生活")) {
                    holder.imgHead.setImageResource(R.drawable.cynora_server);
                }
            } else {
                holder.imgHead.setImageResource(R.drawable.contact_default_header);
            }
            // Two fixed sender ids always get the service avatar when they have no URL, overriding
            // the defaults chosen just above on either side.
            if (messageInfo.getFromId().equals("10000") || messageInfo.getFromId().equals("10001")) {
                holder.imgHead.setImageResource(R.drawable.user_service_head);
            }

        }

        // Voice bubbles get a width scaled by clip length. For example, if the dimensions resolve
        // to 80 and 200 px, the step is (int)(120 / 8) = 15 px per second. A 1 s clip gives 80, 6
        // s gives 80 + 4 × 15 = 140, 10 s gives 200, and 15 s is capped at 200.
        if (messageInfo.getMessageType() == 3) {
            int times = messageInfo.getVoiceMessageBody().getVoiceTime();
            float maxContainerLength = mContext.getResources().getDimension(R.dimen.voice_max_length);
            float minContainerLength = mContext.getResources().getDimension(R.dimen.voice_min_length);
            int containerLength = (int) minContainerLength;
            if (times < MIN_SECOND) {
                containerLength = (int) minContainerLength;
            } else if (times >= MIN_SECOND && times <= MAX_SECOND) {
                // The per-second step is truncated to an int before multiplying. With a 125 px
                // span the step is 15 rather than 15.625, so a 10 s clip ends 5 px short of the
                // maximum width.
                containerLength += (times - MIN_SECOND) * (int) ((maxContainerLength - minContainerLength) / (MAX_SECOND - MIN_SECOND));
            } else if (times > MAX_SECOND) {
                containerLength = (int) maxContainerLength;
            }
            // A new params object is built here instead of editing holder.mParams. This leaves the
            // stored original untouched, so a later non-voice bind on the same holder can restore
            // it.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(containerLength, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (!left) {
                mParams.setMargins(0, FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5),
                        FeatureFunction.dip2px(mContext, 5));
            } else {
                mParams.setMargins(FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5), 0,
                        FeatureFunction.dip2px(mContext, 5));
            }
            holder.mRootLayout.setLayoutParams(mParams);

        } else {

			// Non-voice rows reuse the params captured at inflate time, with 5 dp margins on the
			// top, bottom and outer side.
			int top = FeatureFunction.dip2px(mContext, 5);

			if (!left) {
				holder.mParams.setMargins(0, top, FeatureFunction.dip2px(mContext, 5),
						FeatureFunction.dip2px(mContext, 5));
			} else {
				holder.mParams.setMargins(FeatureFunction.dip2px(mContext, 5), top, 0,
						FeatureFunction.dip2px(mContext, 5));
			}
			// Reapplying the stored params undoes the fixed width a voice bind may have left on a
			// recycled bubble.
			holder.mRootLayout.setLayoutParams(holder.mParams);
        }

        // Drops any root click handler left by a voice, file or order row. Only the cases that
        // need one set it again.
        holder.mRootLayout.setOnClickListener(null);

        // TimeUtil formats the send time. The label is set on every row, whatever its showTime
        // flag.
        String time = TimeUtil.getChatTime(messageInfo.getSendTime());
        holder.txtTime.setText(time);
        // Only the file case makes this block visible again, so hiding it here covers every other
        // type. The switch cases each hide the other content views and show their own for the same
        // reason.
        holder.mFileLayout.setVisibility(View.GONE);
        // Judge what type of the message.
        switch (messageInfo.getMessageType()) {
            // Plain text. Non-empty content goes through EmojiUtil with a pattern for "emoji_"
            // followed by up to three digits. A missing body or empty content clears the text so a
            // recycled row's old message does not remain.
            case 1: {
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.txtVoiceNum.setVisibility(View.GONE);
                if (holder.wiatProgressBar != null) {
                    holder.wiatProgressBar.setVisibility(View.GONE);
                }
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                holder.mCardLayout.setVisibility(View.GONE);
                holder.mGoodsLayout.setVisibility(View.GONE);
                holder.mActivityRecommendLayout.setVisibility(View.GONE);
                holder.mRedPaperLayout.setVisibility(View.GONE);

                holder.txtMsg.setVisibility(View.VISIBLE);
                if (messageInfo.getTextMessageBody() != null && !TextUtils.isEmpty(messageInfo.getTextMessageBody().getContent()))
                    holder.txtMsg.setText(EmojiUtil.getExpressionString(mContext,
                            messageInfo.getTextMessageBody().getContent(), "emoji_[\\d]{0,3}"));
                else
                    holder.txtMsg.setText("");

                break;
            }

            // Types 21 and 22 share the text view. Only 21 adds the order-details suffix and a
            // bubble tap.
            case 21:
            case 22: {

                String opt = "";
                if (messageInfo.getMessageType() == 21) {
                    opt = "订单详情";
                    holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The order fields are read from the message's extend map at tap time,
                            // not at bind time. They are passed as raw strings to
                            // mLookDetailListener, which validates them.
                            HashMap<String, String> map = messageInfo.getMsgExtendMap();
                            String type = map.get("type");
                            String order_id = map.get("order_id");
                            String shopid = map.get("shopid");
                            String goods_id = map.get("goods_id");
                            mLookDetailListener.onItemBtnClick(v, type, order_id, shopid, goods_id);
                        }
                    });
                }

                holder.txtMsgMap.setVisibility(View.GONE);
                holder.txtVoiceNum.setVisibility(View.GONE);
                if (holder.wiatProgressBar != null) {
                    holder.wiatProgressBar.setVisibility(View.GONE);
                }
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.VISIBLE);
                holder.mCardLayout.setVisibility(View.GONE);
                holder.mGoodsLayout.setVisibility(View.GONE);
                holder.mActivityRecommendLayout.setVisibility(View.GONE);
                holder.mRedPaperLayout.setVisibility(View.GONE);

                // opt is set only for type 21, so that branch always appends the suffix after the
                // emoji-processed content.
                if (!TextUtils.isEmpty(opt)) {
                    holder.txtMsg.setText(EmojiUtil.getExpressionString(mContext,
                            messageInfo.getTextMessageBody().getContent(), "emoji_[\\d]{0,3}") + opt);

                } else {
                    if (messageInfo.getTextMessageBody() != null && !TextUtils.isEmpty(messageInfo.getTextMessageBody().getContent()))
                        holder.txtMsg.setText(EmojiUtil.getExpressionString(mContext,
                                messageInfo.getTextMessageBody().getContent(), "emoji_[\\d]{0,3}"));
                    else {
                        // Type 22 with no text content falls back to a fixed
                        // online-payment-success line.
                        if (messageInfo.getMessageType() == 22) {
                            holder.txtMsg.setText("在线付款成功");
                        }

                    }
                }
                break;
            }

            // Contact card. Card.getInfo builds the card from the message's extend string, and its
            // header, nickname and sign fill the card layout. The header image is loaded only when
            // a URL is present.
            case 10: {


                holder.txtMsgMap.setVisibility(View.GONE);
                holder.txtVoiceNum.setVisibility(View.GONE);
                if (holder.wiatProgressBar != null) {
                    holder.wiatProgressBar.setVisibility(View.GONE);
                }
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.GONE);
                holder.mRedPaperLayout.setVisibility(View.GONE);
                holder.mActivityRecommendLayout.setVisibility(View.GONE);
                holder.mGoodsLayout.setVisibility(View.GONE);
                holder.mCardLayout.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) holder.mCardLayout.findViewById(R.id.card_header);
                TextView name = (TextView) holder.mCardLayout.findViewById(R.id.card_name);
                TextView sign = (TextView) holder.mCardLayout.findViewById(R.id.card_emal);
                final Card card = Card.getInfo(messageInfo.getMessageExtendStr());
                if (!TextUtils.isEmpty(card.headsmall)) {
                    mImageLoader.loadImage(mContext, imageView, card.headsmall);
                }
                name.setText(card.nickname);
                sign.setText(card.sign);
                // A card tap sends a logged-out user to login. Otherwise it opens the card owner's
                // profile with type 6.
                holder.mCardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(Common.getUid(mContext))) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("fuid", card.uid);
                        intent.putExtra("type", 6);
                        mContext.startActivity(intent);
                    }
                });
                break;
            }
            // Image message. A transparent background lets the picture itself stand in for the
            // bubble.
            case 2: {
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);

                final String path = messageInfo.getImageMessageBody().getImageUrlS();
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.mCardLayout.setVisibility(View.GONE);
                holder.mGoodsLayout.setVisibility(View.GONE);
                holder.mActivityRecommendLayout.setVisibility(View.GONE);
                holder.mRedPaperLayout.setVisibility(View.GONE);
                holder.mRootLayout.setBackgroundResource(R.color.transparent);
                // Rebuilding scans all of mData on every image bind, so the viewer list matches
                // the messages at the time of the last image bind.
                chatBigImageList.clear();
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).getImageMessageBody() != null) {
                        String urlL = "";
                        String urlS = "";
                        Picture mInfo = new Picture();
                        if (!TextUtils.isEmpty(mData.get(i).getImageMessageBody().getImageUrlL())) {
                            urlL = mData.get(i).getImageMessageBody().getImageUrlL();
                        }
                        if (!TextUtils.isEmpty(mData.get(i).getImageMessageBody().getImageUrlS())) {
                            urlS = mData.get(i).getImageMessageBody().getImageUrlS();
                        }
                        mInfo.id = String.valueOf(i);
                        mInfo.originUrl = urlL;
                        mInfo.smallUrl = urlS;
                        chatBigImageList.add(mInfo);
                    }
                }

                // Only an http(s) path on a message in send state 1 is loaded as a remote image
                // with the gallery tap. Any other path, or any other state, is treated as a local
                // file.
                if (path.startsWith("http") && 1 == messageInfo.getSendState()) {
                    if (holder.wiatProgressBar != null && holder.wiatProgressBar.getVisibility() == View.VISIBLE) {
                        holder.wiatProgressBar.setVisibility(View.GONE);
                    }
                    holder.imgMsgVoice.setVisibility(View.GONE);
                    holder.txtMsg.setVisibility(View.GONE);
                    holder.imgMsgPhoto.setTag(path);
                    // A lazy-load message waits one second on the current thread's looper before
                    // loading. It then clears its flag and refreshes the list, so later binds load
                    // it directly.
                    if (messageInfo.mIsLazyLoad) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mImageLoader.loadImage(mContext, holder.imgMsgPhoto, path);
                                messageInfo.mIsLazyLoad = false;
                                notifyDataSetChanged();
                            }
                        }, 1000);
                    } else {
                        mImageLoader.loadImage(mContext, holder.imgMsgPhoto, path);
                    }
                    holder.imgMsgPhoto.setVisibility(View.VISIBLE);

                    // The tap picks the last list entry whose small URL equals this message's
                    // small URL as the start position. It then opens the multi-image viewer with
                    // the whole list and "hide" set to 1.
                    holder.imgMsgPhoto.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String imageUrl = messageInfo.getImageMessageBody().getImageUrlS();
                            for (int i = 0; i < chatBigImageList.size(); i++) {
                                if (imageUrl.equals(chatBigImageList.get(i).smallUrl)) {
                                    imageSelectPoition = i;
                                }
                            }
                            Intent intent = new Intent(mContext, ShowMultiImageActivity.class);
                            intent.putExtra("picList", chatBigImageList);
                            intent.putExtra("hide", 1);
                            intent.putExtra("pos", imageSelectPoition);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    holder.imgMsgPhoto.setTag(path);
                    mImageLoader.loadImage(mContext, holder.imgMsgPhoto, "file://" + path);
                    holder.imgMsgPhoto.setVisibility(View.VISIBLE);
                    if (holder.wiatProgressBar != null) {
                        holder.imgMsgVoice.setVisibility(View.GONE);
                        holder.txtMsg.setVisibility(View.GONE);
                        if (2 == messageInfo.getSendState()) {
                            holder.wiatProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.wiatProgressBar.setVisibility(View.GONE);
                        }
                    }
                    // In send state 0 a tap opens the single-image viewer on the local path with
                    // type 3. Other states clear any tap handler left from a recycled row.
                    if (messageInfo.getSendState() == 0) {
                        holder.imgMsgPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ShowImageActivity.class);
                                intent.putExtra("imageurl", path);
                                intent.putExtra("type", 3);
                                mContext.startActivity(intent);
                            }
                        });
                    } else {
                        holder.imgMsgPhoto.setOnClickListener(null);
                    }
                }

                break;
            }
            // Location message. The map text view replaces every other content area on a
            // transparent background.
            case 4: {
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                if (holder.wiatProgressBar != null) {
                    holder.wiatProgressBar.setVisibility(View.GONE);
                }
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.GONE);
                holder.mCardLayout.setVisibility(View.GONE);
                holder.mGoodsLayout.setVisibility(View.GONE);
                holder.mActivityRecommendLayout.setVisibility(View.GONE);
                holder.mRedPaperLayout.setVisibility(View.GONE);
                holder.txtMsgMap.setVisibility(View.VISIBLE);
                holder.mRootLayout.setBackgroundResource(R.color.transparent);
                // A missing location body throws inside this block. In that case the map text and
                // its click handler are cleared, but the tag is still set below.
                try {
                    if (!TextUtils.isEmpty(messageInfo.getLocationMessageBody().getLocationAddr())) {
                        holder.txtMsgMap.setText(messageInfo.getLocationMessageBody().getLocationAddr());
                    }

                    // The tap reads the location body again when it happens and passes the
                    // address, longitude, latitude and isLook true to the map screen.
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
                    holder.txtMsgMap.setText("");
                    holder.txtMsgMap.setOnClickListener(null);
                }
                holder.txtMsgMap.setTag(messageInfo);
                break;
            }

            // Voice message. In send state 2, and only when the row has a progress bar, only that
            // bar is shown.
            case 3: {
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                holder.mCardLayout.setVisibility(View.GONE);
                holder.mGoodsLayout.setVisibility(View.GONE);
                holder.mActivityRecommendLayout.setVisibility(View.GONE);
                holder.mRedPaperLayout.setVisibility(View.GONE);
                if (2 == messageInfo.getSendState()) {
                    if (holder.wiatProgressBar != null) {
                        holder.imgMsgVoice.setVisibility(View.GONE);
                        holder.imgMsgPhoto.setVisibility(View.GONE);
                        holder.txtMsg.setVisibility(View.GONE);
                        holder.wiatProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.wiatProgressBar != null) {
                        holder.wiatProgressBar.setVisibility(View.GONE);
                    }
                    holder.imgMsgPhoto.setVisibility(View.GONE);
                    holder.imgMsgVoice.setVisibility(View.VISIBLE);
                    holder.txtMsg.setVisibility(View.GONE);
                    // The message is attached as the root's tag, and the same root gets
                    // mPlayListener as its click handler. The handler therefore receives a view
                    // carrying this message.
                    holder.mRootLayout.setTag(messageInfo);
                    holder.mRootLayout.setOnClickListener(mPlayListener);
                    holder.txtVoiceNum.setVisibility(View.VISIBLE);
                    // Duration is shown as whole seconds followed by two single quotes.
                    holder.txtVoiceNum.setText(messageInfo.getVoiceMessageBody().getVoiceTime() + "''");
                    // The row whose message tag matches the one mPlayListener reports animates.
                    // Every other row stops and resets to frame 0, so recycled rows never keep a
                    // stale animation. Any exception, such as a drawable that is not an
                    // AnimationDrawable or a null tag, is ignored and the icon stays static.
                    try {
                        AnimationDrawable drawable = (AnimationDrawable) holder.imgMsgVoice.getDrawable();
                        if (mPlayListener.getMessageTag().equals(messageInfo.getMessageTag())) {
                            drawable.start();
                        } else {
                            drawable.stop();
                            drawable.selectDrawable(0);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            }

            // Red packet. Its type, remark, received flag and id all come from the message's
            // extend map.
            case 5: {
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.wiatProgressBar.setVisibility(View.GONE);
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.GONE);
                holder.mCardLayout.setVisibility(View.GONE);
                holder.mGoodsLayout.setVisibility(View.GONE);
                holder.mActivityRecommendLayout.setVisibility(View.GONE);
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.mRedPaperLayout.setVisibility(View.VISIBLE);
                holder.mRootLayout.setBackgroundResource(R.color.transparent);
                HashMap<String, String> extendMap = messageInfo.getMsgExtendMap();
                String redType = extendMap.get("red_type");
                String remark = extendMap.get("remark");
                String isReceive = extendMap.get("isReceive");
                String redId = extendMap.get("redId");
                String id = "";
                // redId holds a JSON object string, and only its "red_id" field is kept. When
                // redId is empty, the id passed on tap is "".
                if (!TextUtils.isEmpty(redId)) {
                    JSONObject jsonObject = JSONObject.parseObject(redId);
                    id = jsonObject.getString("red_id");
                }
                if (TextUtils.isEmpty(redType)) {
                    redType = "0";
                }

                if (TextUtils.isEmpty(remark)) {
                    remark = "";
                }
                holder.tv_content.setText(remark);
                // A red type of "1" is labelled a task packet. Anything else, including a missing
                // value that was defaulted to "0", is labelled a normal packet.
                if (redType.equals("1")) {
                    holder.tv_red_type.setText("任务红包");
                } else {
                    holder.tv_red_type.setText("普通红包");
                }
                // A received flag of "1" picks the opened artwork. Either way the left or right
                // variant follows the sender, matching the bubble side.
                if (!TextUtils.isEmpty(isReceive) && isReceive.equals("1")) {
                    if (messageInfo.getFromId().equals(Common.getUid(mContext))) {
                        holder.rl_red_bg.setBackgroundResource(R.drawable.right_red_open);
                    } else {
                        holder.rl_red_bg.setBackgroundResource(R.drawable.left_red_open);
                    }
                } else {
                    if (messageInfo.getFromId().equals(Common.getUid(mContext))) {
                        holder.rl_red_bg.setBackgroundResource(R.drawable.right_red);
                    } else {
                        holder.rl_red_bg.setBackgroundResource(R.drawable.left_red);
                    }
                }
                final String finalRedId = id;
                // The tap casts mContext to ChatUserActivity, so this adapter must be created with
                // that activity as its context or the tap throws.
                holder.mRedPaperLayout.setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  ((ChatUserActivity) mContext).lookRedBox(finalRedId, messageInfo);
                                                              }
                                                          }
                );
                break;
            }

            // Video message. In send state 2 the play icon is hidden and the progress bar, when
            // the row has one, is shown.
            case 6: {
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.GONE);
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.mCardLayout.setVisibility(View.GONE);
                holder.mActivityRecommendLayout.setVisibility(View.GONE);
                holder.mGoodsLayout.setVisibility(View.GONE);
                holder.mRedPaperLayout.setVisibility(View.GONE);
                if (2 == messageInfo.getSendState()) {
                    holder.mVideoIcon.setVisibility(View.GONE);
                    if (holder.wiatProgressBar != null) {
                        holder.wiatProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.wiatProgressBar != null) {
                        holder.wiatProgressBar.setVisibility(View.GONE);
                    }
                    holder.mVideoIcon.setVisibility(View.VISIBLE);
                }
                holder.mVideoIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", 0);
                        intent.putExtra("configchange", 0);
                        Uri uri = null;
                        if (1 == messageInfo.getSendState()) {
                            uri = Uri.parse(messageInfo.getVideoMessageBody().getFileUrl());
                        } else {
                            uri = Uri.fromFile(new File(messageInfo.getVideoMessageBody().getFileUrl()));
                        }
                        intent.setDataAndType(uri, "video/*");
                        mContext.startActivity(intent);
                    }
                });
                break;
            }
            // File message. It shows the name, formatted size, an icon chosen by extension and a
            // status line that differs by side.
            case 9: {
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
                holder.mRedPaperLayout.setVisibility(View.GONE);
                holder.mFileLayout.setVisibility(View.VISIBLE);
                holder.mFileNameTextView.setText(messageInfo.getFileMessageBody().getFileName());
                //文件大小，保留两位小数
                String fileSize = "";
                // Sizes keep two decimals through Math.round(x × 100) / 100. For example,
                // 1,572,864 bytes gives "1.5M" and 2,560 gives "2.5K". Bytes below 1 KB still
                // print as a float, so 500 gives "500.0B".
                if (messageInfo.getFileMessageBody().getFileLen() >= MB) {
                    fileSize = Math.round(messageInfo.getFileMessageBody().getFileLen() / (float) MB * 100.0F) / 100.0F + "M";
                } else if (messageInfo.getFileMessageBody().getFileLen() >= KB
                        && messageInfo.getFileMessageBody().getFileLen() < MB) {
                    fileSize = Math.round(messageInfo.getFileMessageBody().getFileLen() / (float) KB * 100.0F) / 100.0F + "K";
                } else if (messageInfo.getFileMessageBody().getFileLen() < KB) {
                    fileSize = Math.round(messageInfo.getFileMessageBody().getFileLen() * 100.0F) / 100.0F + "B";
                }
                holder.mFileLenTextView.setText(fileSize);
                // For the user's own file, send state 1 shows the sent label. Any other state
                // shows the progress bar at the body's upload progress.
                if (!left) {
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
                    holder.mFileStatusTextView.setVisibility(View.VISIBLE);
                    // For a received file, the base name from getName() is looked up in a fixed
                    // folder under external storage. A matching length counts as downloaded, a
                    // different length as downloading, and no file as not downloaded.
                    // String.valueOf makes a null name the literal "null".
                    File file = new File(Environment.getExternalStorageDirectory()
                            + "/CynoRaLife/RecFiles/" + new File(String.valueOf(messageInfo.getFileMessageBody().getFileName())).getName());
                    if (file.exists()) {
                        if (file.length() == messageInfo.getFileMessageBody().getFileLen()) {
                            holder.mFileStatusTextView.setText(mContext.getString(R.string.has_downloaded));
                        } else {
                            holder.mFileStatusTextView.setText(mContext.getString(R.string.load_download));
                        }
                    } else {
                        holder.mFileStatusTextView.setText(mContext.getString(R.string.un_download));
                    }
                }
                String fileName = messageInfo.getFileMessageBody().getFileName();
                // A name without a dot gets the unknown icon. Otherwise the suffix keeps the dot
                // and starts at the last one, so "a.b.pdf" is checked as ".pdf".
                if (!fileName.contains(".")) {
                    holder.mFileIconView.setImageResource(R.drawable.file_unknown);
                } else {
                    String suffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                    if (FeatureFunction.isPic(suffix)) {
                        holder.mFileIconView.setImageResource(R.drawable.file_picture);
                    } else if (FeatureFunction.isWord(suffix)) {
                        holder.mFileIconView.setImageResource(R.drawable.file_word);
                    } else if (FeatureFunction.isExcel(suffix)) {
                        holder.mFileIconView.setImageResource(R.drawable.file_excel);
                    } else if (FeatureFunction.isPDF(suffix)) {
                        holder.mFileIconView.setImageResource(R.drawable.file_pdf);
                    } else if (FeatureFunction.isTXT(suffix)) {
                        holder.mFileIconView.setImageResource(R.drawable.file_txt);
                    } else {
                        holder.mFileIconView.setImageResource(R.drawable.file_unknown);
                    }
                }
                // Tapping a file bubble opens the detail screen with the whole message as an
                // extra, which requires TCMessage to be Parcelable or Serializable.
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
            // Coupon or goods share. The entity is parsed from the extend string, and its image,
            // content and tap are applied only when parsing returns non-null.
            case 15: {
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.txtVoiceNum.setVisibility(View.GONE);
                if (holder.wiatProgressBar != null) {
                    holder.wiatProgressBar.setVisibility(View.GONE);
                }
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.GONE);
                holder.mCardLayout.setVisibility(View.GONE);
                holder.mRedPaperLayout.setVisibility(View.GONE);
                holder.mActivityRecommendLayout.setVisibility(View.GONE);
                holder.mGoodsLayout.setVisibility(View.VISIBLE);
                holder.mActivityRecommendLayout.setVisibility(View.GONE);
                ImageView imageView = (ImageView) holder.mGoodsLayout.findViewById(R.id.goods_chat_imageView);
                TextView name = (TextView) holder.mGoodsLayout.findViewById(R.id.goods_chat_name);
                TextView reward = (TextView) holder.mGoodsLayout.findViewById(R.id.goods_reward_mark);
                final NearlyShopConpusEntity conpusEntity = NearlyShopConpusEntity.getInfo(messageInfo.getMessageExtendStr());
                if (conpusEntity != null) {
                    if (!TextUtils.isEmpty(conpusEntity.image)) {
                        mImageLoader.loadImage(mContext, imageView, conpusEntity.image);
                    }
                    name.setText(conpusEntity.content);
                    reward.setVisibility(View.GONE);
                    // The tap opens the coupon detail screen with the entity and isGetConpusById
                    // true.
                    holder.mGoodsLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("shopConpus", conpusEntity);
                            intent.putExtra("isGetConpusById", true);
                            intent.setClass(mContext, SameCityConpusDetailsActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                break;
            }

        }

    }

    /**
     * Handles order-message taps. An empty or "0" type, or an empty order id, is logged and
     * ignored. Otherwise the type is parsed as an int, and non-numeric text throws
     * NumberFormatException. Types 1 and 4 open merchant order detail with type 2, and type 2
     * opens it with type 1. Type 3 opens the after-sales request with the goods id, and type 5
     * opens the shop page with shopid as "id". Any other number does nothing.
     */
    private LookOrderDetailListener mLookDetailListener = new LookOrderDetailListener() {

        @Override
        public void onItemBtnClick(View v, String type, String order_id, String shopid, String goods_id) {
            if (TextUtils.isEmpty(type) || type.equals("0")) {
                Log.e("UserChatAdapter", "订单消息类别不存在");
                return;
            }
            if (TextUtils.isEmpty(order_id) || order_id.equals("")) {
                Log.e("UserChatAdapter", "订单不存在");
                return;
            }
            switch (Integer.parseInt(type)) {
                case 1:
                    Intent intent1 = new Intent(mContext, MerchantOrderDetailActivity.class);
                    intent1.putExtra("shopid", shopid);
                    intent1.putExtra("orderId", order_id);
                    intent1.putExtra("type", 2);
                    mContext.startActivity(intent1);
                    break;

                case 2:
                    Intent intent2 = new Intent(mContext, MerchantOrderDetailActivity.class);
                    intent2.putExtra("shopid", shopid);
                    intent2.putExtra("orderId", order_id);
                    intent2.putExtra("type", 1);
                    mContext.startActivity(intent2);
                    break;

                case 3:
                    Intent intent = new Intent(mContext, ApplyCustomerServiceActivity.class);
                    intent.putExtra("shopid", shopid);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("goodsId", goods_id);
                    intent.putExtra("user_order_type", 2);
                    mContext.startActivity(intent);
                    break;

                case 4:
                    Intent intent3 = new Intent(mContext, MerchantOrderDetailActivity.class);
                    intent3.putExtra("shopid", shopid);
                    intent3.putExtra("orderId", order_id);
                    intent3.putExtra("type", 2);
                    mContext.startActivity(intent3);
                    break;

                case 5:
                    Intent intent5 = new Intent(mContext, NearShopDetailActivity.class);
                    intent5.putExtra("id", shopid);
                    mContext.startActivity(intent5);
                    break;
            }
        }
    };

}
