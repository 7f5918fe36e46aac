package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.DocumentaryFollowDetail;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.pelmetro.homecloud.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 跟进详情
 * 
 */
public class DocumentaryActivity extends BaseActivity {
	@ViewInject(id = R.id.riv_logo)
	private ImageView logoView;
	@ViewInject(id = R.id.tv_type)
	private TextView typeView;
	@ViewInject(id = R.id.tv_name)
	private TextView nameView;
	@ViewInject(id = R.id.tv_time)
	private TextView timeView;
	@ViewInject(id = R.id.tv_node)
	private TextView nodeView;
	@ViewInject(id = R.id.tv_content)
	private TextView contentView;
	@ViewInject(id = R.id.mgv_pic)
	private MyGridView picGrid;

	private DocumentaryFollowDetail followDetail;
	private String picUrls[];
	private ArrayList<String> picList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_home_documentary);
		this.setLeft1("返回");
		// -1 means the extra is missing. If either id is -1, nothing is requested and the screen
		// stays as first laid out.
		int DocumentaryID=getIntent().getIntExtra("DocumentaryID", -1);
		int FollowupID=getIntent().getIntExtra("FollowupID", -1);
		if(DocumentaryID!=-1&&FollowupID!=-1)
		{
			loadDetail(DocumentaryID,FollowupID);	
		}
		
	}

	private void loadDetail(final int DocumentaryID, final int FollowupID) {
		LogUtils.debug("DocumentaryActivity", "DocumentaryID:"+DocumentaryID+";FollowupID:"+FollowupID);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("DocumentaryID", DocumentaryID+"");
		map.put("FollowupID", FollowupID+"");
		mHttpApi.get(paramFactory("v4.1", true, "DocumentaryFollowDetail", map, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleDetail((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			public void handleDetail(String t) {
				super.onSuccess(t);
				LogUtils.debug("DocumentaryActivity", "t:"+t);
					if (t != null) {
						followDetail = JsonParser.parse(t, DocumentaryFollowDetail.class);
						if (followDetail != null) {
							// issuccess 0 means the server rejected the request. The server's
							// message is shown, and a retry that reuses the same ids is offered.
							if (followDetail.issuccess == 0) {
								ToastUtils2.showToast(mContext, followDetail.errormessage);
								loadFailure(new OnClickListener() {

									@Override
									public void onClick(View v) {
										loadDetail(DocumentaryID, FollowupID);
									}
								});
							} else {
								// The UI is filled from messageHandler rather than here. The
								// handler reads followDetail, so it must be assigned before this
								// message is sent.
								messageHandler.sendEmptyMessage(0);
							}
						} else {
							loadFailure(new OnClickListener() {

								@Override
								public void onClick(View v) {
									loadDetail(DocumentaryID, FollowupID);
								}
							});
						}
					} else {
						loadFailure(new OnClickListener() {

							@Override
							public void onClick(View v) {
								loadDetail(DocumentaryID, FollowupID);
							}
						});
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					loadFailure(new OnClickListener() {
						// The ids are copied into fields so the retry click reloads the same
						// detail.
						private int followupId=FollowupID,documentaryId=DocumentaryID;

						@Override
						public void onClick(View v) {
							loadDetail(documentaryId, followupId);
						}
					});
				}
		}, true);

	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			setTitle(followDetail.followtitile);
			if(!StringUtils.isNullOrEmpty(followDetail.operlogourl))
			ImageLoader2.getInstance().displayImage(mContext, followDetail.operlogourl, logoView);	
			if(!StringUtils.isNullOrEmpty(followDetail.operidentityname))
				typeView.setText(followDetail.operidentityname + "：");
			else {
				typeView.setText("无名氏：");
			}
			// -1 and 1 both show state_true. Any other value leaves the background unchanged.
			if (followDetail.isred == -1) {
				nodeView.setBackgroundResource(R.drawable.state_true);
			}else if(followDetail.isred==1){
				nodeView.setBackgroundResource(R.drawable.state_true);
			} else if(followDetail.isred==0) {
				nodeView.setBackgroundResource(R.drawable.state_false);
			}
			nameView.setText(followDetail.operrealname);
			nodeView.setText(followDetail.followstatename);
			timeView.setText(followDetail.createtime);
			contentView.setText(followDetail.content);
			// pics is a comma-separated list of URLs. For example, "a,b" adds two entries. picList
			// is never cleared, so handling a second message would append duplicates.
			if (!StringUtils.isNullOrEmpty(followDetail.pics)) {
				picUrls = followDetail.pics.split(",");
				for (int i = 0; i < picUrls.length; i++) {
					picList.add(picUrls[i]);
				}
			}
			// With no pictures, no adapter is set and the grid stays empty.
			if (picList.size() > 0) {
				PicAdapter picAdapter = new PicAdapter(DocumentaryActivity.this);
				picGrid.setAdapter(picAdapter);
			}
			
			loadSuccess();
		}
	};

	public class PicAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PicAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * How many items are in the data set represented by this Adapter.
		 * 
		 * @return Count of items.
		 */
		@Override
		public int getCount() {
			return picList.size();
		}

		/**
		 * Get the data item associated with the specified position in the data
		 * set.
		 * 
		 * @param position
		 *            Position of the item whose data we want within the adapter's
		 *            data set.
		 * @return The data at the specified position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Get the row id associated with the specified position in the list.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set whose
		 *            row id we want.
		 * @return The id of the item at the specified position.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Get a View that displays the data at the specified position in the data
		 * set. You can either create a View manually or inflate it from an XML
		 * layout file. When the View is inflated, the parent View (GridView,
		 * ListView...) will apply layout parameters defined in the layout file. If
		 * you are manually creating the View, you will need to call
		 * {@link View#setLayoutParams(ViewGroup.LayoutParams)} View.setLayoutParams
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set of the
		 *            item whose view we want.
		 * @param convertView
		 *            The old view to reuse, if possible. Note: You should check
		 *            that this view is non-null and of an appropriate type before
		 *            using. If it is not possible to convert this view to display
		 *            the correct data, this method can create a new view.
		 * @param parent
		 *            The parent that this view will eventually be attached to
		 * @return A View corresponding to the data at the specified position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PicViewHolder holder;
			if (convertView == null) {
				holder = new PicViewHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.gv_img);
				// Each cell is a square, one third of the screen width less 40dp. For example, on
				// a 1080px screen at 3x density the side is (1080-120)/3 = 320px.
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(((mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3),
						((mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3));
				holder.imageView.setLayoutParams(layoutparams);
				convertView.setTag(holder);
			} else {
				holder = (PicViewHolder) convertView.getTag();
				// Recycled views get their size set again, so every cell keeps the same square
				// size.
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(((mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3),
						((mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3));
				holder.imageView.setLayoutParams(layoutparams);
			}
			final String imageUrl = picList.get(position);
			// An empty URL gets neither an image nor a click listener. A recycled view may still
			// keep the listener from its earlier position.
			if (!StringUtils.isNullOrEmpty(imageUrl)) {
				ImageLoader2.getInstance().displayImage(mContext, imageUrl, holder.imageView);
				holder.imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DocumentaryActivity.this, ImagePagerActivity.class);
						// The pager opens at the tapped index of the full picList, so the order
						// here must match the order in the grid.
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("url", picList);
						startActivity(intent);
					}
				});
			}
			return convertView;

		}

		/**
		 * 图片条目的ViewHolder
		 * 
		 */
		public class PicViewHolder {

			ImageView imageView;
		}
	}
}
