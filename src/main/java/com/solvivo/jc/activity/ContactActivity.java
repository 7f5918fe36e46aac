/*
 * Fetches a list of contact phone numbers from the server, shows them, and dials the one the user
 * taps. onCreate binds the views, attaches a ContactAdapter over allContacts and starts a
 * LoadContactsTask. The task sends the request off the UI thread. Back on the UI thread it parses
 * the reply into the shared tel and fetchedContacts, appends the items to allContacts, and
 * switches between the list and the empty view. Tapping the empty view starts the task again. The
 * static parseXml is a separate reader that fills a bean's public fields from XML tags by
 * reflection.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ContactItem;
import com.solvivo.jc.entity.ContactResult;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ContactActivity extends BaseActivity{

	ListView contactList;
	ContactAdapter adapter;
	// 加载为空时
	private ImageView emptyView;
	private TextView contactTextView;
	/**
	 * Main number from the last successful response; every row displays it and it prefixes each
	 * dialed extension.
	 */
	private String tel;
	/**
	 * The adapter holds this same list object, so new rows must be added in place rather than by
	 * reassigning the field.
	 */
	private List<ContactItem> allContacts = new ArrayList<ContactItem>();
	/**
	 * Items of the most recent response; replaced on each load and read by position in the item
	 * click handler.
	 */
	private List<ContactItem> fetchedContacts = new ArrayList<ContactItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.contact);
		setTitle("联系电话");
		setLeft1("返回");
		findViews();
		setupAndLoad();
		bindClickListeners();
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-"+"立即咨询","点击","拨打");
				LogUtils.d("MainActivity", "点我了吗");
				String phonenum = fetchedContacts.get(position).ext;
				// The comma makes the dialer pause before sending the extension: tel "4001234567"
				// and ext "8021" dial "4001234567,8021".
				CameraIntentUtils.callPhone(ContactActivity.this, tel+","+phonenum);
			}
		});
	}
	
	
	private void bindClickListeners() {
		emptyView.setOnClickListener(this);
	}

	private void setupAndLoad() {
		adapter = new ContactAdapter(allContacts);
		contactList.setAdapter(adapter);
		// execute is given a String[], so the varargs array that doInBackground receives can be
		// cast to String[].
		new LoadContactsTask().execute(new String[0]);
	}

	/**
	 * 绑定控件
	 */
	private void findViews() {
		contactList = (ListView) findViewById(R.id.lv_contact);
		emptyView = (ImageView) findViewById(R.id.iv_null);
		contactTextView = (TextView) findViewById(R.id.tv_contact);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_null:// 重新加载
			new LoadContactsTask().execute(new String[0]);
			break;
		}
	}

	/**
	 * 加载为空时，切换到错误提示View
	 */
	protected void showEmptyState() {
		try {
			contactList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			contactTextView.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 加载成功，切换到内容加载界面
	 */
	protected void showContentState() {
		try {
			contactList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			contactTextView.setVisibility(View.VISIBLE);
			// Removing the divider drawable while keeping a height of 20 leaves blank 20-pixel
			// gaps between rows.
			contactList.setDivider(null);
			contactList.setDividerHeight(20);

		} catch (Exception e) {

		}
	}
	
	private class LoadContactsTask extends AsyncTask<Object, Object, Object> {
		private boolean cancelled;
		/**
		 * Created along with the task, so each reload gets its own dialog; it is shown in
		 * onPreExecute and dismissed in handleResult.
		 */
		Dialog loadingDialog = ToastUtils2.createLoadingDialog(mContext, "正在加载");
		
		@Override
		protected Object doInBackground(Object... params) {
			return requestContacts((String[])params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleResult((String)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}
		/**
		 * Runs on the background thread and ignores params. Any request failure is printed and
		 * becomes a null result, which handleResult treats as a failed load.
		 */
		protected String requestContacts(String[] params) {
			String result = null;
			if (!cancelled) {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("messagename", "zhuangxiutel");
				try 
				{
					result = ImageUploader.request(maps);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
			}
			return result;
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result != null) {
				showContentState();
				try {
					LogUtils.d("MainActivity", result);
					// The same body is parsed twice: once as a whole to get tel, and once for its
					// "item" list.
					ContactResult contactResult = JsonParser2.parse(result, ContactResult.class);
					LogUtils.d("MainActivity", contactResult.toString());
					ArrayList<ContactItem> contactItems = JsonParser2.parseList(result, "item", ContactItem.class);
					tel = contactResult.tel;
					fetchedContacts = contactItems;
					
					if(fetchedContacts==null){
						ToastUtils2.showToast(mContext, "暂无联系电话");
						showEmptyState();
						return;
					}

					// A body that fails to parse throws; the catch below then shows the empty
					// view so the load can be retried. Each successful reload
					// appends to allContacts without clearing it, so rows repeat.
					allContacts.addAll(fetchedContacts);
					adapter.notifyDataSetChanged();
					
				} catch (Exception e) {
					e.printStackTrace();
					showEmptyState();
					ToastUtils2.showToast(mContext, "加载失败");
				}

			} else {// 加载为空
				showEmptyState();
				ToastUtils2.showToast(mContext, "加载失败");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			// requestContacts reads this flag only before building the request.
			cancelled = true;
		}
	}

	private class ContactAdapter extends BaseAdapter {
		private List<ContactItem> items;
		private LayoutInflater inflater;

		public ContactAdapter(List<ContactItem> mList) {
			this.items = mList;
			inflater = LayoutInflater.from(ContactActivity.this);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep their ViewHolder in the view's tag, so findViewById runs only when a
		 * row is first inflated. The phone column shows the activity's current tel on every row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactItem item = items.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ContactActivity.this).inflate(R.layout.contact_item, parent, false);
				holder = new ViewHolder();
				holder.cityView = (TextView) convertView.findViewById(R.id.tv_city);
				holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.shortPhoneView = (TextView) convertView.findViewById(R.id.tv_shortphone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.shortPhoneView.setText(item.ext);
			holder.phoneView.setText(tel);
			holder.cityView.setText(item.cityname);
				
			return convertView;
		}

		private class ViewHolder {
			TextView cityView;
			TextView phoneView;
			TextView shortPhoneView;
		}

	}
	
	/**
	 * Reads fields from the last element named root: each later start tag whose lower-cased name
	 * matches a public field of clazz is set to that tag's text. Returns null when no field was
	 * matched; any parse failure is rethrown as SolviVoNetException.
	 */
	public static <T> T parseXml(String xml, String root,Class<T> clazz) throws Exception {
		int nodecount=0;
		T item = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(xml));
			int event = pullParser.getEventType();// 第一个事件
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Names are lower-cased before the lookup, so <Name> and <name> both match a
					// field called name.
					String name = pullParser.getName().toLowerCase();
					// Tags are applied only after a root element has been seen, so tags before the
					// first root are ignored. Each later root creates a new instance, so only the
					// last root's fields are returned.
					if (item != null) 
					{
						try {
							// getField finds only public fields, including inherited ones, and
							// throws when none matches; that exception is printed and the tag is
							// skipped.
							Field feild = item.getClass().getField(name);
							if (feild != null) {
								nodecount++;
								try {
									// nextText reads the text of a leaf tag and fails on a tag
									// with child elements. The field must accept a String, or both
									// this set and the fallback throw, and the outer catch prints
									// the error.
									feild.set(item, pullParser.nextText());
								} catch (Exception e) {
									feild.set(item, pullParser.getText());
								}
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}

					}
					if (name.equals(root)) 
					{
						item = clazz.newInstance();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				event = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		// Example: with root "item", <list><item><name>A</name></item></list> creates one instance
		// at <item>, sets its public field name to "A", and returns it with nodecount 1. Input
		// whose tags match no field returns null.
		if (nodecount == 0)
			return null;
		return item;
	}
	
}
