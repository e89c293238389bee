/*
 * Adapts a caller-owned List<User> into rows built in code rather than inflated. A header appears
 * whenever a row's sort differs from the previous row's, so the list must already be sorted for
 * each letter to get only one header. getPositionForSection maps a letter character to its first
 * matching row.
 */
package com.ixdelix.sortlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynora.framework.XZImageLoader;
import com.ixdelix.R;
import com.ixdelix.entity.User;

import java.util.List;

/**
 * 按首字母分组的联系人列表：每组第一行上方显示字母（固定条目 "↑" 不显示），每行是头像、名字和新消息数。
 * 头像是网址时加载图片，否则当作图片资源名。列表按引用保存，调用方改动后 notifyDataSetChanged。
 */
public class SortAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<User> mList;
	private final XZImageLoader mImageLoader;

	public SortAdapter(Context context, List<User> list) {
		mContext = context;
		mList = list;
		// The default header image for the loader; the same drawable is also the fallback for
		// unknown resource names.
		mImageLoader = new XZImageLoader(context, R.drawable.contact_default_header);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	/**
	 * @return 第一个 sort 首字母（大写）为 section 的位置，没有时为 -1
	 */
	public int getPositionForSection(char section) {
		for (int i = 0; i < getCount(); i++) {
			String sort = mList.get(i).sort;
			// Compares only the first character of the upper-cased sort, so "#" can be looked up
			// too; sortName is ignored.
			if (!TextUtils.isEmpty(sort) && sort.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are built once and reused, so every field below is reset on each bind; a recycled
		// row would otherwise keep the previous user's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.build(mContext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = mList.get(position);

		String sort = user.sort == null ? "" : user.sort;
		// previous is null for the first row or when the previous sort is null, so such a row
		// always gets a header unless it is "↑".
		String previous = position > 0 && mList.get(position - 1).sort != null ? mList.get(position - 1).sort : null;
		// E.g. sorts A, A, B: rows 0 and 2 show headers, and row 1 hides its header.
		if (!"↑".equals(sort) && !sort.equals(previous)) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(TextUtils.isEmpty(user.sortName) ? sort : user.sortName);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}

		String name = user.nameType == 1 ? user.name : user.remark;
		if (TextUtils.isEmpty(name)) {
			name = user.name;
		}
		holder.name.setText(name);

		// Only strings starting with "http" go to the image loader; anything else is looked up as
		// a drawable name in this package.
		if (!TextUtils.isEmpty(user.head) && user.head.startsWith("http")) {
			mImageLoader.loadImage(mContext, holder.head, user.head);
		} else {
			// getIdentifier returns 0 for an unknown name, which falls back to the default header.
			int resId = TextUtils.isEmpty(user.head) ? 0
					: mContext.getResources().getIdentifier(user.head, "drawable", mContext.getPackageName());
			holder.head.setImageResource(resId != 0 ? resId : R.drawable.contact_default_header);
		}

		// A zero or negative count hides the badge.
		if (user.newFriends > 0) {
			holder.tip.setVisibility(View.VISIBLE);
			holder.tip.setText(String.valueOf(user.newFriends));
		} else {
			holder.tip.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView catalog;
		ImageView head;
		TextView name;
		TextView tip;

		View build(Context context) {
			float density = context.getResources().getDisplayMetrics().density;
			// 10dp base padding, e.g. 30 px at density 3; headers use a third of it vertically.
			int padding = (int) (10 * density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);

			catalog = new TextView(context);
			catalog.setBackgroundColor(Color.parseColor("#eeeeee"));
			catalog.setTextColor(Color.GRAY);
			catalog.setPadding(padding, padding / 3, padding, padding / 3);
			root.addView(catalog, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			head = new ImageView(context);
			head.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int size = (int) (40 * density);
			row.addView(head, new LinearLayout.LayoutParams(size, size));
			name = new TextView(context);
			name.setTextSize(16);
			name.setTextColor(Color.BLACK);
			name.setPadding(padding, 0, padding, 0);
			// Zero width with weight 1 lets the name take all the space between the avatar and the
			// badge.
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			tip = new TextView(context);
			tip.setTextColor(Color.WHITE);
			tip.setGravity(Gravity.CENTER);
			tip.setBackgroundColor(Color.parseColor("#e64340"));
			tip.setPadding(padding / 2, 0, padding / 2, 0);
			row.addView(tip);
			root.addView(row);
			return root;
		}
	}
}
