/*
 * Shows a list of strings in a centered dialog sized to its content, backed by a RecyclerView and
 * a CommonAdapter. The Builder takes the context, the items and an optional click callback.
 * create() inflates the list layout, binds each string to a row, and forwards each row tap to the
 * callback with its position. Tapping a row does not dismiss the dialog here, so the callback must
 * do that if it is wanted. getRecyclerView() returns null until create() has run.
 */
package com.ixdelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixdelix.R;
import com.ixdelix.adapter.ListOnclickLister;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class CenterListDialog extends Dialog {

    public CenterListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Params p;
        private boolean canCancel = true;
        private boolean shadow = true;
        /**
         * The list is stored by reference, so it must not be null by the time create() binds it. A
         * null callback is allowed and just means taps are ignored.
         */
        public Builder(Context context,List<String> mList,ListOnclickLister listonLister) {
            p = new Params();
            p.context = context;
            p.mList=mList;
            p.listOnclickLister=listonLister;
        }

        public CenterListDialog create() {
            CenterListDialog dialog;
            if (shadow) {
                dialog = new CenterListDialog(p.context, R.style.Theme_Light_NoTitle_Dialog);
            } else {
                dialog = new CenterListDialog(p.context, R.style.Theme_Light_NoTitle_NoShadow_Dialog);
            }

            //大小
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.dialog);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Both width and height wrap the content, so the dialog is only as wide as the
            // inflated list layout makes it.
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);

            View contentView = LayoutInflater.from(p.context).inflate(R.layout.dialog_list, null);

            p.recyclerview = (RecyclerView) contentView.findViewById(R.id.recyclerview);

           // Each row sets its text, and also sets its colour on every bind. Recycled rows would
           // otherwise keep the colour of the item they last showed.
           CommonAdapter<String> adapter=new CommonAdapter<String>(p.context,R.layout.dialog_list_item,p.mList) {
               @Override
               protected void convert(ViewHolder holder, String s, int position) {
                   holder.setText(R.id.tv_name,s);
                   // A row whose text equals this literal is drawn grey (#666666) and every other
                   // row black. The divider is hidden for all rows.
                   if( s.equals("取消禁言")){
                       holder.setVisible(R.id.line, false);
                       holder.setTextColor(R.id.tv_name,Color.parseColor("#666666"));
                   }else{
                       holder.setTextColor(R.id.tv_name,Color.parseColor("#000000"));
                       holder.setVisible(R.id.line, false);
                   }
               }
           };


            // A RecyclerView lays nothing out without a layout manager, so this is set before the
            // adapter.
            LinearLayoutManager mLayoutmanager = new LinearLayoutManager(p.context);
            p.recyclerview.setLayoutManager(mLayoutmanager);
            p.recyclerview.setAdapter(adapter);

            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The position passed on is the adapter position from the click, such as 2 for
                    // the third string.
                    if(p.listOnclickLister!=null){
                        p.listOnclickLister.onclick(view,position);
                    }

                }
                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Returning false leaves long presses unhandled.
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

    }

    public static class Params {
        private Context context;
        RecyclerView recyclerview;
        private  List<String> mList;
        private ListOnclickLister listOnclickLister;
    }
}
