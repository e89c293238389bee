/*
 * Shows a single-choice list of entities in a centered dialog that wraps its content, with a title
 * view above the list. Each row shows the entity's name and a checked or unchecked icon taken from
 * its choose flag. A tap marks only that entity as chosen, refreshes the rows, and then tells the
 * optional callback. The builder keeps the caller's list, so the flags changed here can be read
 * back from that same list after the dialog closes. The recycler and title getters return null
 * until create() has run.
 */
package com.ixdelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.adapter.ListOnclickLister;
import com.ixdelix.entity.SimpleEntiy;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class CenterListRedPackageDialog extends Dialog {

    public CenterListRedPackageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Params p;
        private boolean canCancel = true;
        private boolean shadow = true;
        /**
         * The list must not be null when create() runs. Entities may arrive with any mix of choose
         * flags, and the first tap reduces them to exactly one.
         */
        public Builder(Context context, List<SimpleEntiy> mList, ListOnclickLister listonLister) {
            p = new Params();
            p.context = context;
            p.mList=mList;
            p.listOnclickLister=listonLister;
        }

        public CenterListRedPackageDialog create() {
            CenterListRedPackageDialog dialog;
            if (shadow) {
                dialog = new CenterListRedPackageDialog(p.context, R.style.Theme_Light_NoTitle_Dialog);
            } else {
                dialog = new CenterListRedPackageDialog(p.context, R.style.Theme_Light_NoTitle_NoShadow_Dialog);
            }

            //大小
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.dialog);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);

            View contentView = LayoutInflater.from(p.context).inflate(R.layout.dialog_red_package_list, null);

            p.recyclerview = (RecyclerView) contentView.findViewById(R.id.recyclerview);
            // The title is only looked up here. The text is set through getTextView() after
            // create().
            p.tv_title = (TextView) contentView.findViewById(R.id.tv_title);

           // Binding reads isChoose() every time, so the icon always follows the current flag,
           // including on recycled rows.
           CommonAdapter<SimpleEntiy> adapter= new CommonAdapter<SimpleEntiy>(p.context,R.layout.dialog_red_package_list_iten,p.mList) {
               @Override
               protected void convert(ViewHolder holder, SimpleEntiy simpleEntiy, int position) {
                   holder.setText(R.id.tv_name,simpleEntiy.getName());
                   if(simpleEntiy.isChoose()){
                       holder.setImageDrawable(R.id.iv_image,mContext.getResources().getDrawable(R.drawable.check_blue_icon));
                   }else{
                       holder.setImageDrawable(R.id.iv_image,mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
                   }
               }
           };

            LinearLayoutManager mLayoutmanager = new LinearLayoutManager(p.context);
            p.recyclerview.setLayoutManager(mLayoutmanager);
            p.recyclerview.setAdapter(adapter);

            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Every entity is visited, so any flag left set from before is cleared. For
                    // three items and a tap on position 1, the flags end as false, true, false.
                    for (int i=0;i<p.mList.size();i++){
                        if(i==position){
                            p.mList.get(i).setChoose(true);
                        }else{
                            p.mList.get(i).setChoose(false);
                        }
                    }
                    // A full refresh is needed because the previously checked row can be anywhere
                    // in the list, and its icon must flip too.
                    adapter.notifyDataSetChanged();
                    // The callback runs after the flags and rows are updated, so it sees the new
                    // selection in the list.
                    if(p.listOnclickLister!=null){
                        p.listOnclickLister.onclick(view,position);
                    }

                }
                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });


            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(canCancel);
            dialog.setCancelable(canCancel);

            return dialog;
        }

        public RecyclerView getRecyclerView() {
            return p.recyclerview;
        }
        public TextView getTextView() {
            return p.tv_title;
        }

    }

    public static class Params {
        private Context context;
        private  List<SimpleEntiy> mList;
        private ListOnclickLister listOnclickLister;
        RecyclerView recyclerview;
        TextView tv_title;
    }
}
