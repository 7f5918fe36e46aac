/*
 * Loads one product's details from the server each time the screen resumes, then shows its
 * pictures in a swipeable pager with page dots, along with its name, price and unit, and lets the
 * user enter a quantity. The `type` extra selects the mode: "1" adds the product to the static
 * lists held by `MaterialListActivity`, and "0" changes the count of an existing entry there.
 * `ObtainAsyncTask` fills the shared `product` field. The click handler, the `handler` message and
 * the quantity watcher all read that field, so they need a successful fetch first. A confirm click
 * waits on a background thread and then posts a message, so the list update always runs on the
 * main thread through `handler`.
 */
package com.solvivo.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.entity.OrderProducts;
import com.solvivo.home.entity.Product;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddMaterialsActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

	private ViewPager vp;
	private TextView tv_back,tv_name,tv_type,tv_price,tv_xinghao,tv_title,tv_unit,tv_tip;
	private EditText et_number;
	private MyPagerAdapter adapter;
	private List<View> views = new ArrayList<View>();
	private Button btn_add1;
	private LinearLayout ll_cart;
	private ImageView iv_tip;
	private LinearLayout ll_indicator;
	private ImageView[] indicator;
	/**
	 * Mode flag from the intent. "0" edits an existing entry and "1" adds a new one; any other
	 * value leaves the title, button text, back handling and confirm handling unchanged.
	 */
	private String type;
	private String productid;
	private String pics;
	private String defaultpic;
	private String[] pic;
	private RelativeLayout ll;
	private RelativeLayout rl_tip,rl_pageloading;
	private ImageView iv_clickReloadLayer;
	/**
	 * `position` picks the list that the add path searches and extends; `positiongroup` and
	 * `positionchild` locate the entry that the edit path changes.
	 */
	private int position,positiongroup,positionchild;
	/**
	 * `buycount` is the previous quantity as text. It is prefilled in edit mode and compared
	 * against the input by `is_Same`.
	 */
	private String title,buycount;
	/**
	 * Unit text left after dropping the first two characters of a unit that starts with "元/". For
	 * example, "元/平方米" becomes "平方米".
	 */
	private String unit1;
	private ProgressBar pb_progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmaterials);
		initView();
		setListener();
		// Extras are read after the views are bound; nothing here needs them until the fetch
		// started in `onResume` completes.
		productid = getIntent().getStringExtra("productid");
		type = getIntent().getStringExtra("type");
		position = getIntent().getIntExtra("position", 0);
		positiongroup = getIntent().getIntExtra("positiongroup", 0);
		positionchild = getIntent().getIntExtra("positionchild", 0);
		title = getIntent().getStringExtra("title");
		buycount = getIntent().getStringExtra("buycount");
		if ("0".equals(type)) {
			tv_title.setText("修改主材");
			btn_add1.setText("确定");
			ll_cart.setVisibility(View.GONE);
		}else if ("1".equals(type)) {
			// Titles longer than 10 characters are cut. For example, a 12-character title shows
			// its first 10 characters followed by "...".
			tv_title.setText(title.length()>10?title.substring(0, 10)+"...":title);
			btn_add1.setText("加入主材库");
			ll_cart.setVisibility(View.VISIBLE);
		}
	}
	private void setListener() {
		btn_add1.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		ll_cart.setOnClickListener(this);
		vp.setOnPageChangeListener(this);
		rl_pageloading.setOnClickListener(this);
	}
	private void initView() {
		vp = (ViewPager) findViewById(R.id.vp);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_xinghao = (TextView) findViewById(R.id.tv_xinghao);
		et_number = (EditText) findViewById(R.id.et_number);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		btn_add1 = (Button) findViewById(R.id.btn_add1);
		ll_cart = (LinearLayout) findViewById(R.id.ll_cart);
		ll_indicator = (LinearLayout) findViewById(R.id.ll_indicator);
		ll = (RelativeLayout) findViewById(R.id.ll);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		rl_pageloading = (RelativeLayout) findViewById(R.id.rl_pageloading);
		iv_clickReloadLayer = (ImageView) findViewById(R.id.iv_clickReloadLayer);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
	}
	//初始化小圆点
	private void initIndicator(){
		// Rebuilds the dots from scratch on each call, so repeated fetches do not stack old dots;
		// the first dot is highlighted to match page 0.
		View v  = findViewById(R.id.ll_indicator);
		indicator = new ImageView[views.size()];
        ((ViewGroup)v).removeAllViews();
		for (int i = 0; i < pic.length; i++) {
			ImageView imgView = new ImageView(this);
			// Each dot is 15×15 pixels with 7 pixels on each side and 10 above and below.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15,15);
			params.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params);
			indicator[i] = imgView;
			if (i == 0) {
				indicator[i].setBackgroundResource(R.drawable.timedian_true);
			} else {
				indicator[i].setBackgroundResource(R.drawable.timedian_false);
			}
			((ViewGroup) v).addView(indicator[i]);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The loading overlay is clickable, so tapping it (including its reload icon) starts
		// another fetch.
		case R.id.rl_pageloading:
			new ObtainAsyncTask().execute();
			break;
		case R.id.tv_back://返回
			// In edit mode an unchanged quantity closes at once; otherwise a dialog asks before
			// discarding. The hardware back key in `onKeyDown` takes the same path.
			if ("0".equals(type)) {
				if (is_Same()) {
					finish();
				}else {
					isConfirmReturn();
				}
			}else if ("1".equals(type)) {
				finish();
			}
			break;
		case R.id.ll_cart://购物车
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-某条主材详情", "点击", "购物车");
			// Closes with result code 1 and no data.
			setResult(1, null);
			finish();
			break;
		case R.id.et_number://输入数量
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-某条主材详情", "点击", "输入数量");
			break;
		case R.id.btn_add1://加入主材库
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-某条主材详情", "点击", "确定");
			// Rejects empty input, the literal text "0", and any text that `StringUtils.isArea`
			// does not accept; only accepted input reaches the parsing below.
			if (StringUtils.isNullOrEmpty(et_number.getText().toString())||"0".equals(et_number.getText().toString())||!StringUtils.isArea(et_number.getText().toString())) {
				Utils.toast(mContext, "请输入正确的主材数量（如果以延米、米、平方米为单位的最多可输入两位小数）");
			}else {
				// Units containing "米" are parsed into the float `num1` and all others into the
				// int `num`. The handler repeats the same unit test to pick which field it reads.
				if (product.unit.contains("米")) {
					num1 = Float.valueOf(et_number.getText().toString());
				}else {
					num = Integer.valueOf(et_number.getText().toString());
				}
				if ("1".equals(type)) {
					animation(ll);
				}
				// The button stays disabled until the handler has applied the change, which blocks
				// a second submit during the delay.
				btn_add1.setClickable(false);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							if ("1".equals(type)) {
								// The 1000 ms sleep in add mode matches the length of the
								// animation, so the list is updated after the view has finished
								// shrinking.
								Thread.sleep(1000);
							}
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			break;
		}
	}
	
	/**
	 * Integer quantity for units without "米"; it keeps its value between confirms until the next
	 * valid input overwrites it.
	 */
	private int num = 1;
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Resets every dot to unselected, then highlights the one for the page just shown.
		for (int i = 0; i < indicator.length; i++) {
			indicator[i].setBackgroundResource(R.drawable.timedian_false);
		}
		indicator[position].setBackgroundResource(R.drawable.timedian_true);
	}
	/**
	 * Pager adapter whose pages are the given views themselves, used as their own keys.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		private List<View> list;

		public MyPagerAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page whenever the data set is
			// reported as changed.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero pages.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(list.get(position));
			// The view is returned as the page key, which is why `isViewFromObject` compares by
			// identity.
			return list.get(position);
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	
	//修改数量时，如果点击里返回键，询问是否保存
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity does not close on its own while
		// the discard dialog is shown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ("0".equals(type)) {
				if (is_Same()) {
					finish();
				}else {
					isConfirmReturn();
				}
			}else if ("1".equals(type)) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private boolean is_Same(){
		// True only when the input is non-empty, passes `isArea`, and equals `buycount` as a
		// float. For example, "2" and "2.00" count as the same, while empty or rejected input
		// counts as changed.
		boolean flag = false;
		UtilsLog.e("打印", buycount);
		UtilsLog.e("打印", et_number.getText().toString());
		if (!(StringUtils.isNullOrEmpty(et_number.getText().toString())||!StringUtils.isArea(et_number.getText().toString()))) {
			float be_count = Float.valueOf(buycount);
			float af_count = Float.valueOf(et_number.getText().toString());
			if (be_count == af_count) {
				flag = true;
			}
		}
		return flag;
	}
	//拖进购物车使用的动画
	private void animation(View view) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f); 
		// Shrinks the view to nothing around a pivot at 95% of its width and 5% above its top,
		// while fading it out over the same 1000 ms. `AnimationSet(true)` makes both parts share
		// one interpolator.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, -0.05f); 
		scaleAnimation.setDuration(1000);
		alphaAnimation.setDuration(1000);
		AnimationSet animationSet = new AnimationSet(true); 
		animationSet.addAnimation(scaleAnimation); 
		animationSet.addAnimation(alphaAnimation); 
		view.startAnimation(animationSet); 
	}
	// 确认是否返回，是否放弃本次修改
 	private void isConfirmReturn() {
 		// "是" dismisses the dialog and closes the screen, dropping the edit; "否" only dismisses
 		// the dialog.
 		new SolvivoDialog.Builder(this).setTitle("提示").setMessage("是否放弃本次修改?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	/**
	 * Created on the main thread, so `handleMessage` runs there. Only message code 1, posted by
	 * the confirm thread, is handled.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if ("1".equals(type)) {
					// Builds a new order line from the fetched product and the parsed quantity.
					OrderProducts order = new OrderProducts();
					order.productid = product.productid;
					order.price = product.price;
					order.title = product.title;
					order.subcagoryid = product.subcategoryid;
					order.subcagoryname = product.subcategoryname;
					if (product.unit.contains("米")) {
						order.buycount = num1+"";
					}else {
						order.buycount = num+"";
					}
					if (product.unit.startsWith("元/")) {
						order.unit = unit1;
					}else {
						order.unit = product.unit;
					}
					order.defaultpic = product.defaultpic;
					
					// `isHas` returns -1 when the product is not yet in the list at `position`;
					// otherwise its index is used to add the new quantity to that entry.
					int has = MaterialListActivity.isHas(position,productid);
					MaterialListActivity.haveChange = true;
					if (has == -1) {
						MaterialListActivity.addParentList(position,order);
					}else {
						if (product.unit.contains("米")) {
							MaterialListActivity.addParentListCount(position,has,num1);
						}else {
							MaterialListActivity.addParentListCount(position,has,num);
						}
					}
					Utils.toast(mContext, "成功加入购物车");
					btn_add1.setClickable(true);
				}else if ("0".equals(type)) {
					// Edit mode returns result code 3 with `changetype` "1", updates the count at
					// the group and child position, and closes.
					Intent intent = new Intent();
					intent.putExtra("changetype", "1");
					setResult(3, intent);
					if (product.unit.contains("米")) {
						MaterialListActivity.changeCount(positiongroup,positionchild,num1);
					}else {
						MaterialListActivity.changeCount(positiongroup,positionchild,num);
					}
					Utils.toast(mContext, "修改成功");
					btn_add1.setClickable(true);
					finish();
				}
				
				break;
			}
		}
	};
	/**
	 * Stays null until the first fetch is parsed; the click and handler paths read it.
	 */
	private Product product;
	/**
	 * Text from before the latest edit, kept so the watcher can restore it.
	 */
	private String valueOf;
	/**
	 * Keeps the quantity watcher from being attached again on later fetches, since `onResume`
	 * refetches every time.
	 */
	private boolean watcherAdded;
	private float num1;
	private class ObtainAsyncTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		};
		@Override
		protected String doInBackground(String... params) {
			// Requests message "product" for the current `productid`. Any exception leaves the
			// result null, which leads to the error overlay.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "product");
			map.put("productid", productid);
			String res = null;
			try {
				res = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The loading overlay is hidden before the result is checked. onPageLoadError then
			// shows it again with the reload icon when the result is null or cannot be read.
			onPageLoadSuccess();
			if (result != null) {
				try {
					// A parse failure, or any exception in the UI filling that follows, is caught
					// below and shows the reload overlay.
					product = XmlParserManager.getBean(result,"root",Product.class);
					UtilsLog.e("-----", product.toString());
					// Units without "米" get a numeric keyboard for whole numbers. Metre-based
					// units keep their input type and get a watcher that reverts rejected text.
					if (!product.unit.contains("米")) {
						et_number.setInputType(InputType.TYPE_CLASS_NUMBER);
					}else if (!watcherAdded) {
						watcherAdded = true;
						et_number.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// Text that `SFRegexes.IsAreaNum` rejects is replaced by the text
								// from `beforeTextChanged`. That `setText` call re-enters this
								// watcher once with accepted text, and the cursor is then moved to
								// the end.
								if (!StringUtils.isNullOrEmpty(s.toString())&&!SFRegexes.IsAreaNum(s.toString(),6,2)) {
									et_number.setText(valueOf);
									valueOf = s.toString();
									et_number.setSelection(et_number.getText().toString().length());
								}
							}
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {
								valueOf = String.valueOf(s);
							}
							@Override
							public void afterTextChanged(Editable s) {
							}
						});
					}
					if ("0".equals(type)) {
						// Drops a trailing ".00" before showing the old quantity. For example,
						// "3.00" shows as "3", while "2.50" is shown as is.
						if (buycount.endsWith(".00")) {
							et_number.setText(buycount.substring(0,buycount.length()-3));
							et_number.setSelection(buycount.substring(0,buycount.length()-3).length());
						}else {
							et_number.setText(buycount);
							et_number.setSelection(buycount.length());
						}
					}else if ("1".equals(type)){
						// Add mode always starts from a quantity of 1.
						et_number.setText("1");
						et_number.setSelection(1);
					}
					
					tv_xinghao.setText(product.brandname);
					tv_name.setText(product.title);
					tv_type.setText(product.subcategoryname);
					tv_price.setText(product.price);
					if (product.unit.startsWith("元/")) {
						unit1 = product.unit.substring(2,product.unit.length());
						tv_unit.setText(unit1);
					}else {
						tv_unit.setText(product.unit);
					}
					defaultpic = product.defaultpic;
					pics = product.pics;
					// `pics` is split on commas into one page per picture. For example, "a,b"
					// gives two pages plus dots, and a single picture gets no dots. An empty value
					// falls back to one page showing `defaultpic`.
					if (!StringUtils.isNullOrEmpty(pics)) {
						pic = pics.split(",");
						// Cleared first because every resume repeats the fetch and would otherwise
						// append duplicate pages.
						views.clear();
						for (int i = 0; i < pic.length; i++) {
							UtilsLog.e("-----", pic[i]);
							View view = LayoutInflater.from(AddMaterialsActivity.this).inflate(R.layout.addmaterials_img, null);
							ImageView iv = (ImageView) view.findViewById(R.id.iv);
							ImageLoader.getInstance().displayImage(pic[i], iv);
							views.add(view);
						}
						adapter = new MyPagerAdapter(views);
						vp.setAdapter(adapter);
						if (pic.length>1) {
							initIndicator();
						}
					}else {
						views.clear();
						View view = LayoutInflater.from(AddMaterialsActivity.this).inflate(R.layout.addmaterials_img, null);
						ImageView iv = (ImageView) view.findViewById(R.id.iv);
						ImageLoader.getInstance().displayImage(defaultpic, iv);
						views.add(view);
						adapter = new MyPagerAdapter(views);
						vp.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			} else {
				onPageLoadError();
			}
		}
	}
	/**
	 * 页面没有加载出来的时候可以调用
	 */
	protected void onPageLoadBefore(){
		// Shows the overlay with the spinner and hides the reload icon; any exception from the
		// view calls is ignored.
		try{
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
		}catch(Exception e){
		}
	}
	/**
	 * 加载完成后调用
	 */
	protected void onPageLoadSuccess(){
		// Hides the whole overlay, including the spinner and the reload icon.
		try{
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		}catch(Exception e){
		}
	}
	/**
	 * 加载出错的时候可以调用
	 */
	protected void onPageLoadError(){
		// Shows the overlay with the reload icon instead of the spinner; tapping the overlay
		// retries through `onClick`.
		try{
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.GONE);
		}catch(Exception e){
		}
	}
	
	@Override
	protected void onResume() {
		// Fetches on every resume, including the first start, so the shown data and views are
		// rebuilt each time the screen returns.
		super.onResume();
		new ObtainAsyncTask().execute();
	}
}
