/*
 * Lets a user change which workers are assigned to one construction order. It fetches the order's
 * current workers and the group's worker pool, shows them in two grids, and lets the user stage
 * removals and additions before submitting them. loadWorkerList fills the orderWorkers and
 * groupWorkers fields, and both adapters read those fields directly. Tile clicks move workers
 * between the lists and record pending changes in workersToDelete and workersToAdd. The header's
 * right button sends those changes through submitWorkers, whose success queues a delayed reload
 * through the Handler; the pending lists also decide whether leaving asks for confirmation.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ConstructionGroupInfo;
import com.solvivo.jc.entity.OrderWorker;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.widget.CircleImageView;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 任务分配
 */
public class AssigningTaskActivity extends BaseActivity {
	
	/**
	 * Grid of the workers already on the order, followed by add and delete tiles when the page is
	 * editable.
	 */
	@ViewInject(id=R.id.gv_select_members)
	MyGridView selectMembersGrid;
	/**
	 * Grid of the group's worker pool, from which workers can be ticked for adding.
	 */
	@ViewInject(id=R.id.gv_unselected_members)
	MyGridView unselectMembersGrid;
	private GroupWorkerAdapter groupWorkerAdapter;
	private String orderId;
	private ConstructionGroupInfo constructionGroupInfo;
	/**
	 * Scratch reference shared by both adapters; each getView sets it just before binding a tile.
	 */
	private OrderWorker currentWorker;
	/**
	 * Pool workers ticked for adding. The done button sends them as AddOrderWorker, and they are
	 * emptied after a successful submit.
	 */
	private ArrayList<OrderWorker> workersToAdd;
	private OrderWorkerAdapter orderWorkerAdapter;
	/**
	 * Replaced wholesale on each successful load, so the adapters read this field on every call
	 * rather than keeping a copy.
	 */
	private ArrayList<OrderWorker> orderWorkers;
	/**
	 * Order workers removed in the grid but not yet submitted. While this or workersToAdd is
	 * non-empty, leaving the screen asks first.
	 */
	private ArrayList<OrderWorker> workersToDelete;
	private ArrayList<OrderWorker> groupWorkers;
	private Dialog loadingDialog;
	/**
	 * True until the first list response arrives. Only then do loadStart, loadSuccess and
	 * loadFailure drive the page-level loading view, so reloads after a submit stay quiet.
	 */
	private boolean firstLoad = true;
	private FinalBitmap bitmapLoader;
	
	
	/**
	 * Lists start empty so both adapters can count and draw before the first response arrives.
	 */
	public AssigningTaskActivity(){
		workersToAdd = new ArrayList<OrderWorker>();
		orderWorkers = new ArrayList<OrderWorker>();
		workersToDelete = new ArrayList<OrderWorker>();
		groupWorkers = new ArrayList<OrderWorker>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_assigntask);
		setTitle("分配工人");
		setLeft1("返回");
		setRight1("完成");
		// The right header button (完成) stays hidden until a tile click enters an edit mode.
		baseLayout.ll_header_right.setVisibility(View.GONE);
		setListeners();
		// Sent as Orderid in the list request and as OrderID in each submit.
		orderId = getIntent().getStringExtra("orderId");
		bitmapLoader = FinalBitmap.create(this);// 初始化FinalBitmap模块
		orderWorkerAdapter = new OrderWorkerAdapter();
		groupWorkerAdapter = new GroupWorkerAdapter();
        selectMembersGrid.setAdapter(orderWorkerAdapter);
        unselectMembersGrid.setAdapter(groupWorkerAdapter);
		// Adapters are attached before data arrives, so at first the order grid shows only the add
		// tile, or nothing on a view-only page.
		loadWorkerList();
	}
	
	private void setListeners(){
		baseLayout.ll_header_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With pending changes the button submits: deletes and adds go as two separate
				// requests, and each one reloads the list when it succeeds.
				if (workersToDelete.size() > 0 || workersToAdd.size() > 0) {
					if (workersToDelete.size() > 0) {
						submitWorkers(workersToDelete,"DelOrderWorker");
					}
					if (workersToAdd.size() > 0) {
						submitWorkers(workersToAdd,"AddOrderWorker");
					}
				} else {
					// Element 0 stands for the whole list, since entering an edit mode flags every
					// element at once.
					if(orderWorkers.size() > 0 && orderWorkers.get(0).isdelete){
						for (int i = 0; i < orderWorkers.size(); i++) {
							orderWorkers.get(i).isdelete = false;
						}
						orderWorkerAdapter.notifyDataSetChanged();
					}
					if(groupWorkers.size() > 0 && groupWorkers.get(0).isdelete){
						for (int i = 0; i < groupWorkers.size(); i++) {
							groupWorkers.get(i).isdelete = false;
						}
						groupWorkerAdapter.notifyDataSetChanged();
					}
					if (baseLayout.ll_header_right.isShown()) {
						baseLayout.ll_header_right.setVisibility(View.GONE);
					}
				}
			}
		});
		
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With staged changes, 是 finishes the activity and 否 only closes the dialog; with
				// none, the activity finishes at once.
				if (workersToDelete.size() > 0 || workersToAdd.size() > 0) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							AssigningTaskActivity.this);
					builder.setTitle("提示").setMessage("是否放弃本次修改");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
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
				} else {
					finish();
				}
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same confirmation as the header's left button. Returning true consumes the back key,
			// so the default handling never runs.
			if (workersToDelete.size() > 0 || workersToAdd.size() > 0) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						AssigningTaskActivity.this);
				builder.setTitle("提示").setMessage("是否放弃本次修改");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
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
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void loadWorkerList(){
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Orderid", orderId);
		mHttpApi.get(paramFactory("v3.7", "OrderWorkerList", parameter), new AjaxCallBack() {
			@Override
			public void onSuccess(Object content) {
				handleResponse((String) content);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Only the first load shows the page-level failure view, whose retry click calls
				// loadWorkerList again. A failed reload after a submit just closes the progress
				// dialog.
				if (firstLoad) {
					// 自定义函数，加载失败
					loadFailure(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadWorkerList();
						}
					});
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (firstLoad) {
					// 自定义函数，开始加载
					loadStart();
				}
			}

			public void handleResponse(String response) {
				if (firstLoad) {
					// 加载成功
					loadSuccess();
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Cleared before parsing, so even an unparsable reply ends first-load mode.
				firstLoad = false;
				// If parsing yields null, the lists, grids and header are all left as they were.
				constructionGroupInfo = JsonParser.parse(response, ConstructionGroupInfo.class);
				if (constructionGroupInfo != null) {
					if (constructionGroupInfo.isSuccess.equals("1")) {
						// A successful load ends any edit mode by hiding the done button.
						baseLayout.ll_header_right.setVisibility(View.GONE);
						//施工订单人员 orderWorkers
						orderWorkers = (ArrayList<OrderWorker>) constructionGroupInfo.OrderWorkers;
						groupWorkers = (ArrayList<OrderWorker>) constructionGroupInfo.GroupWorkers;
						if (orderWorkers == null || orderWorkers.size() <= 0) {
							orderWorkers = new ArrayList<OrderWorker>();
						}
						// Setting the adapter again makes the grid re-read the replaced field from
						// the start.
						selectMembersGrid.setAdapter(orderWorkerAdapter);
						//施工人员池
						if (groupWorkers == null || groupWorkers.size() <= 0) {
							groupWorkers = new ArrayList<OrderWorker>();
						}
						unselectMembersGrid.setAdapter(groupWorkerAdapter);
					} else {
						// A non-success reply shows the empty state with the server's
						// errorMessage.
						loadDataEmpty(constructionGroupInfo.errorMessage, 0);
					}
				}
			}
		}, true);
	}

	/**
	 * 提交工人列表，新增和删除
	 * workers
	 * method AddOrderWorker DelOrderWorker
	 */
	private void submitWorkers(ArrayList<OrderWorker> oderWorkers, final String method) {
		// Both submit kinds send the same three fields and differ only in method name. GroupId
		// comes from the last loaded response, so this needs a successful load first.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("GroupId", constructionGroupInfo.GroupId);
		// For example, workers with codes 7 and 9 are sent as 7|9.
		parameter.put("WorkerCodeS", joinWorkerCodes(oderWorkers));
		mHttpApi.post(paramFactory("v3.7", false, method, parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object content) {
						handleResponse((String) content);
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadingDialog.dismiss();
						ToastUtils2.showToast(mContext,"网络连接异常");
					}

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created here and closed by the later list reload, by a
						// reply that is not a success, or by onFailure.
						loadingDialog = ToastUtils2.showLoadingDialog(mContext,
								"正在提交，请稍后...");
					}

					public void handleResponse(String response) {
						super.onSuccess(response);
						RequestResult result = JsonParser.parse(response, RequestResult.class);
						// Success empties both pending lists, not only the one just sent.
						if (result!=null && result.issuccess.equals("1")) {
							workersToAdd.clear();
							workersToDelete.clear();
							// Waits one second on a background thread, then posts message 1
							// through handler, so loadWorkerList runs on the thread that owns
							// handler.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(1000);
										Message msg = handler.obtainMessage();
										msg.what = 1;
										handler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
								}
							}).start();
						} else {
							// No reload follows here, so the dialog is closed now. The server's
							// errormessage is shown only when the reply parsed.
							loadingDialog.dismiss();
							if (result != null) {
								ToastUtils2.showToast(mContext,result.errormessage);
							}
						}
					}
				}, true);
	}

	/**
	 * 拼接工人编号，以“|”分隔
	 */
	private String joinWorkerCodes(ArrayList<OrderWorker> oderWorkers) {
		// The last code gets no trailing separator: A, B, C gives A|B|C, a single worker gives
		// just its code, and an empty list gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < oderWorkers.size(); i++) {
			if (i == oderWorkers.size() - 1) {
				sb.append(oderWorkers.get(i).WorkerCode);
			} else {
				sb.append(oderWorkers.get(i).WorkerCode+"|");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Built with the activity, so it delivers on the main thread's looper. Message 1 is the
	 * delayed reload queued after a successful submit.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadWorkerList();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Tile count depends on the AssignWork page permission. View-only, only worker tiles are shown.
	 * Otherwise an "add" tile sits at index size and a "delete" tile at size+1 (3 workers give 5
	 * tiles). An empty list shows just the add tile.
	 */
	private class OrderWorkerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int count = 0;
			// Permission is read again on every call, so a changed stored permission shows at the
			// next redraw.
			AuthDBManager authDBManager = new AuthDBManager(mContext);
			if (authDBManager.isOnlyView(AuthDBManager.PageAuth.AssignWork.value())) {
				count = orderWorkers.size();
			} else {
				if (orderWorkers.size()>0) {
					count = orderWorkers.size() + 2;
				} else {
					count = 1;
				}
			}
			return count;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			OrderViewHolder holder;
			if (convertView == null) {
				holder = new OrderViewHolder();
				convertView = LayoutInflater.from(AssigningTaskActivity.this).inflate(R.layout.members_item, null);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delect);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.statusIcon=(CircleImageView) convertView.findViewById(R.id.iv_status);
				holder.statusText=(TextView) convertView.findViewById(R.id.tv_status);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (OrderViewHolder) convertView.getTag();
			}
			// Recycled tiles are reset first, because each branch below only turns on what its own
			// tile needs.
			holder.deleteIcon.setVisibility(View.GONE);
			holder.avatar.setImageResource(R.drawable.head_default);
			holder.statusText.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.INVISIBLE);
			holder.statusIcon.setVisibility(View.GONE);
			// Positions past the worker list keep the previous currentWorker; bindWorker does not
			// use it for the add and delete tiles.
			if (position < orderWorkers.size()) {
				currentWorker = orderWorkers.get(position);
			}
			bindWorker(holder, currentWorker, position);
			bindActions(holder, position);
			return convertView;
		}
		
		private void bindWorker(OrderViewHolder holder, OrderWorker orderWorker, int position) {
			BitmapFactory.decodeResource(getResources(), R.drawable.agent_default);
			if(position < orderWorkers.size()){//头像、姓名
				String uri=orderWorker.LogoUrl;
				if(!StringUtils.isNullOrEmpty(uri)){
					ImageLoader2.getInstance().displayImage(mContext, uri, holder.avatar);
				}
				holder.nameText.setVisibility(View.VISIBLE);
				holder.nameText.setText(orderWorker.WorkerTrueName);
				//显示当前施工人员 删除按钮
				if (orderWorkers.get(position).isdelete) {
					holder.deleteIcon.setVisibility(View.VISIBLE);
				}
			} else if (position == orderWorkers.size()) {
				holder.avatar.setImageResource(R.drawable.add_gz_member);
			} else {
				holder.avatar.setImageResource(R.drawable.delete_gz_member);
			}
		}

		private void bindActions(OrderViewHolder holder, final int position) {
			//删除
			holder.deleteIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					orderWorkers.get(position).isdelete = false;
					groupWorkers.add(orderWorkers.get(position));
					workersToDelete.add(orderWorkers.get(position));
					orderWorkers.remove(position);
					orderWorkerAdapter.notifyDataSetChanged();
					groupWorkerAdapter.notifyDataSetChanged();
				}
			});
			
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete tile: toggles delete mode on every order worker, but only while no
					// additions are staged. With the matching check on the add tile, only one kind
					// of change is staged at a time.
					if(position > orderWorkers.size()){
						if (workersToAdd.size() <= 0) {
							if (!baseLayout.ll_header_right.isShown()) {
								baseLayout.ll_header_right.setVisibility(View.VISIBLE);
							}
							for (int i = 0; i < orderWorkers.size(); i++) {
								orderWorkers.get(i).isdelete = !orderWorkers.get(i).isdelete;
							}
							// Turning delete mode off hides the done button again.
							if (!orderWorkers.get(0).isdelete) {
								baseLayout.ll_header_right.setVisibility(View.GONE);
							}
							orderWorkerAdapter.notifyDataSetChanged();
							//判断施工人池选中项，并处理
							if (groupWorkers.size() > 0 && orderWorkers.get(0).isdelete) {
								for (int i = 0; i < groupWorkers.size(); i++) {
									groupWorkers.get(i).isdelete = false;
									groupWorkers.get(i).isselect = false;
								}
								groupWorkerAdapter.notifyDataSetChanged();
							}
						}
					}else if(position == orderWorkers.size()){
						// Add tile: acts only while no removals are staged. It clears order delete
						// mode and flags every pool worker so each tile shows a selection circle;
						// the done button appears only if the pool is non-empty.
						if (workersToDelete.size() <= 0) {
							if (!baseLayout.ll_header_right.isShown()) {
								if (groupWorkers.size() > 0) {
									baseLayout.ll_header_right.setVisibility(View.VISIBLE);
								}
							}
							if (orderWorkers.size() > 0 ) {
								if(orderWorkers.get(0).isdelete){
									for (int i = 0; i < orderWorkers.size(); i++) {
										orderWorkers.get(i).isdelete = false;
									}
									orderWorkerAdapter.notifyDataSetChanged();
								}
							}
							//显示可添加工人 删除
							if (groupWorkers.size() > 0 && !groupWorkers.get(0).isdelete) {
								for (int i = 0; i < groupWorkers.size(); i++) {
									groupWorkers.get(i).isdelete = true;
								}
								groupWorkerAdapter.notifyDataSetChanged();
							}
						}
						
					}
				}
			});
			
		}

		class OrderViewHolder {
			ImageView deleteIcon, avatar;
			CircleImageView statusIcon;
			TextView nameText, statusText;
		}
	}
	
	/**
	 * Shows the pool, one tile per worker, with no extra tiles.
	 */
	private class GroupWorkerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return groupWorkers.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = LayoutInflater.from(AssigningTaskActivity.this)
						.inflate(R.layout.members_item, null);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delect);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.statusIcon=(CircleImageView) convertView.findViewById(R.id.iv_status);
				holder.statusText=(TextView) convertView.findViewById(R.id.tv_status);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.deleteIcon.setVisibility(View.GONE);
			holder.statusText.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.GONE);
			if (position < groupWorkers.size()) {
				currentWorker = groupWorkers.get(position);
				bindView(holder, currentWorker, position);
				bindSelectListener(holder, position);
			}
			return convertView;
		}
		//头像、姓名
		private void bindView(GroupViewHolder holder, OrderWorker orderWorker, int position) {
			String uri=orderWorker.LogoUrl;
			
			if(!StringUtils.isNullOrEmpty(uri)){
				ImageLoader2.getInstance().displayImage(mContext, uri, holder.avatar);
			}
			holder.nameText.setVisibility(View.VISIBLE);
			holder.nameText.setText(orderWorker.WorkerTrueName);
			//选择添加 删除
			if (groupWorkers.get(position).isdelete) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.deleteIcon
						.setImageResource(R.drawable.circle_select_false);
				if (groupWorkers.get(position).isselect) {
					holder.deleteIcon
							.setImageResource(R.drawable.circle_select_true);
				}
			}
			
		}

		private void bindSelectListener(final GroupViewHolder holder,
				final int position) {
			holder.deleteIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ticking adds the worker to workersToAdd. Unticking swaps the icon and drops
					// entries whose isselect is now false.
					groupWorkers.get(position).isselect = !groupWorkers.get(
							position).isselect;
					if (groupWorkers.get(position).isselect) {
						holder.deleteIcon
								.setImageResource(R.drawable.circle_select_true);
						workersToAdd.add(groupWorkers.get(position));
					} else {
						holder.deleteIcon
								.setImageResource(R.drawable.circle_select_false);
						for (int i = 0; i < workersToAdd.size(); i++) {
							if (!workersToAdd.get(i).isselect) {
								workersToAdd.remove(i);
							}
						}
					}
				}
			});
		}

		class GroupViewHolder {
			ImageView deleteIcon, avatar;
			CircleImageView statusIcon;
			TextView nameText, statusText;
		}
	}

}
