/*
 * Fetches design packages for the user's city on a background task, lists them, and on a tap
 * either returns the package directly or opens SelectDesignStyle when the package has styles. The
 * response is parsed twice: JsonParser2 extracts the packages, and parseStyles extracts one style
 * list per package element. Both lists are appended in order, and onItemClick reads them at the
 * same position. The result goes back with code 1 and extras packegeid, packegename and price,
 * plus stylename and styleid when a style was chosen. Tapping the error layout runs the task
 * again.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.MyPackage;
import com.solvivo.jc.entity.MyStyle;
import com.solvivo.home.net.ApiClient;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 选择设计包
 */
public class SelectDesignPackage extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private LinearLayout loadingErrorLayout;
	private ListView packageListView;
	private RelativeLayout errorLayout;
	//获得设计包-->设计风格--》设计元素
	private ArrayList<MyPackage> packages = new ArrayList<MyPackage>();
	/**
	 * One style list per package, in the same order as packages.
	 */
	private ArrayList<ArrayList<MyStyle>>  packageStyles = new ArrayList<ArrayList<MyStyle>>();
	//选中的设计包及风格信息
	private String styleName,styleId,packageId,packageName,packagePrice;
	private Dialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setView(R.layout.selectdesignpackage);
			setHeaderTitle("选择设计包");
			setLeft1("取消");
			//初始化控件
			errorLayout = (RelativeLayout) findViewById(R.id.rl_false);    
			loadingErrorLayout = (LinearLayout) findViewById(R.id.ll_loading_error);
			packageListView = (ListView) findViewById(R.id.lv_designpackege);
			
			//设置点击事件
			packageListView.setOnItemClickListener(this);
			// Tapping the error area reruns the load task.
			loadingErrorLayout.setOnClickListener(this);
			//执行异步任务
			new LoadPackagesTask().execute();
	}

	@Override
	public void onClick(View v) { 
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_loading_error:
			new LoadPackagesTask().execute();
			break;
		}
	}
	
	//点击列表子项-->设计风格
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same position indexes both packages and packageStyles.
		packageId = packages.get(position).dpid;
		packageName = packages.get(position).name;
		packagePrice = packages.get(position).price;
		if(!packageStyles.get(position).isEmpty()){
			LogUtils.d("MainAvtivity", packageName);
			Intent intent = new Intent(SelectDesignPackage.this, SelectDesignStyle.class);
			intent.putExtra("style", packageStyles.get(position));
			// Request code 111. onActivityResult does not check it and acts on result code 1 only.
			startActivityForResult(intent, 111);
		}else{
			Intent intent = new Intent();
			intent.putExtra("packegeid",packageId);//包id
			intent.putExtra("packegename",packageName); //包名
			intent.putExtra("price",packagePrice); //价格
			// Result code 1, not RESULT_OK, signals a choice to the caller.
			setResult(1, intent);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 forwards the style. Any other code, such as backing out of the style
		// screen, leaves this screen open.
		if(resultCode == 1){
			styleName = data.getStringExtra("stylename");
			styleId = data.getStringExtra("styleid");
			LogUtils.d("MainActivity", "设计包："+styleId);
			Intent intent = new Intent();
			intent.putExtra("stylename", styleName);
			intent.putExtra("styleid", styleId);
			intent.putExtra("packegeid",packageId);//包id
			intent.putExtra("packegename",packageName); //包名
			intent.putExtra("price",packagePrice); //价格
			setResult(1, intent);
			finish();
		}
	}

	private class LoadPackagesTask extends AsyncTask<String, Void, String>{
		private boolean cancelled;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides any earlier error before a new attempt.
			errorLayout.setVisibility(View.INVISIBLE);
			//加载数据时的加载提示框！
			loadingDialog = ToastUtils.showProgressDialog(mContext, "正在加载");
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Skips the request once onCancelled has set the flag.
			if(!cancelled){
				try {
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("messagename", "DesignerBag");
					maps.put("city", mApp.getUserInfo().cityname);
					maps.put("pagesize", "20");
					// Any exception leaves result null, which handleResult shows as the error
					// layout.
					result = ApiClient.request((Map) maps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		protected void handleResult(String result){
			super.onPostExecute(result);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (result != null){
				try {
					//获得包源
					ArrayList<MyPackage> beanList = JsonParser2.getBeanList(result, "package", MyPackage.class);
					//获得风格源
					ArrayList<ArrayList<MyStyle>> beanList2 = parseStyles(result, "package", "style",MyStyle.class);
					if (beanList != null){
						packages.addAll(beanList);
					}
					if (beanList2 != null){
						packageStyles.addAll(beanList2);
					} else if (beanList != null){
						for (int i = 0; i < beanList.size(); i++){
							packageStyles.add(new ArrayList<MyStyle>());
						}
					}
					// A new adapter is built over the shared packages list on each successful
					// load.
					packageListView.setAdapter(new PackageAdapter(packages));
					LogUtils.d("MainActivity",packageStyles.toString());
				} catch (Exception e) {
					e.printStackTrace();
					// The loading dialog was already dismissed above, so a parse failure only
					// needs the error layout.
					showError();
				}
			}else{
				//加载失败，显示错误布局
				showError();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Sets the flag that doInBackground checks before sending the request.
			cancel(true);
			cancelled = true;
		}
	}
	/**
	 * 显示加载失败的布局
	 */
	public void showError() {
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 包类对应的列表适配器
	 */
	class PackageAdapter extends BaseAdapter{
		private List<MyPackage> packages;
		
		public PackageAdapter(ArrayList<MyPackage> mList){
			packages=mList;
		}

		@Override
		public int getCount() {
			return packages.size();
		}

		@Override
		public Object getItem(int position) {
			return packages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row and its cached TextView when one is passed in; otherwise it
		 * inflates a row and tags it with a holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SelectDesignPackage.this).inflate(R.layout.list_packege, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_packege);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.nameText.setText(packages.get(position).name);	
			return convertView;
		}

		class ViewHolder{
			TextView nameText;
		}
	}

	/**
	 * 解析每个设计包下的风格列表
	 * @param xml  数据源
	 * @param parent_root  父节点名
	 * @param root  子节点名
	 * @param cls  子节点对应的实体类
	 * @return 每个父节点下的实体列表，没有解析到任何字段时返回null
	 * @throws Exception
	 */
	public static <T> ArrayList<ArrayList<T>> parseStyles(String xml,String parent_root,String root, Class<T> cls)throws Exception {
		// Walks pull-parser events. Each parent_root start opens a new list, and each root start
		// creates a bean. Later start tags, while a bean exists, fill the bean's public field
		// whose name matches the lower-cased tag. A root end adds the bean to the current list,
		// and a parent_root end adds the list to the result. For example,
		// `<package><style><name>A</name></style></package>` gives one list holding one bean with
		// name "A".
		XmlPullParserFactory sFactory = null;
		XmlPullParser parser = null;
		ArrayList<ArrayList<T>> mList = null;
		ArrayList<T> list = null;
		T bean = null;
		int count = 0;
		try {
			sFactory = XmlPullParserFactory.newInstance();
			parser = sFactory.newPullParser();
			parser.setInput(new StringReader(xml));
			int event;
			String string;
			Field field = null;
			event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					mList = new ArrayList<ArrayList<T>>();
					break;
				case XmlPullParser.START_TAG:
					string = parser.getName().toLowerCase();

					// parent_root is compared case-sensitively with the raw tag name, while root
					// is matched lower-cased at the start and ignoring case at the end.
					if (parent_root.equals(parser.getName())) {
						list = new ArrayList<T>();
					}
					if (bean != null) {
						try {
							field = bean.getClass().getField(string);
							if (field != null) {
								count++;
								try {
									// nextText reads the element's text. If it fails, the current
									// event text is used instead.
									field.set(bean, parser.nextText());
								} catch (Exception e) {
									field.set(bean, parser.getText());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (string.equals(root)) {
						// The bean is created after the field step, so the root tag itself is not
						// looked up as a field of a previous bean.
						bean = cls.newInstance();
					}
					break;
				case XmlPullParser.END_TAG:
					if (root.equalsIgnoreCase(parser.getName())) {
						if (bean != null) {
							list.add(bean);
							bean = null;
						}
					} else if (parent_root.equals(parser.getName())) {
						mList.add(list);
					}
					break;

				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error is rethrown as SolviVoNetException, which handleResult catches and
			// shows as the error layout.
			throw new SolviVoNetException(e.getMessage(), e);
		}
		// No matched field at all yields null, even when package elements were found.
		if (count == 0) {
			mList = null;
		}
		return mList;
	} 
}
