/*
 * Backs an expandable shopping-cart list. Each group is a ShopCarListEntity, and its name is the
 * key into childGoodsMap for that group's goods rows. Group and child views are inflated once and
 * then reused through view holders. The entity being shown is stored as a view tag, so handlers
 * that read the tag act on the item bound at click time. Checkbox toggles, picker clicks,
 * quantity-field taps and image taps are passed to listeners that the caller must set before those
 * views are clicked. editorValue tracks each bound row's quantity picker by goods_id so that
 * setmData can push a new count into a row on screen.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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

/**
 * @ClassName: MyCarShopAdapter
 * @Description:购物车
 */
public class MyCarShopAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Group rows in display order; each entry's name selects its children in childGoodsMap.
     */
    private List<ShopCarListEntity> shopCarGroupNamelist = new ArrayList<ShopCarListEntity>();
    /**
     * Goods per group, keyed by the group's name; a group whose name has no entry or an empty list
     * shows no children.
     */
    private Map<String, List<ShopCarChildEntity>> childGoodsMap;

    /**
     * Holds the holder of the most recently bound group view; it is reassigned on every
     * getGroupView call.
     */
    private ViewHolderGroup viewHolderGroup = null;
    private ViewHolderChilds viewHolderChilds = null;
    private NumChangeListener numChangeListener;
    private GoodNumChangedListener goodsNumChangedListener;
    private OnCheckedChanedListener onCheckedChanedListener;
    private ShopCarGoodsClickLisener ShopCarGoodsClickLisener;
    private XZImageLoader xzImageLoader;

    /**
     * Maps goods_id to the quantity picker of the row currently showing that item; rows are added
     * and moved in getChildView as views are recycled.
     */
    public Map<String, NumPickerText> editorValue = new HashMap<>();


    /**
     * Null arguments are replaced by empty collections so the count methods work from the start;
     * non-null ones are kept by reference, so later edits by the caller appear after the adapter
     * is notified.
     */
    public MyCarShopAdapter(Context context, List<ShopCarListEntity> shopCarGroupNamelist, Map<String, List<ShopCarChildEntity>> childGoodsMap) {
        this.context = context;

        if (shopCarGroupNamelist == null) {
            this.shopCarGroupNamelist = new ArrayList<ShopCarListEntity>();
        } else {
            this.shopCarGroupNamelist = shopCarGroupNamelist;
        }

        if (childGoodsMap == null) {
            this.childGoodsMap = new HashMap<String, List<ShopCarChildEntity>>();
        } else {
            this.childGoodsMap = childGoodsMap;
        }
        // One image loader is shared by all child rows for their logos.
        xzImageLoader = new XZImageLoader(context, 0);
    }

    /**
     * A key whose row is not currently bound has no entry in editorValue and is skipped.
     * picannum must parse as an int, or parseInt throws NumberFormatException.
     */
    public void setmData(String key, String picannum) {
        NumPickerText picker = editorValue.get(key);
        if (picker != null) {
            picker.setNum(Integer.parseInt(picannum));
        }
    }

    public List<ShopCarListEntity> getShopCarGroupNamelist() {
        return shopCarGroupNamelist;
    }

    public void setShopCarGroupNamelist(List<ShopCarListEntity> shopCarGroupNamelist) {
        // Replaces the list reference only; the adapter must still be notified to redraw.
        this.shopCarGroupNamelist = shopCarGroupNamelist;
    }

    public Map<String, List<ShopCarChildEntity>> getChildGoodsMap() {
        return childGoodsMap;
    }

    public void setChildGoodsMap(Map<String, List<ShopCarChildEntity>> childGoodsMap) {
        this.childGoodsMap = childGoodsMap;
    }

    public void setNumChangeListener(NumChangeListener numChangeListener) {
        this.numChangeListener = numChangeListener;
    }

    public void setGoodsNumChangedListener(GoodNumChangedListener goodsNumChangedListener) {
        this.goodsNumChangedListener = goodsNumChangedListener;
    }

    public void setOnCheckedChanedListener(OnCheckedChanedListener onCheckedChanedListener) {
        this.onCheckedChanedListener = onCheckedChanedListener;
    }

    public void setOnGoodsImageClickListener(ShopCarGoodsClickLisener lisener) {
        this.ShopCarGoodsClickLisener = lisener;
    }

    @Override
    public int getGroupCount() {
        // Returns the list size, which is 0 for an empty list.
        return (shopCarGroupNamelist.size() > 0) ? shopCarGroupNamelist.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are found through the group's name, so two groups with the same name share one
        // child list.
        List<ShopCarChildEntity> list = childGoodsMap.get(shopCarGroupNamelist.get(groupPosition).name);
        return (list != null && list.size() > 0) ? childGoodsMap.get(shopCarGroupNamelist.get(groupPosition).name).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return shopCarGroupNamelist.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Expects the group's name to map to a list holding childPosition.
        return childGoodsMap.get(shopCarGroupNamelist.get(groupPosition).name).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ShopCarListEntity entity = shopCarGroupNamelist.get(groupPosition);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.shop_car_group_item, null);
            viewHolderGroup = new ViewHolderGroup();
            viewHolderGroup.groupCheckBox = (CheckBox) convertView.findViewById(R.id.group_checkbox);
            viewHolderGroup.groupName = (TextView) convertView.findViewById(R.id.group_name);
            viewHolderGroup.mGoodsTitleLayout = (LinearLayout) convertView.findViewById(R.id.goods_title_layout);
            convertView.setTag(viewHolderGroup);
            // The entity is stored on the title layout so the click handler reads the group bound
            // to the view at click time, not the one bound when the view was created.
            viewHolderGroup.mGoodsTitleLayout.setTag(entity);
        } else {
            viewHolderGroup = (ViewHolderGroup) convertView.getTag();
            viewHolderGroup.mGoodsTitleLayout.setTag(entity);
        }


        viewHolderGroup.groupName.setText(entity.name);
        // The checkbox only shows state; clicks go to the title layout below.
        viewHolderGroup.groupCheckBox.setChecked(entity.isGroupChecked());
        viewHolderGroup.mGoodsTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isCheck = true;
                ShopCarListEntity entity = (ShopCarListEntity) v.getTag();
                // Toggles based on the isCheck field, writes the opposite value through
                // setGroupChecked, then reports the new state. For example, isCheck true gives
                // setGroupChecked(false) and the listener receives false.
                if (entity.isCheck) {
                    entity.setGroupChecked(false);
                    isCheck = false;
                } else {
                    entity.setGroupChecked(true);
                }
                onCheckedChanedListener.onGroupCheckBoxChecked(v, isCheck, groupPosition);
            }
        });
        return convertView;
    }

    //childs
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ShopCarChildEntity goodsChildsItem = childGoodsMap.get(shopCarGroupNamelist.get(groupPosition).name).get(childPosition);
        if (convertView == null) {
            viewHolderChilds = new ViewHolderChilds();
            convertView = View.inflate(context, R.layout.shop_car_childs_item, null);
            viewHolderChilds.goodsImage = (ImageView) convertView.findViewById(R.id.shop_car_goodsImage);
            viewHolderChilds.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
            viewHolderChilds.goosdPrice = (TextView) convertView.findViewById(R.id.goods_price);
            viewHolderChilds.goosdGPrice = (TextView) convertView.findViewById(R.id.goods_G_price);
            viewHolderChilds.goodsNumEdt = (EditText) convertView.findViewById(R.id.goods_numEdt);
            viewHolderChilds.goodsStands = (TextView) convertView.findViewById(R.id.goods_stands);

            viewHolderChilds.childsGoodsCheckBox = (CheckBox) convertView.findViewById(R.id.childs_goods_checkbox);
            // The per-goods checkbox is hidden, so selection is driven by the group title.
            viewHolderChilds.childsGoodsCheckBox.setVisibility(View.GONE);
            viewHolderChilds.numPickerText = (NumPickerText) convertView.findViewById(R.id.num_pickerLayout);
            // The quantity field cannot take focus, so a tap fires its click listener instead of
            // opening the keyboard.
            viewHolderChilds.goodsNumEdt.setFocusable(false);
            viewHolderChilds.goodsNumEdt.setFocusableInTouchMode(false);

            //商品复选框监听事件
            viewHolderChilds.childsGoodsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the entity from the tag that was reassigned at bind time, so the
                    // toggled state goes to the item currently shown.
                    ShopCarChildEntity entity = (ShopCarChildEntity) viewHolderChilds.childsGoodsCheckBox.getTag();
                    entity.setChildChecked(viewHolderChilds.childsGoodsCheckBox.isChecked());
                }
            });
            convertView.setTag(viewHolderChilds);
            viewHolderChilds.childsGoodsCheckBox.setTag(goodsChildsItem);
        } else {
            viewHolderChilds = (ViewHolderChilds) convertView.getTag();
            viewHolderChilds.childsGoodsCheckBox.setTag(goodsChildsItem);
        }
        // Removes the mapping that pointed at this recycled picker under its previous goods_id, so
        // setmData cannot update a row that now shows another item.
        editorValue.values().remove(viewHolderChilds.numPickerText);
        editorValue.put(goodsChildsItem.goods_id, viewHolderChilds.numPickerText);
        // Fills the row and installs the picker and checkbox handlers; this runs on every bind,
        // new or recycled.
        initChildsData(viewHolderChilds, convertView, groupPosition, childPosition, goodsChildsItem);


        //点击商品图片事件
        viewHolderChilds.goodsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goods_id = goodsChildsItem.goods_id;
                // Reports only the goods_id; the image listener must already be set.
                ShopCarGoodsClickLisener.onItemBtnClick(goods_id);
            }
        });


        viewHolderChilds.goodsNumEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the count from the picker stored for this goods_id rather than from the
                // text field, then passes it with the stock limit and both positions.
                String num = String.valueOf(editorValue.get(goodsChildsItem.goods_id).getNum());
                goodsNumChangedListener.onGroupChildNumChanged(v, num, goodsChildsItem.stock, groupPosition, childPosition, true);
            }
        });
        return convertView;
    }

    class ViewHolderGroup {
        private CheckBox groupCheckBox;
        private TextView groupName;
        private LinearLayout mGoodsTitleLayout;
    }

    class ViewHolderChilds {
        private CheckBox childsGoodsCheckBox;
        private TextView goodsName;
        private TextView goosdPrice;
        private TextView goosdGPrice;
        private TextView goodsStands;
        private EditText goodsNumEdt;
        private ImageView goodsImage;
        private NumPickerText numPickerText;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; interaction goes through their inner views.
        return false;
    }

    private void initChildsData(final ViewHolderChilds childs, final View convertView, final int groupPosition,
                                final int childPosition, ShopCarChildEntity entity) {
        // The image is requested only when a logo URL is present.
        if (!TextUtils.isEmpty(entity.logo)) {
            xzImageLoader.loadImage(context, childs.goodsImage, entity.logo);
        }
        childs.goodsName.setText(entity.name);
        // Price shows as a currency sign followed by saleprice, for example "￥12.5".
        childs.goosdPrice.setText("￥" + entity.saleprice);
        childs.goosdGPrice.setText(" +" + entity.gold + "熊猫币");
        // The picker gets the cart count and is capped at the item's stock.
        childs.numPickerText.setNum(Integer.valueOf(entity.buycount));
        childs.numPickerText.setMaxnum(entity.stock);
        childs.goodsStands.setText(entity.goods_attr);
        childs.goodsNumEdt.setText(entity.buycount);
        childs.numPickerText.setClickListen(new NumPickerText.OnClickListen() {
            @Override
            public void onClick(View view, String s, String index) {
                // The picker reports its value as a string; it is parsed to an Integer before it
                // reaches numChangeListener with the row and both positions.
                numChangeListener.onNumChange(convertView, view, groupPosition, childPosition,
                        Integer.valueOf(s), index);
            }
        });

        // The state is set before the click listener is attached; an OnClickListener fires only on
        // user taps, so this call does not send onCheckBoxChecked.
        childs.childsGoodsCheckBox.setChecked(entity.isChildChecked());
        childs.childsGoodsCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean checked = ((CompoundButton) view).isChecked();
                onCheckedChanedListener.onCheckBoxChecked(view, checked, groupPosition, childPosition);
            }
        });
    }

}
