/*
 * Shows one page of emoji in a grid. Each string in the list is looked up as a drawable name in
 * this package and shown in a cell one seventh of the given screen width high, so cells come out
 * roughly square across seven columns.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.cynora.framework.XZBaseAdapter;
import com.ixdelix.R;

import java.util.List;

/**
 * 表情面板的一页：每格显示与名字同名的 drawable（如 emoji_12，最后一格是删除键），
 * 每行 7 格，格子高度按屏幕宽度算
 */
public class EmojiAdapter extends XZBaseAdapter {

	private static final int COLUMNS = 7;

	private List<String> mEmojiList;
	private int mItemHeight;

	public EmojiAdapter(Context context, List<String> emojiList, int screenWidth) {
		super(context);
		mEmojiList = emojiList;
		// Integer division, for example a 1080 px screen gives 154 px cells.
		mItemHeight = screenWidth / COLUMNS;
	}

	@Override
	public int getCount() {
		return mEmojiList == null ? 0 : mEmojiList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmojiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.emoji_item, null);
			// The height is set once when the cell is created, and reused cells keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.emotion);
		int resId = mContext.getResources().getIdentifier(mEmojiList.get(position), "drawable",
				mContext.getPackageName());
		// getIdentifier returns 0 for an unknown name; the image is then cleared so a reused cell
		// does not keep the previous emoji.
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
		return convertView;
	}
}
