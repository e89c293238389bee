/*
 * Backs a single page of a paged grid of shortcut menus. Every page shares one items list, and
 * curIndex and pageSize select the slice this page shows. Each in-page position is offset by
 * curIndex * pageSize to reach its item. Rows show the menu name, with background, text colour and
 * selected state switched by isChoose. A click reports the page and the absolute index to the
 * ViewPagerChildItemClickListener.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.ShortcutMenu;
import com.ixdelix.listener.ViewPagerChildItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷菜单的GridView的Adapter
 */
public class nearTypeGridViewAdapter extends BaseAdapter {

    private int curIndex;// 当前页面
    private int pageSize;// 每一页的个数
    private List<ShortcutMenu> items = new ArrayList<ShortcutMenu>();// 数据列表
    private LayoutInflater mLayoutInflater;// 布局填充器
    private ViewPagerChildItemClickListener mListener;// item点击的回调接口
    private Context context;

    public nearTypeGridViewAdapter(Context context, List<ShortcutMenu> list, int curIndex, int pageSize, ViewPagerChildItemClickListener mListener) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = list;
        this.curIndex = curIndex;
        this.pageSize = pageSize;
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        // Full pages hold pageSize items and the last page holds the remainder. For example, with
        // 10 items and pageSize 8, page 0 gives 8 (because 10 > 8) and page 1 gives 10 - 8 = 2.
        return items.size() > (curIndex + 1) * pageSize ? pageSize : (items.size() - curIndex * pageSize);// 最后一页不足的情况处理
    }


    @Override
    public Object getItem(int position) {
        // For example, position 1 on page 1 with pageSize 8 maps to items index 9.
        return items.get(position + curIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute index into items, so ids stay distinct across pages.
        return position + curIndex * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGridViewHolder holder = null;
        if (convertView == null) {
            holder = new MyGridViewHolder();
            // Passing parent with attachToRoot false gives the row the grid's layout params
            // without adding it to the parent.
            convertView = mLayoutInflater.inflate(R.layout.tag_view, parent, false);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.tag_title);
            convertView.setTag(holder);
        } else {
            holder = (MyGridViewHolder) convertView.getTag();
        }
        // pos is final so that the click listener below can capture it.
        final int pos = position + curIndex * pageSize;// 经过处理获取items中对应的对下标
        ShortcutMenu shortcutMenu = items.get(pos);
        if (shortcutMenu != null) {
            holder.nameTextView.setText(shortcutMenu.name);
            // Both branches set background, colour and selected state, because a recycled view may
            // still show the other state from its previous item.
            if (shortcutMenu.isChoose) {
                holder.nameTextView.setBackgroundResource(R.drawable.child_menu_d);
                holder.nameTextView.setTextColor(context.getResources().getColor(R.color.green_text));
                convertView.setSelected(true);
            } else {
                holder.nameTextView.setBackgroundResource(R.drawable.child_menu_n);
                holder.nameTextView.setTextColor(context.getResources().getColor(R.color.text_color));
                convertView.setSelected(false);
            }
        }
        // A fresh listener is set on each bind and replaces the one from the view's previous item,
        // so a click reports the current pos.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the page index and the absolute index into items, not the
                // in-page position.
                mListener.chilcItemClick(curIndex, pos);
            }
        });
        return convertView;
    }

    private static class MyGridViewHolder {
        TextView nameTextView;
    }
}
