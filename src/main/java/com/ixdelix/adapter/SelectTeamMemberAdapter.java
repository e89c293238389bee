/*
 * Lists team members to choose from, grouped by the first pinyin letter of each name, with a check
 * icon for members already chosen. The constructor runs initA_Z once to map each letter to the
 * position where its group starts, and getCityMap hands that map out. getView uses the same
 * previous-row comparison to decide where a letter header is shown. It passes row clicks to the
 * ListViewItemListener with the position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.TeamMember;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.util.DigitUtil;
import com.ixdelix.util.GlideUtils;
import com.cynora.framework.XZBaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description： 选择参与者Adapter <br/>
 **/
public class SelectTeamMemberAdapter extends XZBaseAdapter {

    private Map<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母
    /**
     * Must not be null, since initA_Z reads its size in the constructor.
     */
    private List<TeamMember> mData;
    private ListViewItemListener mOnItemClickListener;

    public SelectTeamMemberAdapter(Context context, List<TeamMember> data, ListViewItemListener onItemClickListener) {
        super(context);
        this.mData = data;
        mOnItemClickListener = onItemClickListener;
        // The index is built only here, so later changes to the member list are not reflected in
        // alphaIndexer or sections.
        initA_Z();
    }

    /**初始化*/
    private void initA_Z(){
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[mData.size()];

        for (int i = 0; i < mData.size(); i++) {
            String currentStr = DigitUtil.getPinYinFirst(mData
                    .get(i).getName());
            String previewStr = (i - 1) >= 0 ? DigitUtil.getPinYinFirst(mData.get(i - 1)
                    .getName()) : " ";
            // A group starts where a name's first letter differs from the previous name's; the
            // first row is compared with a single space. With first letters a, a, b the map
            // becomes a to 0 and b to 2, and sections holds a, null, b. A letter that reappears
            // after another group is put again and then points to its later start.
            if (!previewStr.equals(currentStr)) {
                String name = DigitUtil.getPinYinFirst(mData
                        .get(i).getName());
                alphaIndexer.put(name, i);
                sections[i] = name;

            }
        }
    }

    public Map<String, Integer> getCityMap() {
        return alphaIndexer;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.select_user_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.mSortKeyTextView = (TextView) convertView.findViewById(R.id.sortKey);
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TeamMember teamMember = mData.get(position);
        String currentStr = DigitUtil.getPinYinFirst(teamMember.getName());
        String previewStr = (position - 1) >= 0 ? DigitUtil.getPinYinFirst(mData.get(position - 1).getName()) : " ";
        // Headers follow the same rule as initA_Z, so a header shows on each row where a letter
        // group starts.
        if (!previewStr.equals(currentStr)) {
            holder.mSortKeyTextView.setVisibility(View.VISIBLE);
            holder.mSortKeyTextView.setText(DigitUtil.getPinYinFirst(teamMember.getName()));
        } else {
            holder.mSortKeyTextView.setVisibility(View.GONE);
        }

        // Both branches set the icon, so a recycled row does not keep another member's check
        // state.
        if (teamMember.isChoose) {
            holder.iv_check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.green_checked));
        } else {
            holder.iv_check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.green_un_checked));
        }

        // A null head clears the image instead of leaving a recycled row's picture.
        if (teamMember.getHead() != null) {
            GlideUtils.load(mContext, teamMember.getHead(), holder.iv_head, 4);
        } else {
            holder.iv_head.setImageDrawable(null);
        }
        holder.tv_name.setText(teamMember.getName());

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemBtnClick(v, position);
            }
        });

        return convertView;
    }


    class ViewHolder {
        public TextView tv_name;
        public ImageView iv_head;
        public ImageView iv_check;
        public TextView mSortKeyTextView;// 索引
        public LinearLayout ll_item;
    }
}
