/*
 * Shows the trusteeship options from the TrusteeshipDetail request as an expandable list, keeping
 * only the options whose ConfigType matches the configType passed in, and returns the chosen one
 * to the caller. onCreate wires the views, reads the intent extras, binds listeners and then
 * starts the request. The response handler fills the shared items list, preselects an entry and
 * refreshes the inner adapter, which reads items directly for every row. The save button sends the
 * selected item's ID, name, proportion and show name back with result code 222.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.TrusteeshipItem;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.ExpandableListViewInScrollView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 托管方式选择列表
 */
public class TrusteeshipListActivity extends BaseActivity {

	private ExpandableListViewInScrollView expandableListView;
	/**
	 * Holds the options that match configType. The adapter and the save handler both read this
	 * list, and each entry's isSelect flag is the only record of the selection.
	 */
	private List<TrusteeshipItem.TrusteeshipItemList> items = new ArrayList<TrusteeshipItem.TrusteeshipItemList>();
	private TrusteeshipListAdapter adapter = null;
	private Button saveButton;
	/**
	 * Set to 1 once the save handler finds a selected item, and reset to -1 only when it finds
	 * none.
	 */
	private int selectResult = -1;
	private String configType;
	/**
	 * ID of an earlier choice. Null, empty or "-1" means there is none, and the first option is
	 * preselected instead.
	 */
	private String selectedTrusteeshipId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_trusteeship);
		setTitle("托管方式");
		setLeft1("返回");
		initViews();
		// Must run before loadTrusteeshipData, because the response handler filters on configType
		// and preselects by selectedTrusteeshipId.
		initParams();
		bindListeners();
		loadTrusteeshipData();
	}

	/**
	 * 获取上个页面传递过来的参数
	 */
	public void initParams() {
		Intent intent = getIntent();
		configType = intent.getStringExtra("configType");
		selectedTrusteeshipId = intent.getStringExtra("selectedTrusteeshipID");
	}

	public void initViews() {
		expandableListView = (ExpandableListViewInScrollView) findViewById(R.id.expandableListView);
		saveButton = (Button) findViewById(R.id.btn_save);
		adapter = new TrusteeshipListAdapter(mContext);
		expandableListView.setAdapter(adapter);
	}

	public void bindListeners() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// With no items loaded, a click does nothing: no toast and no result.
				if (items.size() > 0) {
					// Each selected item writes the same extra keys, so if several were flagged,
					// the last one in list order wins.
					for (int k = 0; k < items.size(); k++) {
						if (items.get(k).isSelect) {
							intent.putExtra("trusteeshipType",
									items.get(k).TrusteeshipID);
							intent.putExtra("trusteeshipName",
									items.get(k).TrusteeshipName);
							intent.putExtra("TrusteeshipProportion",
									items.get(k).TrusteeshipProportion);
							intent.putExtra("ShowName",
									items.get(k).ShowName);
							selectResult = 1;
						}
					}
					if (selectResult == 1) {
						setResult(222, intent);
						finish();
					} else {
						ToastUtils2.showToast(mContext, "请选择托管方式");
						selectResult = -1;
					}
				}
			}
		});

		// Collapses every other group whenever one expands, so only one option's detail rows are
		// open at a time.
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								expandableListView.collapseGroup(i);
							}
						}
					}
				});
	}

	/**
	 * 获取托管方式数据
	 */
	public void loadTrusteeshipData() {
		// Sent empty, so the request is identified only by the TrusteeshipDetail name passed to
		// paramFactory.
		final HashMap<String, String> paramter = new HashMap<>();
		mHttpApi.request(paramFactory("v4.4", true, "TrusteeshipDetail", paramter, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object obj) {
				handleResponse((String) obj);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure, shows the base class's error state with a retry that reissues this
				// same request.
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadTrusteeshipData();
					}
				});
			}

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			// Called from onSuccess with the raw body. A non-empty body ends the loading state
			// first; if parsing then yields null, nothing else happens.
			public void handleResponse(String response) {
				super.onSuccess(response);
				if (!StringUtils.isNullOrEmpty(response)) {
					loadSuccess();
					List<TrusteeshipItem.TrusteeshipItemList> aList;
					aList = new ArrayList<TrusteeshipItem.TrusteeshipItemList>();
					TrusteeshipItem trusteeshipItem = JsonParser.parse(response,
							TrusteeshipItem.class);
					if (trusteeshipItem != null) {
						// Only isSuccess "1" counts as success. Otherwise the server's
						// errorMessage is toasted, or a default text when it is empty. On success
						// the save button becomes visible even if the list turns out empty.
						if (trusteeshipItem.isSuccess.equals("1")) {
							aList = trusteeshipItem.trusteeshipItemList;
							saveButton.setVisibility(View.VISIBLE);
							if (aList.size() > 0) {
								// Without a configType nothing is added, so items stays empty and
								// the empty-state message is shown.
								if (!StringUtils.isNullOrEmpty(configType)) {
									for (int i = 0; i < aList.size(); i++) {
										if (aList.get(i).ConfigType
												.equals(configType)) {
											items.add(aList.get(i));
										}
									}
								}
								if (items.size() > 0) {
									boolean isChange = false;
									// Every item whose TrusteeshipID equals the passed ID is
									// flagged. If none matches, or no usable ID was passed, the
									// first item is flagged instead; for example, "-1" takes the
									// else branch and flags items.get(0).
									if (!StringUtils
											.isNullOrEmpty(selectedTrusteeshipId)
											&& !selectedTrusteeshipId
													.equals("-1")) {
										for (int j = 0; j < items.size(); j++) {
											if (items.get(j).TrusteeshipID
													.equals(selectedTrusteeshipId)) {
												items.get(j).isSelect = true;
												isChange = true;
											}
										}
										if (!isChange) {
											items.get(0).isSelect = true;
										}
									}else {
										items.get(0).isSelect = true;
									}
									adapter.notifyDataSetChanged();
									adapter.notifyDataSetInvalidated();
								} else {
									loadDataEmpty("本城市无该种承包方式，请更换后再选择托管方式", 0);
								}
							} else {
								loadDataEmpty("本城市无该种承包方式，请更换后再选择托管方式", 0);
							}
						} else {
							ToastUtils2.showToast(mContext, !StringUtils.isNullOrEmpty(trusteeshipItem.errorMessage)?trusteeshipItem.errorMessage:"获取托管方式失败");
						}
					}

				} else {
					ToastUtils2.showToast(mContext,"网络连接有误，请稍后重试");
				}
			}
		}, true);
	}

	/**
	 * An inner class, so it reads the activity's items list directly and keeps no copy; any change
	 * to items needs a notify call before it shows.
	 */
	public class TrusteeshipListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater = null;
		private Context context;

		public TrusteeshipListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getGroupCount() {

			return items.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each item's subItemList supplies its detail rows, so it must not be null.
			return items.get(groupPosition).subItemList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).subItemList.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Detail rows are display only and cannot be selected.
			return false;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			// Row views are recycled. The holder stored in the tag caches the child views, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.expandlist_trusteeship, null);
				groupHolder = new GroupHolder();
				groupHolder.selectStateBox = (CheckBox) convertView
						.findViewById(R.id.select_state);
				groupHolder.showNameView = (TextView) convertView
						.findViewById(R.id.tv_showname);
				groupHolder.arrowView = (ImageView) convertView
						.findViewById(R.id.iv_arrow);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.showNameView
					.setText(items.get(groupPosition).ShowName);

			if (isExpanded) {
				groupHolder.arrowView
						.setBackgroundResource(R.drawable.up_image);
			} else {
				groupHolder.arrowView
						.setBackgroundResource(R.drawable.down_image);
			}
			// Set from the model on every bind, because a recycled row may still show another
			// group's state.
			groupHolder.selectStateBox
					.setChecked(items.get(groupPosition).isSelect);
			final int pos = groupPosition;
			// A new listener is attached on each bind and captures this row's position. Checking a
			// box clears every other item's flag; unchecking leaves none selected, and save then
			// shows its prompt.
			groupHolder.selectStateBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean isChecked = ((CheckBox) v).isChecked();
					if (isChecked) {
						items.get(pos).isSelect = true;
						for (int i = 0; i < items.size(); i++) {
							if (i != pos) {
								items.get(i).isSelect = false;
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						items.get(pos).isSelect = false;
						adapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.expandlist_childtrusteeship, null);
				childHolder = new ChildHolder();
				childHolder.subNameView = (TextView) convertView
						.findViewById(R.id.tv_subname);
				childHolder.descView = (TextView) convertView
						.findViewById(R.id.tv_desc);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			final TrusteeshipItem.TrusteeshipItemList.SubItemList subItem = items
					.get(groupPosition).subItemList.get(childPosition);
			// IsRed "1" colours both texts red and any other value grey; a numeric Desc below may
			// recolour the description again.
			if (subItem.IsRed.equals("1")) {
				childHolder.subNameView.setTextColor(Color.RED);
				childHolder.descView.setTextColor(Color.RED);
			} else {
				childHolder.subNameView.setTextColor(Color
						.parseColor("#999999"));
				childHolder.descView.setTextColor(Color.parseColor("#999999"));
			}
			childHolder.subNameView.setText(subItem.SubName);
			// Non-numeric text is shown as is. Numeric text is taken as a fraction: "0.25" shows
			// as 25% in red because it is above zero, while "0" shows 0% in grey.
			if (isNotNumeric(subItem.Desc)) {
				childHolder.descView.setText(subItem.Desc);
			} else {
				if((parseProportion(subItem.Desc))>0){
					childHolder.descView.setTextColor(Color.RED);
				}else {
					childHolder.descView.setTextColor(Color.parseColor("#999999"));
				}
				childHolder.descView.setText(parseProportion(subItem.Desc)+ "%");
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		private class GroupHolder {
			private CheckBox selectStateBox;
			private TextView showNameView;
			private ImageView arrowView;
		}

		private class ChildHolder {
			private TextView subNameView;
			private TextView descView;
		}

	}

	// 将小数转变为百分数
	public int parseProportion(String data) {
		double value = Double.parseDouble(data.toString().trim());
		// Locale.US symbols make the formatted text use '.' as the decimal separator, so
		// Double.parseDouble can read it back whatever the device locale.
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		// UP rounds away from zero, so negative values grow in size: "-0.121" becomes -0.13 and
		// ends as -13.
		df.setRoundingMode(RoundingMode.UP);// 设置保留数位的模式 向上保留
		// The value is rounded up to two decimals before scaling, then rounded to the nearest
		// whole number. Example: "0.123" rounds up to 0.13, times 100 gives about
		// 13.000000000000002, rounded to 13. A float error below the whole number is absorbed,
		// so 0.29 * 100 gives 28.999999999999996 and then 29.
		double proportion = (Double.parseDouble(df.format(value))) * 100;
		return (int) Math.round(proportion);
	}

	// 判断字段是否不是数字
	public boolean isNotNumeric(String desc) {
		// The class [0.0-9.0] matches only digits and '.', so "12.5" and ".5" count as numeric,
		// while "50%", an empty string and null do not.
		if (desc == null || !desc.matches("^[0.0-9.0]+$")) {
			return true;
		} else {
			return false;
		}
	}
}
