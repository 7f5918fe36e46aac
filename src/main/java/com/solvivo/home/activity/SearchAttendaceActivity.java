/*
 * Runs a keyword search over attendance records for one city and keeps a short history of past
 * search words. When the search box is empty, the list of stored past searches is shown. A search
 * starts from the Enter key, the search icon, a tap on a history row, or the reload image after a
 * failure. Each search first saves the word with addName, then runs SearchAsyncTask, which sends
 * the request off the main thread and shows the parsed records in lv_search. The four onPage*
 * methods switch the view between its loading, result, empty and error states.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.entity.AttendanceManage;
import com.solvivo.home.entity.SearchNameInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchAttendaceActivity extends BaseActivity
{
	@ViewInject(id = R.id.ll_near)
	private LinearLayout ll_near;
	@ViewInject(id = R.id.et_search)
	private EditText et_search;
	@ViewInject(id = R.id.btn_ok)
	private Button btn_ok;
	@ViewInject(id = R.id.btn_clean)
	private Button btn_clean;
	@ViewInject(id = R.id.lv_search)
	private ListView lv_search;
	@ViewInject(id = R.id.lv)
	private ListView lv;
	@ViewInject(id = R.id.iv_search)
	private ImageView iv_search;
	@ViewInject(id = R.id.tv_search)
	private TextView tv_search;
	@ViewInject(id = R.id.pb_progress)
	private ProgressBar pb_progress;
	@ViewInject(id = R.id.iv_tip)
	private ImageView iv_tip;
	@ViewInject(id = R.id.tv_tip)
	private TextView tv_tip;
	@ViewInject(id = R.id.iv_clickReloadLayer)
	private ImageView iv_clickReloadLayer;
	@ViewInject(id = R.id.rl_tip)
	private RelativeLayout rl_tip;
	@ViewInject(id = R.id.rl_pageloading)
	private RelativeLayout rl_pageloading;
	private Animation anim;
	private String keywords;
	private String city;
	private MyAdapter adapter;
	/**
	 * History rows for lv; getNameList replaces this list, so it can become null when nothing is
	 * stored.
	 */
	private ArrayList<SearchNameInfo> mList = new ArrayList<SearchNameInfo>();
	/**
	 * Search results. myadapter is built on this same list object, so onPostExecute refills it in
	 * place rather than replacing it.
	 */
	private ArrayList<AttendanceManage> list = new ArrayList<AttendanceManage>();
	private SearchAdapter myadapter;
	/**
	 * page and pagesize are sent as they stand with every SignList request.
	 */
	private int pagesize = 100;
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.search_attendace);
		closeTitle();
		addEDLisenter();
		city = getIntent().getStringExtra("cityname");
		anim = AnimationUtils.loadAnimation(this, R.anim.edittext_anim);
		btn_ok.setOnClickListener(this);
		btn_clean.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_clickReloadLayer.setOnClickListener(this);
		// Enter is handled only on ACTION_DOWN, which then returns true to consume it; the
		// matching key-up is not consumed.
		et_search.setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean flag = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_ENTER)
					{
						keywords = et_search.getText().toString();
						if (!StringUtils.isNullOrEmpty(keywords))
						{
							addName(keywords);
							new SearchAsyncTask().execute();
						} else
						{
							// An empty keyword toggles the soft keyboard and plays anim on the box
							// instead of searching.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							et_search.startAnimation(anim);
						}
						flag = true;
					}
				}
				return flag;
			}
		});
		// getNameList returns null when the table is empty, which is the case that shows the
		// no-history tip.
		mList = (ArrayList<SearchNameInfo>) getNameList();
		if (mList != null)
		{
			adapter = new MyAdapter(mContext, mList);
			lv.setAdapter(adapter);
		} else
		{
			rl_tip.setVisibility(View.VISIBLE);
			iv_tip.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("当前无历史搜索记录");
		}
		myadapter = new SearchAdapter(mContext, list);
	}
	
	private void addEDLisenter()
	{
		et_search.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s != "")
				{
					btn_clean.setVisibility(View.VISIBLE);
				} else
				{
					btn_clean.setVisibility(View.GONE);
				}
				// Clearing the box, or entering only spaces, brings back the history view: the
				// list is reloaded from the database and any result, tip or loading layer is
				// hidden.
				if (StringUtils.isNullOrEmpty(et_search.getText().toString().trim()))
				{
					if (mList != null)
					{
						mList.clear();
					}
					mList = (ArrayList<SearchNameInfo>) getNameList();
					adapter = new MyAdapter(mContext, mList);
					lv.setAdapter(adapter);
					rl_tip.setVisibility(View.GONE);
					rl_pageloading.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					lv_search.setVisibility(View.GONE);
					btn_clean.setVisibility(View.GONE);
				} else{
					btn_clean.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// cut the text at the first character that is not Chinese, a letter, a digit or an apostrophe
				if(s.length()>0){
					int pos = s.length()-1;
					UtilsLog.e("message", s.toString());
					// Only the first bad character is handled. Everything from it to the end is
					// deleted, for example "ab-c" becomes "ab", and the method returns. The delete
					// changes the Editable, which calls this watcher again on the shorter text.
					for (int i = 0; i < pos+1; i++)
					{
						char c = s.charAt(i);
						if (!Character.toString(c).matches("^[\u4E00-\u9FA5]+$")&&!Character.toString(c).matches("^[a-zA-Z]+$")&&!Character.toString(c).matches("^[0-9]+$")&&!Character.toString(c).matches("^[']+$"))
						{
							UtilsLog.e("message", Character.toString(c));
							s.delete(i, pos+1);
							Utils.toast(mContext, "只能输入字母、数字和中文！");
							return;
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			// The search icon acts like Enter: a non-empty keyword is saved to the history and
			// searched, and an empty one only plays anim.
			case R.id.iv_search:
				keywords = et_search.getText().toString();
				if (!StringUtils.isNullOrEmpty(keywords))
				{
					addName(keywords);
					new SearchAsyncTask().execute();
				} else
					et_search.startAnimation(anim);
				break;
			// The reload image retries the current text without adding it to the history again.
			case R.id.iv_clickReloadLayer:
				keywords = et_search.getText().toString();
				new SearchAsyncTask().execute();
				break;
			case R.id.btn_ok:
				finish();
				break;
			// Has the same effect as clearing the box by hand: it empties the text and reloads the
			// history view.
			case R.id.btn_clean:
				et_search.setText("");
				if (mList != null)
				{
					mList.clear();
				}
				mList = (ArrayList<SearchNameInfo>) getNameList();
				adapter = new MyAdapter(mContext, mList);
				lv.setAdapter(adapter);
				rl_pageloading.setVisibility(View.GONE);
				btn_clean.setVisibility(View.GONE);
				rl_tip.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				lv_search.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * Reverses the order in which findAll returns the rows, so the last row returned is shown
	 * first. Returns null rather than an empty list when nothing is stored.
	 */
	public List<SearchNameInfo> getNameList()
	{
		List<SearchNameInfo> alist = new ArrayList<SearchNameInfo>();
		FinalDb db = FinalDb.create(this, "solvivo_home");
		List<SearchNameInfo> list = db.findAll(SearchNameInfo.class);
		if (list == null || list.size() <= 0)
		{
			return null;
		}
		List<SearchNameInfo> list1 = new ArrayList<SearchNameInfo>();
		for (int i = list.size() - 1; i >= 0; i--)
		{
			list1.add(list.get(i));
		}
		return list1;
	}
	
	/**
	 * Moves name to the end of the stored history and keeps at most five entries. Matching rows
	 * are deleted first, then the name is saved again. allcount is taken before these changes. For
	 * example, with 5 distinct rows stored and a new name, 6 rows remain and slist.size() - 5 = 1,
	 * so the first row returned is deleted. With 5 rows stored and name already among them, one
	 * row is deleted and one saved, which leaves 5, so nothing more is deleted.
	 */
	private Boolean addName(String name)
	{
		FinalDb db = FinalDb.create(this, "solvivo_home");
		List<SearchNameInfo> list = db.findAll(SearchNameInfo.class);
		int allcount = list.size();
		for (int i = 0; i < list.size(); i++)
		{
			String namestr = list.get(i).getName();
			if (name.equals(namestr))
			{
				db.delete(list.get(i));
			}
		}
		SearchNameInfo info = new SearchNameInfo();
		info.setName(name);
		db.save(info);
		
		// With fewer than five rows stored beforehand, at most five can exist after the save, so
		// no trimming is needed.
		if (allcount >= 5)
		{
			List<SearchNameInfo> slist = db.findAll(SearchNameInfo.class);
			int i = slist.size() - 5;
			for (int j = 0; j < i; j++)
			{
				db.delete(slist.get(j));
			}
		}
		return true;
	}
	
	class MyAdapter extends BaseListAdapter<SearchNameInfo>
	{
		
		public MyAdapter(Context context, List<SearchNameInfo> values)
		{
			super(context, values);
		}
		
		@Override
		protected View getItemView(View convertView, int position)
		{
			
			viewHolder holder = null;
			if (convertView == null)
			{
				holder = new viewHolder();
				// Rows are inflated once and their views are cached in the tag, so recycled rows
				// skip findViewById.
				convertView = mInflater.inflate(R.layout.search_attendace_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				convertView.setTag(holder);
			} else
			{
				holder = (viewHolder) convertView.getTag();
			}
			final SearchNameInfo detail = mValues.get(position);
			if (detail != null)
			{
				// Names longer than 12 characters are shown as their first 12 characters followed
				// by "...".
				holder.tv_name.setText(detail.name.length() > 12 ? detail.name.substring(0, 12) + "..." : detail.name);
				holder.rl_item.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Tapping a history row puts its word in the box with the cursor at the
						// end, moves it to the top of the history and searches it.
						et_search.setText(detail.name);
						et_search.setSelection(detail.name.length());
						keywords = detail.name;
						addName(keywords);
						new SearchAsyncTask().execute();
					}
				});
			}
			return convertView;
		}
		
		public class viewHolder
		{
			TextView tv_name;
			RelativeLayout rl_item;
		}
	}
	
	public class SearchAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The history list and ll_near are hidden for the whole search. Only the text watcher
			// and btn_clean bring the history list back.
			lv.setVisibility(View.GONE);
			ll_near.setVisibility(View.GONE);
			onPageLoadBefore();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SignList");
			map.put("soufunid", mApp.getUserInfo().soufunid);
			map.put("email", mApp.getUserInfo().email);
			map.put("cityname", city);
			// Appending "" turns a null keywords into the text "null" instead of a null map value.
			map.put("keywords", keywords + "");
			map.put("page", page + "");
			map.put("pagesize", pagesize + "");
			String json = null;
			try
			{
				// Any exception leaves json null, and onPostExecute shows that as the error state.
				json = AgentApi.getString(map);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// The result state is set first. The empty and error branches below then replace it
			// when needed.
			onPageLoadSuccess();
			if (result != null)
			{
				try
				{
					AttendanceManage bean = XmlParserManager.getBean(result, AttendanceManage.class);
					ArrayList<AttendanceManage> nlist = XmlParserManager.getBeanList(result, "item", AttendanceManage.class);
					// A null item list means no match. A non-null but empty list still shows the
					// result state with no rows.
					if (nlist != null)
					{
						list.clear();
						list.addAll(nlist);
						// Setting the adapter again makes the list view redraw from the refilled
						// list.
						lv_search.setAdapter(myadapter);
					} else
					{
						onPageEmpty();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					onPageLoadError();
				}
			} else
			{
				onPageLoadError();
			}
		}
	}
	
	/**
	 * Loading state: only the loading layer and progress bar are visible.
	 */
	protected void onPageLoadBefore()
	{
		try
		{
			lv_search.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.VISIBLE);
		} catch (Exception e)
		{
			
		}
	}
	
	protected void onPageLoadSuccess()
	{
		try
		{
			lv_search.setVisibility(View.VISIBLE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Empty state: the tip layer shows a no-match message and the loading layer is hidden.
	 */
	protected void onPageEmpty()
	{
		try
		{
			lv_search.setVisibility(View.GONE);
			rl_tip.setVisibility(View.VISIBLE);
			iv_tip.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("无匹配");
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Error state: the loading layer stays visible with the reload image in place of the progress
	 * bar, and tapping that image runs the search again.
	 */
	protected void onPageLoadError()
	{
		try
		{
			lv_search.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e)
		{
			
		}
	}
	
	class SearchAdapter extends BaseListAdapter<AttendanceManage>
	{
		
		public SearchAdapter(Context context, List<AttendanceManage> values)
		{
			super(context, values);
		}
		
		@Override
		protected View getItemView(View convertView, int position)
		{
			
			viewHolder holder = null;
			if (convertView == null)
			{
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.attendancesearch_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.tv_teamname = (TextView) convertView.findViewById(R.id.tv_teamname);
				holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else
			{
				holder = (viewHolder) convertView.getTag();
			}
			final AttendanceManage detail = mValues.get(position);
			if (detail != null)
			{
				// The supervisor's real name is shown when present. Otherwise the row falls back
				// to supervisorsoufunname, and either one is cut to 12 characters plus "...".
				if (!StringUtils.isNullOrEmpty(detail.supervisortruename))
					holder.tv_name.setText(detail.supervisortruename.length() > 12 ? detail.supervisortruename.substring(0, 12) + "..." : detail.supervisortruename);
				else
					holder.tv_name.setText(detail.supervisorsoufunname.length() > 12 ? detail.supervisorsoufunname.substring(0, 12) + "..." : detail.supervisorsoufunname);
				holder.tv_count.setText(detail.gongdicount);
				holder.tv_teamname.setText(detail.groupname);
				// The logo is loaded into the row's image view by the shared ImageLoader instance.
				ImageLoader.getInstance().displayImage(detail.logo, holder.iv);
				holder.rl_item.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Opens AttendanceDetailActivity for this record, passing only
						// supervisorsoufunid.
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), AttendanceDetailActivity.class);
						intent.putExtra("supervisorsoufunid", detail.supervisorsoufunid);
						startActivity(intent);
					}
					
				});
			}
			return convertView;
		}
		
		public class viewHolder
		{
			TextView tv_name;
			TextView tv_teamname;
			TextView tv_count;
			ImageView iv;
			RelativeLayout rl_item;
		}
	}
}
