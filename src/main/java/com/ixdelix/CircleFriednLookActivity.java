/*
 * Lets the user choose which of four visibility options applies, held in type as 1 to 4. Options 3
 * and 4 each open a contact picker and keep the chosen user IDs and names. setupViews reads the
 * starting type and text, then setValue redraws the check marks and name labels from type and
 * content. onActivityResult turns a picked list into comma-joined IDs and names. The right-side
 * button returns type, content and, for types 3 and 4, the matching ID list as this activity's
 * result.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixdelix.entity.TeamMember;

import java.util.List;

public class CircleFriednLookActivity extends IndexActivity {
	private ImageView iv_one, iv_two, iv_three, iv_four;
	private TextView tv_name_one, tv_name_two;
	/**
	 * Display text returned to the caller; after a pick it holds the chosen names joined by
	 * commas.
	 */
	private String content = "";
	private String section_uids = "";// 展示给哪些人看的uid
	private String no_look_uids = "";// 不给哪些人查看的uid
	/**
	 * Selected option, 1 to 4; any other value leaves setValue drawing nothing.
	 */
	private int type;
	/**
	 * Request codes tell the pickers apart: ONE fills section_uids and sets type 3, TWO fills
	 * no_look_uids and sets type 4.
	 */
	private static final int REQUEST_CODE_ONE = 1;
	private static final int REQUEST_CODE_TWO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_friend_look);
	}

	@Override
	public void setupViews() {
		// With no extra, option 1 is selected.
		type = getIntent().getIntExtra("type", 1);
		content = getIntent().getStringExtra("content");

		setRightButtonTextTitle(R.drawable.black_back_icon, "确定", "谁可以见");
		// The views must be looked up first because setValue writes to them.
		initeView();
		setValue();
	}

	/**
	 * Each case marks exactly one icon as checked; a name label is shown only for option 3 or 4,
	 * under its own row.
	 */
	private void setValue() {
		switch (type) {
		case 1:
			iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
			iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
			iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
			iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));

			tv_name_one.setVisibility(View.GONE);
			tv_name_two.setVisibility(View.GONE);
			break;
		case 2:
			iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
			iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
			iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
			iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));

			tv_name_one.setVisibility(View.GONE);
			tv_name_two.setVisibility(View.GONE);

			break;
		case 3:
			iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
			iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
			iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
			iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));

			tv_name_one.setVisibility(View.VISIBLE);
			tv_name_two.setVisibility(View.GONE);

			// When content is empty the label keeps whatever text it already had.
			if (!TextUtils.isEmpty(content)) {
				tv_name_one.setText(content);
			}
			break;
		case 4:
			iv_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
			iv_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
			iv_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
			iv_four.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));

			tv_name_one.setVisibility(View.GONE);
			tv_name_two.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(content)) {
				tv_name_two.setText(content);
			}
			break;

		}
	}

	private void initeView() {
		iv_one = (ImageView) findViewById(R.id.iv_one);
		iv_two = (ImageView) findViewById(R.id.iv_two);
		iv_three = (ImageView) findViewById(R.id.iv_three);
		iv_four = (ImageView) findViewById(R.id.iv_four);

		tv_name_one = (TextView) findViewById(R.id.tv_name_one);
		tv_name_two = (TextView) findViewById(R.id.tv_name_two);

		findViewById(R.id.ll_one).setOnClickListener(this);
		findViewById(R.id.ll_two).setOnClickListener(this);
		findViewById(R.id.ll_three).setOnClickListener(this);
		findViewById(R.id.ll_four).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.rightlayout:
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.putExtra("content", content);
			// ID lists come only from picks made on this screen; the incoming intent supplies
			// none, so they are empty if no pick was made.
			if (type == 3) {
				intent.putExtra("ids", section_uids);
			} else if (type == 4) {
				intent.putExtra("ids", no_look_uids);
			}
			// The back button finishes with no result set, so the caller receives none of these
			// values.
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.leftlayout:
			finish();
			break;
		// Options 1 and 2 apply at once without a picker; content is not cleared and is still
		// returned.
		case R.id.ll_one:
			type = 1;
			setValue();
			break;
		case R.id.ll_two:
			type = 2;
			setValue();
			break;
		case R.id.ll_three:
			// Choosing 3 or 4 does not change type here; it changes only after a non-empty pick
			// comes back.
			Intent seThree = new Intent(mContext, SelectUserActivity.class);
			seThree.putExtra("type", 4);
			seThree.putExtra("title", "选择联系人");
			startActivityForResult(seThree, REQUEST_CODE_ONE);

			break;
		case R.id.ll_four:
			Intent seTwo = new Intent(mContext, SelectUserActivity.class);
			seTwo.putExtra("type", 4);
			seTwo.putExtra("title", "选择联系人");
			startActivityForResult(seTwo, REQUEST_CODE_TWO);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// items stays null unless a non-empty selectUsers string was parsed.
		List<TeamMember> items = null;
		switch (requestCode) {
		case REQUEST_CODE_ONE:
			if (data != null && Activity.RESULT_OK == resultCode) {
				// A cancelled or data-less result changes nothing; an OK result with no users
				// empties content and the ID list but keeps the old type and marks.
				content = "";
				section_uids = "";
				String js = data.getStringExtra("selectUsers");
				if (!TextUtils.isEmpty(js)) {
					items = JSONArray.parseArray(js, TeamMember.class);
				}
				if (items != null && items.size() > 0) {
					type = 3;
					for (TeamMember user : items) {
						// Example: users with uids 7 and 9 named A and B build "7,9," and "A,B,",
						// and the substrings below drop the trailing comma, giving "7,9" and
						// "A,B".
						section_uids += user.getUid() + ",";
						content += user.getName() + ",";
					}
					if (section_uids != null && section_uids.length() > 0) {
						section_uids = section_uids.substring(0, section_uids.length() - 1);
					}
					if (content != null && content.length() > 0) {
						content = content.substring(0, content.length() - 1);
					}
					setValue();
				}
			}
			break;

		// Same steps as above, but for no_look_uids, and a non-empty pick selects option 4.
		case REQUEST_CODE_TWO:
			if (data != null && Activity.RESULT_OK == resultCode) {
				content = "";
				no_look_uids = "";
				String jsTwo = data.getStringExtra("selectUsers");
				if (!TextUtils.isEmpty(jsTwo)) {
					items = JSONArray.parseArray(jsTwo, TeamMember.class);
				}
				if (items != null && items.size() > 0) {
					type = 4;
					for (TeamMember user : items) {
						no_look_uids += user.getUid() + ",";
						content += user.getName() + ",";
					}
					if (no_look_uids != null && no_look_uids.length() > 0) {
						no_look_uids = no_look_uids.substring(0, no_look_uids.length() - 1);
					}
					if (content != null && content.length() > 0) {
						content = content.substring(0, content.length() - 1);
					}
					setValue();
				}
			}
			break;

		}

	}
}
