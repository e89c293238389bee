/*
 * Builds a side menu of shop names in which at most one row is highlighted. Selection lives in the
 * boolean array isPressed, which init sizes to the list once; pressedId marks the starting row
 * when it is in range. Tapping a row clears the array, marks that row, notifies the listener with
 * the position and redraws the list. getView then swaps between the plain and selected text views
 * and background colors according to the array.
 */
package com.ixdelix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.listener.ListViewItemListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenienceStoreMenuListAdapter extends BaseAdapter{

    public final class ListItemsView{
        private LinearLayout itemLayout;
        public TextView normalMenuText;
        public TextView selectMenuText;
    }


    private LayoutInflater listInflater;

    private int itemCount;
    /**
     * Length equals the list size taken in init, with each index matching a row position.
     */
    private boolean isPressed[];
    private int pressedId; 
    private List<NearlyShopEntity> loveShopItemLists;//所有列表项的数据
    private Activity context;
    private int itemWidth;//标签宽度
    private ListViewItemListener mListener;

    public ConvenienceStoreMenuListAdapter(Activity context, List<NearlyShopEntity> mList, int pressedId, ListViewItemListener listener){
        this.context = context;
        if(mList==null){
            this.loveShopItemLists = new ArrayList<NearlyShopEntity>();
        }else{
            this.loveShopItemLists = mList;
        }
        this.pressedId = pressedId;
        // init reads the list and pressedId, so both must be assigned first; it also creates the
        // inflater from the activity.
        init();
        mListener = listener;
    }

    /**
     * 获取总条目数
     */
    @Override
    public int getCount() {
        return loveShopItemLists.size();
    }


    @Override
    public Object getItem(int position) {
        return (Object)loveShopItemLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ListItemsView itemsView;

        if(convertView==null){

            /*定义一个新的ListItemsView来保存列表项内的视图信息*/
            itemsView = new ListItemsView();

            /*初始化列表项，先让view等于当前列表项*/
            view = listInflater.inflate(R.layout.left_menu_item, null);//在此之前别忘了定义listInflater
            itemsView.normalMenuText = (TextView)view.findViewById(R.id.normal_menu_name);
            itemsView.selectMenuText = (TextView)view.findViewById(R.id.menu_name);

            //把这个itemsView保存到这个view里
            view.setTag(itemsView);

        }else {
            view=convertView;
            itemsView = (ListItemsView) convertView.getTag();   

        }

        // Both text views get the name, and only visibility decides which one is seen, so changing
        // the selection needs no text update.
        itemsView.normalMenuText.setText(loveShopItemLists.get(position).name);
        itemsView.selectMenuText.setText(loveShopItemLists.get(position).name);
        /*如果当前项是被选中的项，则改变背景颜色*/
        if(isPressed[position]){
            // The background is set in both branches so a recycled row never keeps the highlight
            // of the row it showed before.
            itemsView.selectMenuText.setVisibility(View.VISIBLE);
            itemsView.normalMenuText.setVisibility(View.GONE);
            view.setBackgroundResource(R.color.white);  //设置选中后的背景

        }else{
            itemsView.selectMenuText.setVisibility(View.GONE);
            itemsView.normalMenuText.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.color.background_color);                
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

         addViewListener(view, loveShopItemLists.get(position), position);

        return view;
    }

    private void addViewListener(View view,NearlyShopEntity baseLoveItemEntity, final int position){

        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // State is updated before the listener so that it sees the new selection;
                // notifyDataSetChanged then re-runs getView on the visible rows to repaint them.
                changeState(position);
                mListener.onItemBtnClick(v, position);
                notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Clears every flag and then sets pos, keeping at most one row selected; for example, tapping
     * row 2 after row 0 leaves only isPressed[2] true.
     */
    private void changeState(int pos){
        for(int i=0;i<itemCount;i++){
            isPressed[i] = false;
        }
        isPressed[pos] = true;
    }

    private void init(){
        itemCount = loveShopItemLists.size();
        /*初始化items个数的数组*/
        isPressed = new boolean[itemCount];
        for(int i=0;i<itemCount;i++){
            isPressed[i] = false;
        }

        // An out-of-range pressedId, such as -1, leaves every row unselected.
        if(pressedId >= 0 && pressedId < itemCount){
            isPressed[pressedId] = true;    //初始化后，让初始的position变色
        }

        listInflater = LayoutInflater.from(context);
    }

}
