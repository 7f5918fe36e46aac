/*
 * Builds a screen of items from an HTTP "AllSelectItems" request, lets the user pick at most one,
 * and picks a date through a pop-up. The response's XML is parsed into ItemInfo objects whose
 * names and ids fill two parallel lists, and the adapter shares those list objects, so
 * notifyDataSetChanged shows the rows appended. The adapter's select field holds the highlighted
 * position, -1 for none, and the date text view shows the string passed back through setListener.
 * onClick covers the date and confirm views.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.widget.AllKindsDatePopWindow;
import com.pelmetro.homecloud.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 发起验收
 */
public class StartAcceptanceActivity extends BaseActivity implements
		AllKindsDatePopWindow.AllKindsListener {
	private MyGridView startacceptance_gv;
	/**
	 * listName and listId run in parallel: index i of each belongs to the same parsed item.
	 */
	private List<String> listName;
	private List<String> listId;
	private AcceptanceAdapter adapter;
	private TextView startacceptance_date;
	private Button startacceptance_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.startacceptance);
		setLeft1("返回");
		setRight1("保存");
		setTitle("发起验收");
		
		// initData must come first, since it looks up the views and creates the lists that
		// initListener and the adapter use.
		initData();
		initListener();
		// The response callback calls adapter.notifyDataSetChanged, so the adapter must be
		// assigned before a response is delivered; the request is sent before that assignment
		// below.
		getAcceptanceInfo();
		// Starts with select -1, so no item is highlighted until one is tapped.
		adapter = new AcceptanceAdapter(mContext,listName, listId,-1);
		startacceptance_gv.setAdapter(adapter);
		startacceptance_gv.setSelector(new ColorDrawable(0));
	}

	private void initData() {
		startacceptance_gv = (MyGridView) findViewById(R.id.startacceptance_gv);
		startacceptance_date = (TextView) findViewById(R.id.startacceptance_date);
		startacceptance_sure = (Button) findViewById(R.id.startacceptance_sure);
		
		listName = new ArrayList<String>();
		listId = new ArrayList<String>();
	}

	private void initListener() {
		startacceptance_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a new item moves the highlight there; tapping the highlighted item again
				// sets -1 and clears it, so at most one item is selected.
				if (adapter.select != position) {
					adapter.select = position;
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				} else {
					adapter.select = -1;
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
			}
		});
		
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Utils.toast(mContext, "哈哈");
			}
		});
		
		// The activity itself receives these clicks in its onClick override below.
		startacceptance_date.setOnClickListener(this);
		startacceptance_sure.setOnClickListener(this);
		
	}

	public void getAcceptanceInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "AllSelectItems");
		mHttpApi.get(map, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// An empty response is ignored. Parse errors are printed and shown to the user
				// as a toast.
				boolean isSuccess = !StringUtils.isNullOrEmpty(t);
				List<ItemInfo> list;
				try {
					if (isSuccess) {
						// Each parsed item adds its name and its id at the same index; a failed
						// parse adds nothing and shows a toast.
						list = XmlParserManager.getBeanList(t, "item",
								"shigongstate", ItemInfo.class);
						for (int i = 0; i < list.size(); i++) {
							listName.add(list.get(i).name);
							listId.add(list.get(i).id);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.toast(mContext, "数据解析失败");
				}
			}
		});
	}

	class AcceptanceAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<String> mlist;
		private List<String> mlist_id;
		private Context context;
		/**
		 * Position of the highlighted item, or -1 for none; written directly by the grid's click
		 * handler.
		 */
		private int select;

		public AcceptanceAdapter(Context context, List<String> list,List<String> mlist_id, int select) {
			this.context = context;
			this.mlist = list;
			this.mlist_id = mlist_id;
			this.select = select;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused through the ViewHolder tag, saving the findViewById lookup for
			// recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.acceptance_item, null);
				holder.screen_btn = (TextView) convertView
						.findViewById(R.id.screen_btn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.screen_btn.setText(mlist.get(position));
			// Both branches set text color and background, so a recycled view never keeps the
			// highlight of the row it last showed.
			if (select == position) {
				holder.screen_btn.setTextColor(Color.parseColor("#4b95f2"));
				holder.screen_btn.setBackgroundResource(R.drawable.followup_on);
			} else {
				holder.screen_btn.setTextColor(Color.parseColor("#000000"));
				holder.screen_btn
						.setBackgroundResource(R.drawable.followup_off);
			}

			return convertView;
		}

		class ViewHolder {
			TextView screen_btn;
		}
	}

	@Override
	public void setListener(String str) {
		startacceptance_date.setText(str);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; this switch then acts on the date and confirm
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.startacceptance_date:
			// The pop-up is given the date view and this activity as its listener, so the chosen
			// value comes back through setListener.
			AllKindsDatePopWindow datePopWindow = new AllKindsDatePopWindow(this,startacceptance_date);
			datePopWindow.setTimelisenter(this);
			datePopWindow.showAtLocation(datePopWindow.getDataPick(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		
		case R.id.startacceptance_sure:
			Utils.toast(mContext, "哈哈哈哈哈");
			break;
		}
	}
}
