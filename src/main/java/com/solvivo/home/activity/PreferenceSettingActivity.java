/*
 * Shows three fixed preference categories, each with a grid of options, and stores the user's
 * chosen option ids through PreferenceDao under the current user's id. On open, options whose id
 * appears in the stored string are marked selected. Each tap flips an option's flag and
 * immediately rewrites the stored string, adding or removing that id. Leaving through the header's
 * left button or the back key returns the stored string as the "selectId" extra with RESULT_OK.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.db.PreferenceDao;
import com.solvivo.jc.entity.PreferenceContent;
import com.solvivo.jc.entity.PreferenceType;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.PreferenceHelper;
import com.solvivo.home.utils.ToastUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 偏好设置
 */
public class PreferenceSettingActivity extends BaseActivity {

	@ViewInject(id = R.id.lv_preference_setting)
	private ListView preferenceListView;
	@ViewInject(id = R.id.rl_order_no_data)
	private RelativeLayout emptyLayout;
	@ViewInject(id = R.id.iv_order_error)
	private ImageView errorImage;
	@ViewInject(id = R.id.pb_loadding)
	private ProgressBar loadingBar;
	private TypeListAdapter typeAdapter;
	private InputStream dataStream;
	private PreferenceDao preferenceDao;

	private List<PreferenceType> preferenceTypes = new ArrayList<PreferenceType>();
	/**
	 * Each stored id is followed by this separator, as in "5,86,".
	 */
	private String separator = ",";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.preference_setting);
		loadPreferences();
	}

	private void loadPreferences() {
		preferenceDao = new PreferenceDao(context);
		setTitle("偏好设置");
		setLeft1("返回");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			list.add(i + "");
		}
		TextView tv_head = new TextView(context);
		tv_head.setBackgroundColor(Color.parseColor("#eeeeee"));
		tv_head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv_head.setTextColor(Color.parseColor("#666666"));
		tv_head.setText("请根据偏好选择分类,冲击相关的榜单");
		tv_head.setGravity(Gravity.CENTER_VERTICAL);
		tv_head.setPadding(ToastUtils.dip2px(context, 10), ToastUtils.dip2px(context, 6), ToastUtils.dip2px(context, 10), ToastUtils.dip2px(context, 6));
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter has been set.
		preferenceListView.addHeaderView(tv_head);
		// 组织数据
		buildPreferenceData();
		typeAdapter = new TypeListAdapter(context, preferenceTypes);

		 preferenceListView.setAdapter(typeAdapter);

	}

	private void buildPreferenceData() {

		// In each option, the third constructor argument repeats its category's first argument;
		// here "1" links the four house options to this type.
		PreferenceType hourseTrade = new PreferenceType("1", "房产交易", "0");
		List<PreferenceContent> hourseTradeList = new ArrayList<PreferenceContent>();
		PreferenceContent house0 = new PreferenceContent("5", "房产知识", "1", false);
		PreferenceContent house1 = new PreferenceContent("6", "房屋买卖", "1", false);
		PreferenceContent house2 = new PreferenceContent("11", "房产类型", "1", false);
		PreferenceContent house3 = new PreferenceContent("10", "房屋租赁", "1", false);
		hourseTradeList.add(house0);
		hourseTradeList.add(house1);
		hourseTradeList.add(house2);
		hourseTradeList.add(house3);
		hourseTrade.list = hourseTradeList;

		PreferenceHelper helper = new PreferenceHelper(context);

		PreferenceType jiajuDecoration = new PreferenceType("2", "家居装修", "0");
		List<PreferenceContent> jiajuList = new ArrayList<PreferenceContent>();
		PreferenceContent jiaju0 = new PreferenceContent("74", "家居风格", "2", false);
		PreferenceContent jiaju1 = new PreferenceContent("66", "家装产品", "2", false);
		PreferenceContent jiaju2 = new PreferenceContent("57", "装修知识", "2", false);
		jiajuList.add(jiaju0);
		jiajuList.add(jiaju1);
		jiajuList.add(jiaju2);
		jiajuDecoration.list = jiajuList;

		PreferenceType owerLife = new PreferenceType("3", "业主生活", "0");
		List<PreferenceContent> lifeList = new ArrayList<PreferenceContent>();
		PreferenceContent life0 = new PreferenceContent("86", "美食", "3", false);
		PreferenceContent life1 = new PreferenceContent("87", "母婴", "3", false);
		PreferenceContent life2 = new PreferenceContent("88", "宠物", "3", false);
		PreferenceContent life3 = new PreferenceContent("89", "游戏", "3", false);
		lifeList.add(life0);
		lifeList.add(life1);
		lifeList.add(life2);
		lifeList.add(life3);
		owerLife.list = lifeList;

		// The order of these adds sets the display order: home decoration first, then house trade,
		// then owner life.
		preferenceTypes.add(jiajuDecoration);
		preferenceTypes.add(hourseTrade);
		preferenceTypes.add(owerLife);
		// 回显选中的
		String selectIds = preferenceDao.getSelectIds(mApp.getUserInfo().soufunid);

		LogUtils.info("tag", "返回的选中的id" + selectIds);
		for (int i = 0; i < preferenceTypes.size(); i++) {
			PreferenceType preferenceType = preferenceTypes.get(i);
			for (int j = 0; j < preferenceType.list.size(); j++) {
				PreferenceContent preferenceContent = preferenceType.list
						.get(j);
				// String.split drops trailing empty strings, so a stored "5,86," gives ["5","86"],
				// and options 5 and 86 start selected.
				String[] arr = selectIds.split(",");
				if (containsId(arr, preferenceContent.Id)) {
					preferenceContent.isSelect = true;
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header's left button saves and closes instead of using the base class handling.
		case R.id.ll_header_left:
			saveAndFinish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyup = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
			// Returning true consumes the back key, so the default back handling does not run
			// after saveAndFinish.
			keyup = true;
		} else {
			keyup = super.onKeyDown(keyCode, event);
		}
		return keyup;
	}

	private void saveAndFinish() {

		Intent data = new Intent();

		// Returns the persisted string rather than the in-memory flags; every tap has already
		// written its change to the DAO.
		data.putExtra("selectId", preferenceDao.getSelectIds(mApp.getUserInfo().soufunid));
		setResult(RESULT_OK, data);
		finish();

	}

	class TypeListAdapter extends BaseListAdapter2<PreferenceType> {

		public TypeListAdapter(Context c, List<PreferenceType> values) {
			super(c, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			TypeViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new TypeViewHolder();
				convertView = inflater.inflate(
						R.layout.preference_setting_item, null);
				viewHolder.contentGrid = (GridView) convertView
						.findViewById(R.id.gv_preference_content);
				viewHolder.typeNameView = (TextView) convertView
						.findViewById(R.id.tv_preference_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TypeViewHolder) convertView.getTag();
			}
			PreferenceType preferenceType = values.get(position);

			viewHolder.typeNameView.setText(preferenceType.ClassName);
			ContentGridAdapter gridAdapter = new ContentGridAdapter(context,
					preferenceType.list);
			viewHolder.contentGrid.setAdapter(gridAdapter);
			// The grid's position is kept as a string tag, so the click listener can read it back
			// from the parent view.
			viewHolder.contentGrid.setTag("" + position);
			viewHolder.contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String parentPositionString = (String) parent.getTag();
					Integer integer = Integer.valueOf(parentPositionString);
					PreferenceContent content = preferenceType.list
							.get(position);
					// The flag is flipped first, and the stored string is then brought in line
					// with the new state.
					content.isSelect = !content.isSelect;

					String savedId = preferenceDao.getSelectIds(mApp.getUserInfo().soufunid);

					String[] arr = savedId.split(separator);
					if (content.isSelect) {
						// The containsId check prevents a duplicate: saved "5," plus id "86"
						// becomes "5,86,", while tapping an id that is already stored adds
						// nothing.
						if (!containsId(arr, content.Id)) {
							preferenceDao.update(mApp.getUserInfo().soufunid, savedId+ content.Id + separator);
						}
					} else {
						if (containsId(arr, content.Id)) {
							// Rebuilds the string without the id: ["5","86"] with "86" removed
							// becomes "5,".
							preferenceDao.update(mApp.getUserInfo().soufunid, removeId(arr,content.Id));
						}
					}

					// Only this category's grid is refreshed, so the tapped cell redraws with its
					// new color.
					ContentGridAdapter gridAdapter = (ContentGridAdapter) parent
							.getAdapter();
					gridAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class TypeViewHolder {

			TextView typeNameView;
			GridView contentGrid;
		}

	}

	class ContentGridAdapter extends BaseListAdapter2<PreferenceContent> {

		public ContentGridAdapter(Context c, List<PreferenceContent> values) {
			super(c, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ContentViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.preference_grid_item, null);
				viewHolder = new ContentViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_preference_grid);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContentViewHolder) convertView.getTag();
			}
			PreferenceContent preferenceContent = values.get(position);
			// Both branches set the selected state and text color, because a recycled cell may
			// still show the previous option's state.
			if (preferenceContent.isSelect == false) {
				viewHolder.nameView.setSelected(false);
				viewHolder.nameView.setTextColor(getResources().getColor(
						R.color.calendar_gray));
			} else {
				viewHolder.nameView.setSelected(true);
				viewHolder.nameView.setTextColor(Color.WHITE);
			}
			viewHolder.nameView.setText(preferenceContent.ClassName);
			return convertView;
		}

		class ContentViewHolder {
			TextView nameView;
		}

	}

	// 根据选中的Id串中是否包含对应传入id，如果包含就返回true，反之返回false
	public static boolean containsId(String[] arr, String targetValue) {
		// A null or zero-length array gives false; tokens are compared with exact equals, with no
		// trimming, so " 5" does not match "5".
		if (arr != null && arr.length > 0) {
			for (String string : arr) {
				if (string.equals(targetValue)) {
					return true;
				}
			}

		}

		return false;
	}

	// 取消一个元素
	private String removeId(String[] arr, String target) {
		// Every kept token is written back followed by the separator, and every token equal to
		// target is dropped, not only the first.
		StringBuffer sb = new StringBuffer();
		if (arr != null) {
			for (String string : arr) {
				if (!string.equals(target)) {
					sb.append(string + separator);
				}
			}
		}
		return sb.toString();
	}

}
