/*
 * Shows a two-list picker in an untitled window with the fullscreen flag, resized to 80% of the
 * screen width and 70% of its height. The left list holds six fixed category labels. Tapping one
 * clears the right-hand list, refills it with the six fixed labels for that position, and notifies
 * the right adapter so it redraws. Tapping any right-hand item closes the activity without setting
 * a result. Both adapters read the activity's lists directly, so each change to a list has to be
 * followed by notifyDataSetChanged on the matching adapter.
 */
package com.ixdelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelix.global.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class LifeClassficationSelectActivity extends Activity {

	private ListView classficationListview;
	private ListView allTypeListView;
	private LayoutInflater inflater;
	private ClassficationAdapter classficationAdapter;
	private AllClassficationAdapter allClassficationAdapter;
	private List<String> classficationList;
	private List<String> allTypeList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws if a feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.life_classfication_select);
		
		/*获得窗体的属性*/
		getWindowManager();
		WindowManager.LayoutParams p = getWindow().getAttributes(); 
		// On a 1080 x 1920 screen this gives 864 x 1344; the int casts drop any fraction.
		p.width = (int) (ScreenUtils.getScreenWidth(this)*0.8); 	
		p.height = (int) (ScreenUtils.getScreenHeight(this)*0.7); 	
		p.alpha = 1.0f; 	//透明度
		// alpha 1.0 keeps the window fully opaque, and dimAmount 0.1 is a light dim on the 0 to 1
		// scale.
		p.dimAmount = 0.1f;
		getWindow().setAttributes(p);
		// The inflater is created before initView because both adapters' getView use it as soon as
		// the lists are attached.
		inflater = LayoutInflater.from(this);
		initView();
	}
	
	private void initView(){
		classficationListview = (ListView) findViewById(R.id.classfication_Menu);
		allTypeListView      = (ListView) findViewById(R.id.all_MenuItem);
		
		classficationList = new ArrayList<String>();
		allTypeList       = new ArrayList<String>();
		
		classficationList.add("餐饮美食");
		classficationList.add("生活服务");
		classficationList.add("休闲娱乐");
		classficationList.add("餐饮美食");
		classficationList.add("生活服务");
		classficationList.add("休闲娱乐");
		
		// The initial right list matches what tapping position 0 produces, so the first view looks
		// the same as selecting the first category.
		allTypeList.add("餐饮美食");
		allTypeList.add("生活服务");
		allTypeList.add("休闲娱乐");
		allTypeList.add("餐饮美食");
		allTypeList.add("生活服务");
		allTypeList.add("休闲娱乐");
		
		classficationAdapter = new ClassficationAdapter();
		classficationListview.setAdapter(classficationAdapter);
		
		allClassficationAdapter = new AllClassficationAdapter();
		allTypeListView.setAdapter(allClassficationAdapter);
		
		classficationListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clearing first makes the right list hold only the six labels for the tapped
				// position; a position above 5 would leave it empty.
				allTypeList.clear();
				
				switch (position) {
				case 0:
					allTypeList.add("餐饮美食");
					allTypeList.add("生活服务");
					allTypeList.add("休闲娱乐");
					allTypeList.add("餐饮美食");
					allTypeList.add("生活服务");
					allTypeList.add("休闲娱乐");
					break;
				case 1:
					allTypeList.add("家庭保洁");
					allTypeList.add("厨房清洁");
					allTypeList.add("上门洗衣");
					allTypeList.add("上门医生");
					allTypeList.add("私人美容");
					allTypeList.add("休上门美甲");
					break;
				case 2:
					allTypeList.add("音乐快餐");
					allTypeList.add("畅游酷玩");
					allTypeList.add("美丽心情");
					allTypeList.add("吸纳下手");
					allTypeList.add("啊宽度较");
					allTypeList.add("多大点事");
					break;
				case 3:
					allTypeList.add("风生水起");
					allTypeList.add("充不满是");
					allTypeList.add("你啊马上");
					allTypeList.add("我们的是");
					allTypeList.add("你就哦金");
					allTypeList.add("附近键盘");
					break;
				case 4:
					allTypeList.add("卡佛看哦");
					allTypeList.add("生活服务");
					allTypeList.add("佛驮傲啊");
					allTypeList.add("餐饮美食");
					allTypeList.add("生活服务");
					allTypeList.add("发哦卡啊");
					break;
				case 5:
					allTypeList.add("发名片哦");
					allTypeList.add("据佛经哦");
					allTypeList.add("发哦屁哦");
					allTypeList.add("就哦阿的");
					allTypeList.add("哦啊急哦");
					allTypeList.add("我好怕怕");
					break;
				default:
					break;
				}
				
				// The adapter's count is read from allTypeList, so the ListView only sees the new
				// labels after this notification.
				allClassficationAdapter.notifyDataSetChanged();
			}
		});
		
		allTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped position is ignored; any item simply closes the picker.
				finish();
			}
		});
		
	}
	
	/**
	 * Caches the row's TextView in the view's tag, so recycled rows skip findViewById. Both
	 * adapters use it because they inflate the same row layout.
	 */
	class ClassficationViewHolder{
		private TextView calssficationTv; //列表上的类型
	}
	
	private class ClassficationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return classficationList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index, not the label; a caller that needs the text has to index
			// classficationList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassficationViewHolder holder = null;
			// A null convertView means no row is available for recycling, so a new one is inflated
			// and tagged; otherwise the cached holder is reused.
			if(convertView == null){
				holder = new ClassficationViewHolder();
				convertView = inflater.inflate(R.layout.life_classfication_item, null);
				holder.calssficationTv = (TextView) convertView.findViewById(R.id.classfication_item);
				convertView.setTag(holder);
			}else{
				holder = (ClassficationViewHolder) convertView.getTag();
			}
			
			holder.calssficationTv.setText(classficationList.get(position));
			
			return convertView;
		}
	}

	/**
	 * Same as ClassficationAdapter, but backed by allTypeList, which the left list's click handler
	 * refills in place.
	 */
	private class AllClassficationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allTypeList.size();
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
				convertView.setTag(holder);
			}else{
				holder = (ClassficationViewHolder) convertView.getTag();
			}
			
			holder.calssficationTv.setText(allTypeList.get(position));
			
			return convertView;
		}
	}
}
