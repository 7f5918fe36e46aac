/*
 * Shows the design packages offered for the city in CityHolder and returns the user's choice with
 * result code 1. LoadPackagesTask fetches the "DesignerBag" message through ImageUploader.request
 * and parses the reply twice: JsonParser2 yields the packages and parseNestedList yields, per
 * package, its list of styles. onItemClick reads both lists at the same position: a package with
 * styles opens SelectDesignStyle for a result, one without returns its id, name and price at once.
 * onActivityResult forwards the chosen style together with the stored package fields. Tapping the
 * error area runs the load again.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.MyPackage;
import com.solvivo.jc.entity.MyStyle;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.LogUtils;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SelectDesignPackage extends BaseActivity implements OnItemClickListener {
	private LinearLayout errorLayout;
	private RelativeLayout emptyLayout;
	private ListView packageListView;
	private String packageName;
	private String styleName;
	private String styleId;
	private Dialog loadingDialog;
	/**
	 * Both lists are filled by addAll in showPackages and are not cleared before a reload.
	 */
	private ArrayList<MyPackage> packages = new ArrayList<MyPackage>();// 设计包
	private ArrayList<ArrayList<MyStyle>> stylesByPackage = new ArrayList<ArrayList<MyStyle>>();
	private String packagePrice;
	private String packageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.selectdesignpackage);
		setTitle("选择设计包");
		setLeft1("取消");
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_false);
		errorLayout = (LinearLayout) findViewById(R.id.ll_loading_error);
		packageListView = (ListView) findViewById(R.id.lv_designpackege);

		packageListView.setOnItemClickListener(this);
		// Tapping the error area starts a new load, handled in onClick.
		errorLayout.setOnClickListener(this);
		new LoadPackagesTask().execute();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_loading_error:
			new LoadPackagesTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		packageId = packages.get(position).dpid;
		packageName = packages.get(position).name;
		packagePrice = packages.get(position).price;
		// The bounds check covers a style list shorter than the package list, such as when
		// parseNestedList returned null and nothing was added.
		if (position < stylesByPackage.size() && !stylesByPackage.get(position).isEmpty()) {
			LogUtils.d("MainAvtivity", packageName);
			Intent intent = new Intent(SelectDesignPackage.this, SelectDesignStyle.class);
			intent.putExtra("style", stylesByPackage.get(position));// 设计风格
			// Request code 111 is not checked in onActivityResult; only the result code is.
			startActivityForResult(intent, 111);
		} else {
			Intent intent = new Intent();
			intent.putExtra("packegeid", packageId);
			intent.putExtra("packegename", packageName);
			intent.putExtra("price", packagePrice);
			// Callers receive result code 1 rather than RESULT_OK, and the style screen is
			// expected to answer with 1 too.
			setResult(1, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, and data is then read without a null check.
		if (resultCode == 1) {
			styleName = data.getStringExtra("stylename");
			styleId = data.getStringExtra("styleid");
			LogUtils.d("MainActivity", "设计包：" + styleId);
			Intent intent = new Intent();
			intent.putExtra("stylename", styleName);
			intent.putExtra("styleid", styleId);
			intent.putExtra("packegeid", packageId);
			intent.putExtra("packegename", packageName);
			intent.putExtra("price", packagePrice);
			setResult(1, intent);
			finish();
		}
	}

	private class LoadPackagesTask extends AsyncTask<String, Void, String> {
		/**
		 * Set in onCancelled and checked once in doInBackground before the request is sent.
		 */
		private boolean cancelled;

		protected void onPreExecute() {
			super.onPreExecute();
			emptyLayout.setVisibility(View.INVISIBLE);
			// Shown on the UI thread before the background request; showPackages dismisses it.
			loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在加载");
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if the request throws, which showPackages turns into the empty view.
			String httpResultStr = null;
			if (!cancelled) {
				try {
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("messagename", "DesignerBag");
					paramsMap.put("city", CityHolder.cityName);
					// Only the first 20 packages are requested.
					paramsMap.put("pagesize", "20");
					httpResultStr = ImageUploader.request(paramsMap);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return httpResultStr;
		}

		protected void onPostExecute(String result) {
			showPackages(result);
		}

		/**
		 * Runs on the UI thread from onPostExecute.
		 */
		protected void showPackages(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result != null) {
				try {
					ArrayList<MyPackage> beanList = JsonParser2.parseList(result, "package",
							MyPackage.class);// 获取设计包的数据
					// Returns null when no style field was read, leaving stylesByPackage
					// unchanged.
					ArrayList<ArrayList<MyStyle>> beanList2 = parseNestedList(result, "package", "style", MyStyle.class);
					if (beanList != null) {
						packages.addAll(beanList);
					}
					if (beanList2 != null) {
						stylesByPackage.addAll(beanList2);
					}

					// A new adapter over the shared packages list, so earlier loads stay in it.
					packageListView.setAdapter(new PackageAdapter(packages));
					LogUtils.d("MainActivity", stylesByPackage.toString());
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure shows the empty view; any adapter set earlier remains.
					showEmpty();
				}
			}else{
				showEmpty();
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			cancelled = true;
		}

	}
	public void showEmpty(){
		emptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 解析按父节点分组的对象列表，没有读到任何字段时返回null
	 */
	public static <T> ArrayList<ArrayList<T>> parseNestedList(String xml, String parentTag, String tag,
			Class<T> clazz) throws Exception {
		// Created at START_DOCUMENT; a package is added to it when its end tag is reached.
		ArrayList<ArrayList<T>> mList = null;
		ArrayList<T> list = null;
		T item = null;
		// Counts fields written; zero makes the method return null even if empty groups were
		// built.
		int nodecount = 0;
		try {
			XmlPullParser parser;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			String tagName;

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					mList = new ArrayList<ArrayList<T>>();
					break;
				case XmlPullParser.START_TAG:
					// The lowercased name is matched against public fields and the item tag, while
					// the parent tag is matched case-sensitively on the raw name.
					tagName = parser.getName().toLowerCase();
					if (parentTag.equals(parser.getName()))
						list = new ArrayList<T>();
					// Inside an item, each child tag names a public field; a tag with no matching
					// field throws, is printed and skipped, and a failed nextText falls back to
					// the current text.
					if (item != null) {
						try {
							Field field = item.getClass().getField(tagName);
							if (field != null) {
								nodecount++;
								try {
									field.set(item, parser.nextText());
								} catch (Exception e) {
									field.set(item, parser.getText());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The item is created after the field step, so its own start tag is never
					// looked up as a field; for <package><style><name>A</name></style></package>
					// the result is one group holding one item with name "A".
					if (tagName.equals(tag))
						item = clazz.newInstance();
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase(parser.getName())) {
						if (item != null) {
							list.add(item);
							item = null;
						}
					} else if (parentTag.equals(parser.getName())) {
						// A parent with no items still adds an empty list, keeping groups in step
						// with the package list's positions.
						mList.add(list);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parser or reflection failure is rethrown as SolviVoNetException.
			throw new SolviVoNetException(e.getMessage(), e);
		}
		if (nodecount == 0) {
			mList = null;
		}
		return mList;
	}

	class PackageAdapter extends BaseAdapter {
		private List<MyPackage> packageList;

		public PackageAdapter(ArrayList<MyPackage> list) {

			this.packageList = list;

		}

		public int getCount() {
			return packageList.size();
		}

		public Object getItem(int position) {
			return packageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView nameView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and reused, with the name view cached in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SelectDesignPackage.this).inflate(R.layout.list_packege, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_packege);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(packageList.get(position).name);
			return convertView;
		}
	}
}
