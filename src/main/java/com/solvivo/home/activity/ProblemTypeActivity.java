/*
 * Shows a checklist of problem types loaded from the server and records which ones the user ticks.
 * onCreate seeds the public static selection list from ReleaseNewProblemActivityNew.typeNamelist
 * and then starts GetProblemTypeAsyncTask, whose result fills the adapter's parallel name and id
 * lists. Each row click adds its name to the static selection or removes it. The confirm button
 * returns result code 1, and Back or the header button compares the selection with the seed list,
 * asking before discarding changes. Four view-state methods switch between the loading, loaded and
 * error layouts.
 */
package com.solvivo.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.SupervisorProblemtype;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemTypeActivity extends BaseActivity implements OnClickListener {

	private ListView type_list;
	/**
	 * Parallel to typeIdList, so both lists grow in onPostExecute and index i in one matches index
	 * i in the other.
	 */
	private List<String> typeNameList =new ArrayList<String>();
	private List<String> typeIdList = new ArrayList<String>();
	private TypeAdapter adapter;
	private Button btn_confirm;
	private RelativeLayout rl_protype;
	private RelativeLayout rl_protypeContainer;
	/** 加载失败后的刷新按钮 */
	private LinearLayout ll_protypeclick;
	private ProgressBar protype_progress;
	/**
	 * Static and public, so it outlives this activity and other classes can read it after finish.
	 */
	public static List<String> typeNameListSelect =new ArrayList<String>();
	public static List<String> typeIdListSelect = new ArrayList<String>();
	/**
	 * Only the exact value "change" selects edit mode; null or any other value is treated as a new
	 * release.
	 */
	private String flag;//change代表修改
	private String type = "";//提示弹框中提示语
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.problemtype_layout);
		setTitle("问题类型");
		setLeft1("返回");
		iniView();
		// Read after iniView but before the adapter is built, because getView checks flag to
		// pre-tick rows.
		flag = getIntent().getStringExtra("flag");
		if ("change".equals(flag)) {
			type = "修改";
		}else {
			type = "发布";
		}
		adapter = new TypeAdapter();
		type_list.setAdapter(adapter);
		typeNameList.clear();
		typeIdList.clear();
		// The static lists are cleared before reseeding so a previous visit's selection does not
		// leak in; typeIdListSelect is cleared but not refilled here.
		typeNameListSelect.clear();
		typeIdListSelect.clear();
		typeNameListSelect.addAll(ReleaseNewProblemActivityNew.typeNamelist);
		new GetProblemTypeAsyncTask().execute();
	}

	private void iniView() {
		type_list = (ListView) findViewById(R.id.type_list);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		rl_protype = (RelativeLayout) findViewById(R.id.rl_protype);
		rl_protypeContainer = (RelativeLayout) findViewById(R.id.rl_protypeContainer);
		ll_protypeclick = (LinearLayout) findViewById(R.id.ll_protypeclick);
		protype_progress = (ProgressBar) findViewById(R.id.protype_progress);
		btn_confirm.setOnClickListener(this);
		ll_protypeclick.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume so the header back button gets the same isSame and confirmReturn check
		// as the hardware Back key in onKeyDown.
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isSame()) {
					finish();
				}else {
					confirmReturn();
				}
				
			}
		});
	}
	/**
	 * Used by the retry click: it shows both the list area and the spinner while the request runs
	 * again.
	 */
	private void setReloadView() {
		try {
			rl_protype.setVisibility(View.VISIBLE);
			ll_protypeclick.setVisibility(View.GONE);
			rl_protypeContainer.setVisibility(View.VISIBLE);
			protype_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void onPageLoadBefore() {
		try {
			rl_protype.setVisibility(View.GONE);
			ll_protypeclick.setVisibility(View.GONE);
			protype_progress.setVisibility(View.VISIBLE);
			rl_protypeContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
    //数据加载完成之后可视控件的设置
	protected void onPageLoadSuccess() {
		try {
			rl_protype.setVisibility(View.VISIBLE);
			ll_protypeclick.setVisibility(View.GONE);
			rl_protypeContainer.setVisibility(View.GONE);
			protype_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
    //数据加载失败之后可视控件的设置
	protected void onPageLoadError() {
		try {
			rl_protype.setVisibility(View.GONE);
			rl_protypeContainer.setVisibility(View.VISIBLE);
			ll_protypeclick.setVisibility(View.VISIBLE);
			protype_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	/**
	 * Runs the network call off the main thread; onPreExecute and onPostExecute switch the page
	 * between loading, success and error states.
	 */
	private class GetProblemTypeAsyncTask extends AsyncTask<String, Void, ArrayList<SupervisorProblemtype>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		@Override
		protected ArrayList<SupervisorProblemtype> doInBackground(String... params) {
			ArrayList<SupervisorProblemtype> list;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SupervisorProblemTypes");
			try {
				list = AgentApi.getListByPullXml(map, "supervisorproblemtype",
						SupervisorProblemtype.class);
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<SupervisorProblemtype> result) {
			super.onPostExecute(result);
			// A non-null but empty list still counts as success and leaves the list empty.
			if (result != null) {
				onPageLoadSuccess();
				for (SupervisorProblemtype p: result) {
					typeIdList.add(p.typeid);
					typeNameList.add(p.typename);
					adapter.notifyDataSetChanged();
				}
			}else {
				onPageLoadError();
				Utils.toast(ProblemTypeActivity.this, "网络连接异常");
			}
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// In edit mode confirm always succeeds, even with nothing selected; in release mode at
		// least one type is required.
		case R.id.btn_confirm:
			if ("change".equals(flag)) {
				Intent intent = new Intent();
				// The returned intent carries no extras; the chosen names stay in the static
				// typeNameListSelect.
				setResult(1, intent);
				finish();
			}else {
				if (typeNameListSelect.size() > 0) {
					Intent intent = new Intent();
					setResult(1, intent);
					finish();
				}else {
					Utils.toast(this, "请选择相应的问题类型");
				}
			}
			break;
		// Retry appends to typeNameList and typeIdList without clearing them, which is harmless
		// here because a failed load adds nothing.
		case R.id.ll_protypeclick:
			setReloadView();
			new GetProblemTypeAsyncTask().execute();
			break;
		default:
			break;
		}
	}
	private class TypeAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(ProblemTypeActivity.this);
		public TypeAdapter() {
			
		}
		@Override
		public int getCount() {
			return typeNameList.size();
		}

		@Override
		public Object getItem(int position) {
			return typeNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and the tick state is rebuilt from
			// typeNameListSelect, so scrolling never shows a stale tick.
			convertView = inflater.inflate(R.layout.problemtypeitem_layout, null);
			final RelativeLayout rl_layout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);
			TextView tv_typename = (TextView) convertView.findViewById(R.id.tv_typename);
			CheckBox ckBox = (CheckBox) convertView.findViewById(R.id.ckBox);
			final ImageView iv_duigou = (ImageView) convertView.findViewById(R.id.iv_duigou);
			tv_typename.setText(typeNameList.get(position).toString());
			// In edit mode a row is checked when its name is in the current selection, matched by
			// exact string equality.
			if ("change".equals(flag)) {
				for (int i = 0; i < typeNameListSelect.size(); i++) {
					if (typeNameListSelect.get(i).equals(typeNameList.get(position))) {
						iv_duigou.setVisibility(View.VISIBLE);
					}
				}
			}
			rl_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tick icon's visibility acts as the row's selected state, and the
					// contains checks keep the static list free of duplicate names.
					if (iv_duigou.getVisibility() == View.GONE) {
						iv_duigou.setVisibility(View.VISIBLE);
						if (!typeNameListSelect.contains(typeNameList.get(position).toString())) {
							typeNameListSelect.add(typeNameList.get(position).toString());
						}
					}else {
						if (typeNameListSelect.contains(typeNameList.get(position).toString())) {
							iv_duigou.setVisibility(View.GONE);
							typeNameListSelect.remove(typeNameList.get(position).toString());
						}
					}
				}
			});
			return convertView;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isSame()) {
				finish();
			}else {
				confirmReturn();
			}
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 *  判断点击返回按钮时有无执行过操作
	 */
	private boolean isSame() {
		boolean flag = false;
		boolean myFlag = false;
		// Unchanged means same size and every selected name present in the seed list. For example,
		// seed [A,B] and selection [B,A] give true, while selection [A,C] stops at C and gives
		// false.
		if (typeNameListSelect.size()==ReleaseNewProblemActivityNew.typeNamelist.size()) {
			if (typeNameListSelect.size() != 0) {
				for (int i = 0; i < typeNameListSelect.size(); i++) {
					for (int j = 0; j < typeNameListSelect.size(); j++) {
						if (typeNameListSelect.get(i).equals(ReleaseNewProblemActivityNew.typeNamelist.get(j))) {
							myFlag = true;
							break;
						}else {
							myFlag = false;
						}
					}
					// 有一项不在原列表中即视为已修改
					if (!myFlag) {
						break;
					}
				}
				// myFlag holds the result for the last checked name, and the loop breaks at the
				// first miss, so true here means every name matched.
				if (myFlag) {
					flag = true;
				}
			}else {
				// Both lists are empty, which counts as no change.
				flag = true;
			}
		}
		return flag;
	}
	/**
	 * 提示取消当次编辑
	 */
	private void confirmReturn() {
		// The message inserts type, so it asks about discarding this edit or this release
		// depending on flag; choosing yes finishes without setting a result.
		new SolvivoDialog.Builder(this).setTitle("提示")
		.setMessage("是否放弃本次"+type).setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
}
