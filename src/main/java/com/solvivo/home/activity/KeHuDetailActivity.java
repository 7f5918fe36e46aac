/*
 * Shows one signed customer's follow-up history. The customer bean passed in the intent under
 * "kehu2" fills the header. FollowDetailAsyncTask then fetches the OrderGenjinList message for
 * that order, parses it with XmlParserManager and switches among loading, error, empty and list
 * views. FollowDetailadapter draws each record from the shared list field, and each row nests a
 * FollowDetailGridAdapter that shows at most three image URLs until the row's more bar is tapped.
 * Expanded rows are remembered in positionlist, which onResume clears before reloading; opening
 * the image pager sets isEnth so the next onResume skips that reload and keeps the expanded state.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.home.entity.FollowDetailInfo;
import com.solvivo.home.entity.GenjinInfo;
import com.solvivo.home.entity.GenjinStateInfo;
import com.solvivo.home.entity.QianYueKeHu;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeHuDetailActivity extends BaseActivity{
	private ListView lv;
	private List<GenjinInfo> list;
	/**
	 * gjsoufunid comes from the intent and orderid from the customer bean; both are sent as
	 * request parameters on every load.
	 */
	private String gjsoufunid, orderid;
	private String isintentuser;
	private QianYueKeHu qianyuekehu;
	private RelativeLayout follow_detail_ll;
	private TextView tv_item_name, tv_item_yanshou, tv_item_xinfang;
	private RelativeLayout rl_item_neirong, rank_rl_orderContainer;

	private LinearLayout rank_ll_orderclick;
	private ProgressBar rank_progress;
	/**
	 * Replaced on each successful parse with the "genjinstage" beans from the reply.
	 */
	public List<GenjinStateInfo> gjlist;
	private String shigongstage;
	private RelativeLayout rank_rl_constructionorder;
	private FollowDetailadapter followadapter;
	/**
	 * Set true when a grid image opens the image pager; onResume reads it to skip exactly one
	 * reload and resets it to false in both branches.
	 */
	private boolean isEnth; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.kehudetail);
		setTitle("客户详情");
		setLeft1("返回");
		// initView must run before initData, which writes into the header text views, and initData
		// must run before the adapter is attached because getCount reads list.
		initView();
		initData();
		initListener();
		followadapter = new FollowDetailadapter(this);
		lv.setAdapter(followadapter);		
		lv.setDivider(null);
	}
    
	
	@Override
	protected void onResume() {
		super.onResume();
		// A normal resume forgets which rows were expanded and reloads; a resume after the image
		// pager keeps the current rows and their expanded state.
		if(!isEnth){
			positionlist.clear();
			new FollowDetailAsyncTask().execute();
			isEnth = false;
		}else {
			isEnth = false;
		}
		
	}
	private void initListener() {
		rank_rl_orderContainer.setOnClickListener(this);
	}
	/** 页面模块初始化 **/
	private void initView() {
		lv = (ListView) findViewById(R.id.follow_lv);
		rank_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		rank_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_progress = (ProgressBar) findViewById(R.id.rank_progress);
		follow_detail_ll = (RelativeLayout) findViewById(R.id.follow_detail_ll);
		rl_item_neirong = (RelativeLayout) findViewById(R.id.rl_item_neirong);
		tv_item_name = (TextView) findViewById(R.id.tv_item_name);
		tv_item_yanshou = (TextView) findViewById(R.id.tv_item_yanshou);
		tv_item_xinfang = (TextView) findViewById(R.id.tv_item_xinfang);
	}
	/** 初始化数据 */
	private void initData() {
		// The caller must put a QianYueKeHu under "kehu2"; without it this is null and the next
		// line throws.
		qianyuekehu = (QianYueKeHu) getIntent().getSerializableExtra("kehu2");
		tv_item_name.setText(qianyuekehu.ownername);
		tv_item_yanshou.setText(qianyuekehu.genjinstagename);
		tv_item_xinfang.setText(qianyuekehu.detaildesc);
		gjsoufunid = getIntent().getStringExtra("gjsoufunid");
		orderid = qianyuekehu.orderid;
		// Both lists start empty, so the adapter reports zero rows until the first load finishes.
		list = new ArrayList<GenjinInfo>();
		gjlist = new ArrayList<GenjinStateInfo>();
	}

	private void setReloadView(){
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.VISIBLE);
	}
	
	// 线程中加载数据前 模块显示
	protected void onPageLoadBefore() {
		// Each of the four state methods sets all six views, so any state can follow any other
		// without leftover visibility from the previous one.
		follow_detail_ll.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
	}
	// 成功获取数据后 模块显示
	protected void onPageLoadSuccess() {
		follow_detail_ll.setVisibility(View.VISIBLE);
		lv.setVisibility(View.VISIBLE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}
	// 获取数据失败后 模块显示
	protected void onPageLoadError() {
		follow_detail_ll.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_ll_orderclick.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.GONE);
	}

	// 获取数据为空后 模块显示
	protected void onPageLoadNull() {
		follow_detail_ll.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rank_rl_orderContainer:
			// The retry container is clickable only while it is visible, which is during loading
			// or after an error. A tap while a load is already showing is ignored.
			if (rank_progress.getVisibility() != View.VISIBLE) {
				new FollowDetailAsyncTask().execute();
			}
			break;
		}
	}
    /**
     * 异步获取跟进详情数据
     */
	class FollowDetailAsyncTask extends AsyncTask<Void, Void, String> {
		String mCount;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Request parameters for the OrderGenjinList message, keyed by the follow-up user id
			// and the order id.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "OrderGenjinList");
			map.put("gjSoufunid", gjsoufunid);
			map.put("orderid", orderid);
			String result = null;
			try {
				// Any exception leaves result null, which onPostExecute handles the same as an
				// empty reply by showing the error view.
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isNullOrEmpty(result)) {
				String res = result;
				try {
					// Takes the first "root" bean for totalcount and isintentuser. An empty parse
					// result throws here, and so does a non-numeric totalcount in parseInt below.
					// The catch logs and shows the error view.
					FollowDetailInfo mResult = XmlParserManager.getBeanList(res,"root", FollowDetailInfo.class).get(0);
					 mCount = mResult.totalcount;
					 isintentuser = mResult.isintentuser;
					 // Example: totalcount "0" shows the empty view without reading the genjin
					 // beans, while "3" goes on to parse them.
					 gjlist = XmlParserManager.getBeanList(result,"genjinstage", GenjinStateInfo.class);
					 if(Integer.parseInt(mCount) > 0){
					    	
					    	// The field is reassigned, and the adapter reads this field on every
					    	// call, so the notify below picks up the new records.
					    	list = XmlParserManager.getBeanList(result,"genjin", GenjinInfo.class);
						if (list != null) {
							followadapter.notifyDataSetChanged(); 
							// A fresh footer is inflated on every successful load, but it is
							// attached only when the list has no footer yet.
							View view = LayoutInflater.from(mContext).inflate(R.layout.orderdetail_item, null);
							// A footer is added on the first successful load only. Later retries
							// or resumes keep the single orderdetail_item view below the list.
							if (lv.getFooterViewsCount() == 0) {
								lv.addFooterView(view);
							}
							onPageLoadSuccess();
						} else {
							onPageLoadNull();
						}
					 }else {
						 onPageLoadNull();
					 }
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			}else {
	    		onPageLoadError();
			}
		}

	}
	
	/**
	 * 四宫格图片的适配器
	 */
	class FollowDetailGridAdapter extends BaseAdapter {
		/**
		 * mlist holds the cells shown; imglist is the full set of filtered URLs handed to the
		 * image pager.
		 */
		private List<String> mlist;
		private List<String> imglist;
		private LayoutInflater inflater;
		private Context context;

		public FollowDetailGridAdapter(Context context, List<String> mlist) {
			this.context = context;
			this.mlist = mlist;
			inflater = LayoutInflater.from(context);
		}
		public FollowDetailGridAdapter(Context context, List<String> mlist,List<String> imglist) {
			this.context = context;
			this.mlist = mlist;
			this.imglist = imglist;
			inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.img_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.gv_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(mlist.get(position), holder.img);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(KeHuDetailActivity.this,ImagePagerActivity.class);
					// As built by FollowDetailadapter, mlist is always a prefix of imglist, so the
					// tapped position points at the same image in the pager.
					intent.putStringArrayListExtra("url", (ArrayList<String>) imglist);
					intent.putExtra("position", position);
					startActivity(intent);
					// Marks the return from the pager so onResume keeps the loaded rows and their
					// expanded state.
					isEnth = true;
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			ImageView img;
		}
	}

	/**
	 * 加载跟进详情的适配器
	 */

	class FollowDetailadapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public FollowDetailadapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the activity's list field, which each successful load replaces.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) { 
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.kehu_item, null);
				holder = new ViewHolder();
				holder.follow_data = (TextView) convertView.findViewById(R.id.follow_data);
				holder.follow_time = (TextView) convertView.findViewById(R.id.follow_time);
				holder.follow_message = (TextView) convertView.findViewById(R.id.follow_message);
				holder.follow_from = (TextView) convertView.findViewById(R.id.follow_from);
				holder.follow_place = (TextView) convertView.findViewById(R.id.follow_place);
				holder.follow_grid = (GridView) convertView.findViewById(R.id.follow_grid);
				holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
				holder.follow_detail_ll = (LinearLayout) convertView.findViewById(R.id.follow_detail_ll);
				holder.follow_where_ll = (LinearLayout) convertView.findViewById(R.id.follow_where_ll);
				holder.follow_from_ll = (LinearLayout) convertView.findViewById(R.id.follow_from_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			/** 如果有图片 则显示更多 没有则隐藏 */
			holder.follow_detail_ll.setVisibility(View.VISIBLE);
			
			/** 判断时间 */
			String createtime = list.get(position).createtime;
			if (!StringUtils.isNullOrEmpty(createtime)) {
				
				// The date line shows StringUtils.formatDate of the timestamp, and the time line
				// shows the text after its first space.
				holder.follow_data.setText(StringUtils.formatDate(createtime).substring(0,StringUtils.formatDate(createtime).length()));
				holder.follow_time.setText(createtime.split(" ")[1]);
			}
			holder.follow_message.setText(list.get(position).content);
			/** 判断是谁发的 */
			String sendername = list.get(position).sendername;

			// Both sender name and type give "来自type  name发送", only a type gives "来自type", and an
			// empty type gives name followed by "发送".
			holder.follow_from_ll.setVisibility(View.VISIBLE);
			if ((!StringUtils.isNullOrEmpty(sendername)) && (!StringUtils.isNullOrEmpty(list.get(position).sendertype))) {
				holder.follow_from.setText("来自"+list.get(position).sendertype+"  "+sendername + "发送");
			} else if (StringUtils.isNullOrEmpty(sendername)&& (!StringUtils.isNullOrEmpty(list.get(position).sendertype))) {
				if((!StringUtils.isNullOrEmpty(sendername))&&(StringUtils.isNullOrEmpty(list.get(position).sendertype))){
					holder.follow_from_ll.setVisibility(View.GONE);
				}else{
					holder.follow_from.setText("来自"+list.get(position).sendertype);
				}
			} else
				holder.follow_from.setText(sendername+"发送");

			/** 判断发送位置 有则显示 没有则隐藏 */
			String sendpostion = list.get(position).sendpostion;

			// Shown again on every bind so a recycled row that hid it earlier does not stay
			// hidden.
			holder.follow_where_ll.setVisibility(View.VISIBLE);
			if (!StringUtils.isNullOrEmpty(sendpostion)) {

				holder.follow_place.setText(sendpostion);
			} else {
				holder.follow_where_ll.setVisibility(View.GONE);
			}
			/** 判断是否有图片 有图片显示 没有图片隐藏 */
			List<String> ulist = new ArrayList<String>();
			final String pics = list.get(position).pics;

			final List<String> glist1 = new ArrayList<String>();
			
			ulist.clear();
			glist1.clear();
			if (!StringUtils.isNullOrEmpty(pics)) {
				holder.follow_grid.setVisibility(View.VISIBLE);
				/** 用,分割字符串 */
				String[] picArray = pics.split(",");
				for (int i = 0; i < picArray.length; i++) {
					ulist.add(picArray[i]);
				} 
				if (ulist != null) {
					// Keeps only entries that start with "http:". Example:
					// "http:a,http:b,https:c,http:d,http:e" yields a, b, d and e, because "https:"
					// does not match.
					for (int i = 0; i < ulist.size(); i++) {
						if (ulist.get(i).startsWith("http:")) {
							glist1.add(ulist.get(i) );
						}
					}
				}

				final List<String> glist2 = new ArrayList<String>();
				glist2.clear();
				final List<String> mlist = new ArrayList<String>();
				mlist.clear();
				
				// With the four URLs above, the grid shows a, b and d and the more bar stays
				// visible; three or fewer show in full.
				if (glist1.size() > 3) {
					
					for (int i = 0; i < 3; i++) {
						glist2.add(glist1.get(i));
					}
					holder.follow_detail_ll.setVisibility(View.VISIBLE);
				} else {
					for (int i = 0; i < glist1.size(); i++) {
						glist2.add(glist1.get(i));
					}
					// Rows that already show every image are recorded like expanded rows, so the
					// restore loop below treats them the same.
					positionlist.add(position);
					holder.follow_detail_ll.setVisibility(View.GONE);
				}

				mlist.addAll(glist2);

				final FollowDetailGridAdapter gridadapter = new FollowDetailGridAdapter(KeHuDetailActivity.this, mlist,glist1);
                final FollowDetailGridAdapter gridadapte = gridadapter;
				holder.follow_grid.setAdapter(gridadapter);
				
				// Expands this row in place: the shared mlist gets every URL, the grid refreshes,
				// and the position is recorded so a later rebind stays expanded.
				holder.tv_more.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mlist.clear();
						mlist.addAll(glist1);
						gridadapte.notifyDataSetChanged();
						positionlist.add(position);
						holder.follow_detail_ll.setVisibility(View.GONE);
					}
				});
				// Restores expansion on rebind: if this position was recorded, the grid shows
				// every URL and the more bar is hidden.
				if(positionlist != null){
					for(int i=0;i<positionlist.size();i++){
						if(positionlist.get(i) == position){
							holder.follow_detail_ll.setVisibility(View.GONE);
							mlist.clear();
							mlist.addAll(glist1);
							gridadapte.notifyDataSetChanged();
						}
					}
				}
			} else {
				// Rows without pictures hide the grid and are recorded as fully shown, which also
				// hides the more bar.
				holder.follow_grid.setVisibility(View.GONE);
				positionlist.add(position);
				holder.follow_detail_ll.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView follow_data, follow_time, follow_message, follow_from,follow_place,tv_more;
			GridView follow_grid;
			LinearLayout follow_detail_ll, follow_where_ll, follow_from_ll;
		}
	}
	/**
	 * Positions of rows showing all their images. Binds can add the same position more than once,
	 * which the lookup loop tolerates. It is cleared only in onResume before a reload.
	 */
	private List<Integer> positionlist = new ArrayList<Integer>();
}
