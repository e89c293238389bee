/*
 * Shows a two-pane category picker in a window sized to part of the screen. Top-level categories
 * come from the "classficationData" extra and fill the left list through ClassficationAdapter. The
 * selected category's second-level items fill the right list through AllClassficationAdapter,
 * which can also lay out a third level as inline labels. Choosing a leaf or an "全部" entry sends
 * "typeName", plus a "category" object for picks in the right pane. When "isNearlyShop" is true
 * this goes out as a broadcast; otherwise it becomes the RESULT_OK result, and the screen then
 * finishes. Both adapters read the activity's category list, selectCategoryName and isNearlyShop,
 * and use the same ClassficationViewHolder.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.entity.NearlyShopItem;
import com.ixdelix.global.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LifeClassficationSelectActivity extends Activity {

	private LayoutInflater inflater;
	private ListView classficationListview;
	private ListView allTypeListView;
	
	private ClassficationAdapter classficationAdapter;
	private ArrayList<NearlyShopEntity> nearlyShopLit;
	private ArrayList<NearlyShopItem> childItemlist;
	/**
	 * Index into nearlyShopLit that the left list highlights. selectCategoryName holds that
	 * entry's name and becomes the prefix of every "typeName" result.
	 */
	private int selectPosition ;
	private String selectCategoryName;
	private String selectAllCatrgoryNameString;
	
	private Context mContext;
	/**
	 * Decides between sending a broadcast and setting the activity result in each selection path.
	 */
	private boolean isNearlyShop = false;//true - 附近商家列表过来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.life_classfication_select);
		mContext = this;
		getWindowManager();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The (int) cast truncates. For example, a width of 1080 gives 1080 × 0.8 = 864, and a
		// height of 1920 gives 1920 × 0.7 = 1344.
		lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.8); 
		lp.height = (int) (ScreenUtils.getScreenHeight(this) * 0.7);   
		lp.alpha = 1.0f;     
		lp.dimAmount = 0.1f; 
		getWindow().setAttributes(lp);
		inflater = LayoutInflater.from(this);
		initView();
	}
	
	private void initView(){
		classficationListview = (ListView) findViewById(R.id.classfication_Menu);

		allTypeListView = (ListView) findViewById(R.id.all_MenuItem);
		
		Bundle bundle = getIntent().getExtras();
		ArrayList<NearlyShopEntity> classficationList = (ArrayList<NearlyShopEntity>) bundle.getSerializable("classficationData");
		isNearlyShop = bundle.getBoolean("isNearlyShop");//true - 附近商家列表过来
		// A missing list becomes empty, so the size checks below never see null.
		if (classficationList != null) {
			nearlyShopLit = classficationList;
		} else {
			nearlyShopLit = new ArrayList<NearlyShopEntity>();
		}
		
		childItemlist = new ArrayList<NearlyShopItem>();
		
		// A leading "全部" entry is skipped when another exists, so the right pane opens on a real
		// category. For example, [全部, Food, Shops] starts at index 1 with "Food". A list holding
		// only [全部] starts at 0, and an empty list selects nothing.
		if(nearlyShopLit != null && nearlyShopLit.size() > 0){
			// 如果首项是 "全部"
			if(nearlyShopLit.get(0).name.equals("全部") && nearlyShopLit.size() > 1){
				selectPosition = 1;
				selectCategoryName = nearlyShopLit.get(1).name;
				refreshRightItem(1);
			}else{
				selectPosition = 0;
				selectCategoryName = nearlyShopLit.get(0).name;
				refreshRightItem(0);
			}
		}
		
		classficationAdapter = new ClassficationAdapter();
		classficationListview.setAdapter(classficationAdapter);
		classficationAdapter.setSelectedPos(selectPosition);
		
		// This adapter is the one refreshRightItem built for the initial selection above.
		allTypeListView.setAdapter(allClassficationAdapter);
		
		classficationListview.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				// The name comes from the selected-state text view, which ClassficationAdapter
				// fills with the same name as the normal one.
				TextView selectName = (TextView) view.findViewById(R.id.classfication_item_select);
				selectCategoryName = selectName.getText().toString();
				// 如果是全部项 则刷新列表后返回
				if("全部".equals(selectCategoryName)){
					selectPosition = position + 1;
					classficationAdapter.setSelectedPos(selectPosition);
					Intent intent = new Intent();
					intent.putExtra("typeName", selectCategoryName);// 设置选中服务商标
					if(isNearlyShop){
						intent.setAction("com.lovelife.intent.ACTION_REFRESH_NEARLY_SHOP_LIST_BY_CATEGORY");
						sendBroadcast(intent);
					}else{
						setResult(Activity.RESULT_OK, intent);
					}
					finish();
				}else{
					// refreshRightItem creates a new adapter instead of updating the old one, so
					// it has to be attached to the right list again.
					selectPosition = position;
					refreshRightItem(position);
					classficationAdapter.setSelectedPos(selectPosition);
					allTypeListView.setAdapter(allClassficationAdapter);
					allClassficationAdapter.notifyDataSetChanged();
				}
			}
		});
		
		allTypeListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only stores the position and redraws. Category results come from the click
				// listeners that getView attaches to rows and third-level labels.
				allClassficationAdapter.setSelectedPos(position);
				
			}
		});
		
	}

	// 刷新右侧列表
	private void refreshRightItem(int position){
		// 判断二级数据是否为空
		if(!(nearlyShopLit.get(position).mSecondMenuList==null||nearlyShopLit.get(position).mSecondMenuList.size()<=0)){
			// 加入二级目录
			ArrayList<NearlyShopItem> arrayList = nearlyShopLit.get(position).mSecondMenuList;
			// A non-empty second-level list is shown as it is.
			allClassficationAdapter = new AllClassficationAdapter(arrayList);
		}else{
			// With no second level, a single "全部" item carrying the parent's id is synthesized, so
			// the right pane always offers one row to pick.
			ArrayList<NearlyShopItem> nearlyShopItems = new ArrayList<NearlyShopItem>();
			NearlyShopItem nearlyShopItem = new NearlyShopItem(nearlyShopLit.get(position).id, "全部");
			nearlyShopItems.add(nearlyShopItem);
			allClassficationAdapter = new AllClassficationAdapter(nearlyShopItems);
		}
	}
	
	/**
	 * Replaced on every left-pane selection by refreshRightItem.
	 */
	private AllClassficationAdapter allClassficationAdapter;
	
	/**
	 * 二级分类
	 */
	private class AllClassficationAdapter extends BaseAdapter{
		
		/**
		 * A null list passed to the constructor is replaced by an empty one, so getCount never
		 * dereferences null.
		 */
		private ArrayList<NearlyShopItem> childItemlists;
		private int mSelectedPos;
		
		public AllClassficationAdapter(ArrayList<NearlyShopItem> childItemlist) {
			if (childItemlist == null) {
				childItemlists = new ArrayList<NearlyShopItem>();
			}else{
				this.childItemlists = childItemlist;
			}
		}

		@Override
		public int getCount() {
			return childItemlists.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public ArrayList<NearlyShopItem> getChildMenuData(){
			return childItemlists;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			ClassficationViewHolder holder = null;
			
			// Rows are inflated once and their holder is cached in the tag. Text color and
			// background are set only here because they are the same for every row of this pane.
			if(convertView == null){
				
				holder = new ClassficationViewHolder();
				
				convertView = inflater.inflate(R.layout.life_classfication_item, null);
				
				holder.calssficationTv = (TextView) convertView.findViewById(R.id.classfication_item);
				
				holder.classficationPresstv = (TextView) convertView.findViewById(R.id.classfication_item_select);
				
				holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.background_layout);

				holder.calssficationTv.setTextColor(getResources().getColor(R.color.light_gray));
				holder.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
				
				holder.mThirdMenuLayout = (LinearLayout) convertView.findViewById(R.id.third_menu_layout);
				
				convertView.setTag(holder);
			}else{
				holder = (ClassficationViewHolder) convertView.getTag();
			}
			
			holder.calssficationTv.setText(childItemlists.get(position).getName());// 选择列表
			holder.classficationPresstv.setText(childItemlists.get(position).getName());// 选中列表
			holder.calssficationTv.setVisibility(View.VISIBLE);// 选择列表
			holder.classficationPresstv.setVisibility(View.GONE);// 选中列表
			 
			// A recycled row can still hold labels from another item, so they are cleared before
			// rebinding.
			if(holder.mThirdMenuLayout.getChildCount() > 0){
				holder.mThirdMenuLayout.removeAllViews();
			}
			
			final List<NearlyShopItem> thirdlist = childItemlists.get(position).child;
			// A row named "全部" or with no children is a leaf. Tapping it sends only the top-level
			// name as "typeName", together with this item as "category".
			if(childItemlists.get(position).getName().equals("全部") || thirdlist == null || thirdlist.size() <= 0){
				holder.mThirdMenuLayout.setVisibility(View.GONE);
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("typeName", selectCategoryName);// 设置选中服务商标
						intent.putExtra("category", (Serializable) childItemlists.get(position));// 设置选中目录对象
						if(isNearlyShop){
							intent.setAction("com.lovelife.intent.ACTION_REFRESH_NEARLY_SHOP_LIST_BY_CATEGORY");
							sendBroadcast(intent);
						}else{
							setResult(Activity.RESULT_OK, intent);
						}
						finish();
					}
				});
			}else{
				//添加第三级目录
				convertView.setOnClickListener(null);
				// This branch is reached only with a non-empty child list, so the layout ends up
				// visible and filled with one label per child. The row listener is cleared so a
				// recycled leaf listener cannot fire.
				holder.mThirdMenuLayout.setVisibility(View.GONE);
				if(thirdlist!=null && thirdlist.size()>0){
					holder.mThirdMenuLayout.setVisibility(View.VISIBLE);
					addThirdMenu(holder.mThirdMenuLayout,thirdlist,childItemlists.get(position).getName());
				}
			}

			return convertView;
		}

		public void setSelectedPos(int selectedPos) {
			mSelectedPos = selectedPos;
			notifyDataSetChanged();
		}

		/**
		 * The first label starts green as the default highlight. Tapping a label turns it green
		 * and the others gray. It then sends "typeName" as "top/second", such as "Food/Snacks",
		 * with that child as "category", and finishes.
		 */
		private void addThirdMenu(final LinearLayout thirdMenuLayout,final List<NearlyShopItem> thirdlist,final String childSelectCategoryName){
			if(thirdlist != null && thirdlist.size() > 0){
				for(int i=0;i<thirdlist.size();i++){
					final int index = i;
					TextView textView = new TextView(mContext);
					textView.setText(thirdlist.get(i).getName());
					if(index == 0){
						textView.setTextColor(getResources().getColor(R.color.green));
					}else{
						textView.setTextColor(getResources().getColor(R.color.application_gray_black));
					}
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					//绑定点击事件
					textView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Layout children line up with thirdlist indexes because the layout
							// was emptied before labels were added in list order.
							for(int i = 0;i<thirdMenuLayout.getChildCount();i++){
								if(i == index){
									((TextView)thirdMenuLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.green));
									
									Intent intent = new Intent();
									intent.putExtra("typeName", selectCategoryName + "/" + childSelectCategoryName);// 设置选中服务商标
									intent.putExtra("category", (Serializable) thirdlist.get(i));// 设置选中目录对象
									if(isNearlyShop){
										intent.setAction("com.lovelife.intent.ACTION_REFRESH_NEARLY_SHOP_LIST_BY_CATEGORY");
										sendBroadcast(intent);
									}else{
										setResult(Activity.RESULT_OK, intent);
									}
									finish();
									
								}else{
									((TextView)thirdMenuLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.application_gray_black));
								}
							}
						}
					});
					thirdMenuLayout.addView(textView);
				}
			}
		}
	}
	
	private class ClassficationAdapter extends BaseAdapter{

		/**
		 * Position drawn in the selected style. Set through setSelectedPos, which also triggers a
		 * redraw.
		 */
		private int mSelectedPos;
		
		@Override
		public int getCount() {
			return nearlyShopLit.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassficationViewHolder holder = null;
			
			if(convertView == null){
				
				holder = new ClassficationViewHolder();
				
				convertView = inflater.inflate(R.layout.life_classfication_item, null);
				
				holder.calssficationTv = (TextView) convertView.findViewById(R.id.classfication_item);
				
				holder.classficationPresstv = (TextView) convertView.findViewById(R.id.classfication_item_select);
				
				holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.background_layout);
				holder.calssficationTv.setTextColor(getResources().getColor(R.color.app_community_text_gray_color));
				convertView.setTag(holder);
			}else{
				holder = (ClassficationViewHolder) convertView.getTag();
			}
			
			holder.calssficationTv.setText(nearlyShopLit.get(position).name);
			holder.classficationPresstv.setText(nearlyShopLit.get(position).name);
   
			// The selected row shows the alternate text view on white. Other rows show the normal
			// text view on background_color.
			if(mSelectedPos == position){
				holder.calssficationTv.setVisibility(View.GONE);
				holder.classficationPresstv.setVisibility(View.VISIBLE);
				holder.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
			}else{
				holder.calssficationTv.setVisibility(View.VISIBLE);
				holder.classficationPresstv.setVisibility(View.GONE);
				holder.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.background_color));
			}
			return convertView;
		}
		
		public void setSelectedPos(int selectedPos) {
			mSelectedPos = selectedPos;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 分类列表项的ViewHolder
	 */
	class ClassficationViewHolder {
		private TextView calssficationTv;
		private TextView classficationPresstv;
		private LinearLayout backgroundLayout;
		/**
		 * Only AllClassficationAdapter fills this field; rows from ClassficationAdapter leave it
		 * null.
		 */
		private LinearLayout mThirdMenuLayout;
		
	}
}
