/*
 * Adapts a shopping cart for an expandable list, with each group a named entry and its goods taken
 * from a map keyed by that group's name. Group and child rows reuse inflated views through holder
 * objects kept in shared fields, which are overwritten on every bind. Checkbox taps,
 * quantity-picker taps, quantity-field taps and image taps are forwarded to listeners that callers
 * register through the setters. Those listeners are invoked without a null check, so each must be
 * set before rows can be tapped. The quantity picker bound for each goods id is recorded in
 * editorValue, so setmData can push a new quantity into the row on screen.
 */
package com.ixdelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.ShopCarChildEntity;
import com.ixdelix.entity.ShopCarListEntity;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.NumChangeListener;
import com.ixdelix.listener.OnCheckedChanedListener;
import com.ixdelix.listener.ShopCarGoodsClickLisener;
import com.ixdelix.widget.NumPickerText;
import com.cynora.framework.XZImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseShopCarAdapter extends BaseExpandableListAdapter{
    /**
     * Child goods lists keyed by group name, so two groups with the same name share one list.
     */
    private Map<String,List<ShopCarChildEntity>> childGoodsMap;
    private Context context;
    private List<ShopCarListEntity> shopCarGroupNamelist=new ArrayList<>();
    /**
     * Scratch holders reused by every getGroupView and getChildView call; they hold only the row
     * currently being bound.
     */
    private ViewHolderGroup viewHolderGroup=null;
    private ViewHolderChilds viewHolderChilds=null;
    private OnCheckedChanedListener onCheckedChanedListener;
    private GoodNumChangedListener goodsNumChangedListener;
    private NumChangeListener numChangeListener;
    private XZImageLoader xzImageLoader;
    @SuppressLint("UseSparseArrays")
    public Map<String,NumPickerText> editorValue=new HashMap<>();
    private ShopCarGoodsClickLisener ShopCarGoodsClickLisener;

    /**
     * Parses num as a decimal integer, so non-numeric text throws NumberFormatException, and the
     * key must already have been bound by getChildView for the lookup to find a picker.
     */
    public void setmData(String key, String num) {
        editorValue.get(key).setNum(Integer.parseInt(num));
    }

    public PurchaseShopCarAdapter(Context context, List<ShopCarListEntity> shopCarGroupNamelist, Map<String,List<ShopCarChildEntity>> childGoodsMap) {
        this.context=context;
        // A null argument becomes an empty collection so the count methods can run before data
        // arrives; the setters below store their argument as given.
        this.shopCarGroupNamelist=shopCarGroupNamelist==null ? new ArrayList<ShopCarListEntity>() : shopCarGroupNamelist;
        this.childGoodsMap=childGoodsMap==null ? new HashMap<String,List<ShopCarChildEntity>>() : childGoodsMap;
        xzImageLoader = new XZImageLoader(context, 0);
    }
    public List<ShopCarListEntity> getShopCarGroupNamelist() {
        return shopCarGroupNamelist;
    }

    public void setShopCarGroupNamelist(List<ShopCarListEntity> shopCarGroupNamelist) {
        this.shopCarGroupNamelist=shopCarGroupNamelist;
    }

    public Map<String,List<ShopCarChildEntity>> getChildGoodsMap() {
        return childGoodsMap;
    }

    public void setChildGoodsMap(Map<String,List<ShopCarChildEntity>> childGoodsMap) {
        this.childGoodsMap=childGoodsMap;
    }

    public void setGoodsNumChangedListener(GoodNumChangedListener goodsNumChangedListener) {
        this.goodsNumChangedListener=goodsNumChangedListener;
    }

    public void setNumChangeListener(NumChangeListener numChangeListener) {
        this.numChangeListener=numChangeListener;
    }

    public void setOnCheckedChanedListener(OnCheckedChanedListener onCheckedChanedListener) {
        this.onCheckedChanedListener=onCheckedChanedListener;
    }

    public void setOnGoodsImageClickListener(ShopCarGoodsClickLisener lisener) {
        this.ShopCarGoodsClickLisener = lisener;

    }


    @Override
    public int getGroupCount() {
        if(shopCarGroupNamelist.size() > 0) {
            return this.shopCarGroupNamelist.size();
        }else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int i) {
        // Finds the group's children by its name, so every group name must have a list in
        // childGoodsMap.
        if (childGoodsMap.get(shopCarGroupNamelist.get(i).name).size() > 0) {
            return childGoodsMap.get(shopCarGroupNamelist.get(i).name).size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int i) {
        return shopCarGroupNamelist.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return childGoodsMap.get(shopCarGroupNamelist.get(i).name).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions and hasStableIds is false, so ids change whenever the data is
        // reordered.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        final ShopCarListEntity entity =shopCarGroupNamelist.get(groupPosition);
        if(view==null){
            view=View.inflate(context,R.layout.purchase_shop_car_group_item,null);
            viewHolderGroup=new ViewHolderGroup();
            viewHolderGroup.groupCheckBox=(CheckBox)view.findViewById(R.id.group_checkbox);
            viewHolderGroup.groupName=(TextView)view.findViewById(R.id.group_name);
            // Registered once per inflated view, this listener writes into whatever entity the
            // checkbox is tagged with, keeping the model in step when the box is toggled.
            viewHolderGroup.groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ((ShopCarListEntity)compoundButton.getTag()).setGroupChecked(b);
                }
            });
            view.setTag(viewHolderGroup);
            viewHolderGroup.groupCheckBox.setTag(entity);
        }else {
            viewHolderGroup=(ViewHolderGroup)view.getTag();
            // The tag is moved to the current entity before setChecked below, because setChecked
            // fires the listener and would otherwise write this group's state into the previously
            // bound entity.
            viewHolderGroup.groupCheckBox.setTag(entity);
        }
        viewHolderGroup.groupName.setText(entity.name);
        viewHolderGroup.groupCheckBox.setChecked(entity.isGroupChecked());
        // A click listener fires only on a user tap, unlike the change listener, so only real taps
        // reach onGroupCheckBoxChecked; it is replaced on each bind so it reports the current
        // groupPosition.
        viewHolderGroup.groupCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked=((CompoundButton)view).isChecked();
                onCheckedChanedListener.onGroupCheckBoxChecked(view,isChecked,groupPosition);
            }
        });
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        // Like getChildrenCount, this looks the children up through the group's name.
        final ShopCarChildEntity goodsChildsItem=childGoodsMap.get(shopCarGroupNamelist.get(groupPosition).name).get(childPosition);
        if(view==null){
            viewHolderChilds=new ViewHolderChilds();
            view= View.inflate(context,R.layout.purchase_shop_car_childs_item,null);
            viewHolderChilds.goodsImage=(ImageView)view.findViewById(R.id.shop_car_goodsImage);
            viewHolderChilds.goodsName=(TextView)view.findViewById(R.id.goods_name);
            viewHolderChilds.goosdPrice=(TextView)view.findViewById(R.id.goods_price);
            viewHolderChilds.decreaseBtn=(Button)view.findViewById(R.id.decreass_btn);
            viewHolderChilds.increaseBtn=(Button)view.findViewById(R.id.increass_btn);
            viewHolderChilds.goodsNumEdt=(EditText)view.findViewById(R.id.goods_numEdt);
            viewHolderChilds.goodsStands=(TextView)view.findViewById(R.id.goods_stands);
            viewHolderChilds.childsGoodsCheckBox=(CheckBox)view.findViewById(R.id.childs_goods_checkbox);
            viewHolderChilds.childsLayout=(LinearLayout)view.findViewById(R.id.childs_layout);
            viewHolderChilds.numPickerText = (NumPickerText) view.findViewById(R.id.num_pickerLayout);
            viewHolderChilds.goodsTotalCountTv = (TextView) view.findViewById(R.id.goods_total_count);
            viewHolderChilds.promotionMark = (TextView) view.findViewById(R.id.promotion_mark);
        //不可编辑
            viewHolderChilds.goodsNumEdt.setFocusable(false);
            // The quantity field takes no focus or keyboard, so edits go through its click
            // listener below instead of typing.
            viewHolderChilds.goodsNumEdt.setFocusableInTouchMode(false);
            viewHolderChilds.childsGoodsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ((ShopCarChildEntity)compoundButton.getTag()).setChildChecked(b);
                }
            });
            view.setTag(viewHolderChilds);
            viewHolderChilds.childsGoodsCheckBox.setTag(goodsChildsItem);
        }else {
            viewHolderChilds=(ViewHolderChilds)view.getTag();
            // Retagging comes before initChildsData calls setChecked, for the same reason as in
            // getGroupView.
            viewHolderChilds.childsGoodsCheckBox.setTag(goodsChildsItem);
        }
        // Re-registers the picker under this item's id on every bind, so a recycled view becomes
        // the picker for the newly shown item.
        editorValue.put(goodsChildsItem.goods_id,viewHolderChilds.numPickerText);
        initChildsData(viewHolderChilds,view,groupPosition,childPosition,goodsChildsItem);
        viewHolderChilds.goodsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goods_id = goodsChildsItem.goods_id;
                ShopCarGoodsClickLisener.onItemBtnClick(goods_id);
            }
        });

        viewHolderChilds.goodsNumEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the quantity from the registered picker rather than the entity, then
                // reports it with the stock and position; the last argument passed is always true.
                String numText = String.valueOf(editorValue.get(goodsChildsItem.goods_id).getNum());
                goodsNumChangedListener.onGroupChildNumChanged(v,numText,goodsChildsItem.stock,groupPosition,childPosition,true);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are not selectable as list items; all interaction goes through the widgets
        // inside them.
        return false;
    }

    /**
     * Fills a child row from its entity and attaches the picker and checkbox click handlers,
     * capturing the row's positions.
     */
    private void initChildsData(final ViewHolderChilds childs, final View convertView, final int groupPosition, final int childPosition, ShopCarChildEntity entity){
        if (!TextUtils.isEmpty(entity.logo)) {
            xzImageLoader.loadImage(context, childs.goodsImage, entity.logo);
        } else {
            // Clearing the drawable stops a recycled row from showing the previous item's image
            // when this item has no logo.
            childs.goodsImage.setImageDrawable(null);
        }
        childs.goodsName.setText(entity.name.trim());
        childs.goosdPrice.setText("￥" + entity.saleprice);
        // buycount and stock are numeric strings; for example buycount "3" and stock "20" give a
        // picker at 3 capped at 20 and the label 库20件, while non-numeric text throws
        // NumberFormatException.
        childs.numPickerText.setNum(Integer.valueOf(entity.buycount));
        childs.numPickerText.setMaxnum(Integer.valueOf(entity.stock));
        childs.goodsStands.setText(entity.unit);
        childs.goodsNumEdt.setText(entity.buycount);
        childs.goodsTotalCountTv.setText("库" + entity.stock + "件");
        // Any positive promid shows the promotion mark; zero or negative hides it.
        if (entity.promid > 0) {
            childs.promotionMark.setVisibility(View.VISIBLE);
        } else {
            childs.promotionMark.setVisibility(View.GONE);
        }
        childs.numPickerText.setClickListen(new NumPickerText.OnClickListen() {
            @Override
            public void onClick(View view, String num, String stock) {
                // Forwards the picker's string quantity as an integer together with the row view
                // and positions.
                numChangeListener.onNumChange(convertView,view,groupPosition,childPosition,Integer.valueOf(num),stock);
            }
        });
        childs.childsGoodsCheckBox.setChecked(entity.isChildChecked());
        // As with groups, only user taps report to onCheckBoxChecked, while the tag-based change
        // listener updates the entity.
        childs.childsGoodsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked=((CompoundButton)view).isChecked();
                onCheckedChanedListener.onCheckBoxChecked(view,isChecked, groupPosition, childPosition);
            }
        });
    }

    /**
     * Holds the widgets of one group row so findViewById runs once per inflated view.
     */
    class ViewHolderGroup{
           private CheckBox groupCheckBox;
           private TextView groupName;
    }

    /**
     * Holds the widgets of one child row; it is stored as the row view's tag.
     */
    class ViewHolderChilds{
        private CheckBox childsGoodsCheckBox;
        private ImageView goodsImage;
        private TextView goodsName;
        private TextView goosdPrice;
        private Button increaseBtn;
        private Button decreaseBtn;
        private EditText goodsNumEdt;
        private TextView goodsStands;
        private TextView goodsTotalCountTv;//总库存
        private NumPickerText numPickerText;
        private LinearLayout childsLayout;
        private TextView promotionMark;//促
    }
}
