/*
 * Shows a signed contract's owner name, sign count and photos for the order id passed in the
 * intent. onCreate binds the views, reads the order id and starts loadContractSign. Its callback
 * parses the reply into a CheckContractSignDetail, fills the two text views, splits the image
 * string into imageUrls and hands that array to an ImageAdapter on the GridView. setGridLayout
 * then sizes the grid as one horizontal row with a column per URL. Tapping a non-empty picture
 * opens ImagePagerActivity with the non-empty URLs and the tapped picture's index among them.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.CheckContractSignDetail;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class CheckContractSignActivity extends BaseActivity {
	private TextView customerNameView, signCountView;
	private String orderId;
	private GridView picGridView;
	private RelativeLayout picNoteLayout;
	private View lineView, picNoteContainer;
	private ImageAdapter picAdapter;
	/**
	 * Set from the reply's image string and null until a reply with images arrives; the adapter is
	 * given the same array.
	 */
	private String[] imageUrls = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.activity_check_contractsign);
		setBaseTitle("查看签约信息");
		initViews();
		// Must be read before loadContractSign, which sends it as the Orderid parameter; a missing
		// extra leaves it null.
		orderId = this.getIntent().getStringExtra("orderid");
		loadContractSign();
	}

	public void initViews() {
		customerNameView = (TextView) findViewById(R.id.check_customer_name);
		signCountView = (TextView) findViewById(R.id.check_sign_count);
		picGridView = (GridView) findViewById(R.id.gv_check_pic);
		picNoteLayout = (RelativeLayout) findViewById(R.id.rl_pic_note);
		lineView = findViewById(R.id.view_line);
		// Looks up the same id as picNoteLayout, so both fields refer to one view and the
		// visibility calls on them act on it twice.
		picNoteContainer = findViewById(R.id.rl_pic_note);

	}
	
	/**
	 * Widens the grid so every entry fits in one row and the grid runs sideways instead of
	 * wrapping. Sizes are dp scaled by screen density: with 3 URLs and density 2.0 the grid is 3 ×
	 * 115 × 2 = 690 px wide and each column 110 × 2 = 220 px, the 115 dp step leaving 5 dp beyond
	 * each column.
	 */
	private void setGridLayout(String[] values) {
		int size = values.length;
		int gridviewWidth = 0;
		int itemWidth = 0;
		itemWidth = 110;
		int spacing = 115;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		gridviewWidth = (int) (size * spacing * density);
		itemWidth = (int) (itemWidth * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		picGridView.setVisibility(View.VISIBLE);
		picGridView.setLayoutParams(params); // 设置GridView布局参数
		picGridView.setColumnWidth(itemWidth);// 设置列表项宽
		picGridView.setHorizontalSpacing(5);// 设置列表项水平间距
		picGridView.setStretchMode(GridView.NO_STRETCH);
		// One column per entry, empty URLs included, so blank entries still take a slot.
		picGridView.setNumColumns(size); // 设置列数量=列表集合数
	}
	
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Non-empty URLs in their original order; this is the list handed to the pager, so its
		 * indexes differ from getView positions whenever empty entries come earlier.
		 */
		private ArrayList<String> validImages = new ArrayList<String>(); // 保存有效pic的url
		private String[] imageUrls;
		private Context context;
		private LayoutInflater inflater;

		public ImageAdapter(String[] values, Context context) {
			this.imageUrls = values;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			// 保存有效图片，准备传递过去
			for (int i = 0; i < values.length; i++) {
				if (!StringUtils.isNullOrEmpty(values[i])) {
					validImages.add(values[i]);
				}
			}
		}

		@Override
		public int getCount() {
			// Counts every entry, empty ones included, so each URL slot gets a cell.
			return imageUrls.length > 0 ? imageUrls.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return imageUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates the item layout only when no recycled view is offered; the delete icon is
			// hidden since this screen only displays pictures, and the holder saves the lookups on
			// reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.askproductchange_image_item, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_change_picture);
				viewHolder.deleteView = (ImageView) convertView
						.findViewById(R.id.iv_change_picture_delete);
				viewHolder.deleteView.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Empty entries load nothing and get no click handler.
			if (!StringUtils.isNullOrEmpty(imageUrls[position])) {
				ImageLoader2.getInstance().displayImage(context, imageUrls[position],
						viewHolder.imageView);
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击放大
						Intent intent = new Intent();
						intent.setClass(CheckContractSignActivity.this,
								ImagePagerActivity.class);
						// position indexes imageUrls, but the pager receives validImages; the
						// non-empty entries before it give the index into validImages.
						int index = 0;
						for (int i = 0; i < position; i++) {
							if (!StringUtils.isNullOrEmpty(imageUrls[i])) {
								index++;
							}
						}
						// Example: for imageUrls {"a", "", "b"}, a tap at position 2 counts only
						// "a" before it, so index 1 selects "b" in validImages {"a", "b"}.
						intent.putExtra("position", index);
						intent.putStringArrayListExtra("url", validImages);
						CheckContractSignActivity.this.startActivity(intent);
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView imageView;
			private ImageView deleteView;
		}
	}

	// 获取签约信息（业主姓名、签约数量和图片）
	public void loadContractSign() {
		HashMap<String, String> paramter = new HashMap<String, String>();
		paramter.put("Orderid", orderId);

		// Sends GetContractSign; both the failure callback and an unsuccessful reply show a retry
		// that calls this method again.
		mHttpApi.sendRequest(paramFactory("v4.8", true, "GetContractSign", paramter,
				true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object o) {
				String t = (String) o;
				handleResponse(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UI_Failure(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadContractSign();
					}
				});
			}

			@Override
			public void onStart() {
				super.onStart();
				// UI_Start here and UI_Success in handleResponse bracket the request on the base
				// screen.
				UI_Start();
			}

			public void handleResponse(String response) {
				super.onSuccess(response);
				UI_Success();
				if (!StringUtils.isNullOrEmpty(response)) {
					CheckContractSignDetail mCheckContractSignDetail = JsonParser
							.parse(response, CheckContractSignDetail.class);
					if (mCheckContractSignDetail != null) {
						// The success flag is compared as the string "1"; any other value shows
						// the server's message, if it has one, and the retry screen.
						if (mCheckContractSignDetail.getIsSuccess().equals("1")) {
							customerNameView
									.setText(mCheckContractSignDetail
											.getYzName());
							signCountView.setText(mCheckContractSignDetail.getAmount());
							if (!StringUtils.isNullOrEmpty(mCheckContractSignDetail.getImages())) {
								LogUtils.log("数据","图片路径"+mCheckContractSignDetail.getImages());
								
								// URLs may be separated by an ASCII or a full-width semicolon,
								// tried in that order; a string with neither is one URL.
								// String.split drops trailing empty pieces, so "a;b;" gives {a,
								// b}, while "a;;b" keeps an empty middle entry that becomes a
								// blank cell.
								if (mCheckContractSignDetail.getImages().contains(";")) {
									imageUrls = mCheckContractSignDetail.getImages().split(";");
								} else if (mCheckContractSignDetail.getImages().contains("；")) {
									imageUrls = mCheckContractSignDetail.getImages().split("；");
								} else {
									String[] values = { mCheckContractSignDetail.getImages() };
									imageUrls = values;
								}
								// Can be 0 when the string is only separators, such as ";", in
								// which case nothing is shown and the views keep their current
								// visibility.
								if (imageUrls.length > 0) {
									picNoteLayout.setVisibility(View.VISIBLE);
									picGridView.setVisibility(View.VISIBLE);
									lineView.setVisibility(View.VISIBLE);
									picNoteContainer.setVisibility(View.VISIBLE);
									picAdapter = new ImageAdapter(imageUrls, mContext);
									picGridView.setAdapter(picAdapter);
									setGridLayout(imageUrls);
								}
							} else {
								
								// Hides the whole picture section when the reply has no image
								// string.
								picNoteLayout.setVisibility(View.GONE);
								picGridView.setVisibility(View.GONE);
								lineView.setVisibility(View.GONE);
								picNoteContainer.setVisibility(View.GONE);
							}
						} else {
							if (!StringUtils.isNullOrEmpty(mCheckContractSignDetail.getErrorMessage())) {
								ToastUtils2.showToast(mContext, mCheckContractSignDetail.getErrorMessage());
							}
							UI_Failure(new View.OnClickListener() {
		
								@Override
								public void onClick(View v) {
									loadContractSign();
								}
							});
						}
					}

				} else {
					ToastUtils2.showToast(mContext, "网络连接有误，请稍后再试");
				}
			}

		}, true);
	}
}
