package com.calderel.telvivel.pager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.interfaces.ViewCallBack;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.utils.JsonLogUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemView;
import com.solvivo.chat.comment.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 消息 page: the conversations of the chat database (newest first), each row drawn by its
 * command's list item; a new message reloads the list.
 */
public class MessageListPager extends BasePager {

	private ListView lv;
	private TextView tv_nodata;
	private LinearLayout ll_netstate;
	private TextView tv_net;
	private ChatListAdapter adapter;
	final ArrayList<TelviVel> list = new ArrayList<TelviVel>();

	private final Observer msgObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					firstLoadView();
				}
			});
		}
	};

	private final Observer netObserver = new Observer() {
		@Override
		public void update(Observable observable, final Object data) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshNetState((Integer) data);
				}
			});
		}
	};

	public MessageListPager(Activity context) {
		super(context);
		ChatManager.getInstance().getChatMsgManager().addObserver(msgObserver);
		ChatManager.getInstance().getChatNetManager().addObserver(netObserver);
	}

	@Override
	protected View initView() {
		View view = View.inflate(context, R.layout.telvivel_pager_message_list, null);
		lv = (ListView) view.findViewById(R.id.lv);
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		ll_netstate = (LinearLayout) view.findViewById(R.id.ll_netstate);
		tv_net = (TextView) view.findViewById(R.id.tv_net);
		adapter = new ChatListAdapter(context, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TelviVel chat = list.get(position);
				Command command = CommandControl.getCommandEntityByCommand(chat);
				if (command != null) {
					command.jumpChatListActivityItem(context, chat);
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				final TelviVel chat = list.get(position);
				final Command command = CommandControl.getCommandEntityByCommand(chat);
				if (command == null) {
					return true;
				}
				command.showDialog(context, chat, new ViewCallBack() {
					@Override
					public void viewCallBack(int action) {
						if (action == 1) {
							list.remove(chat);
							setChatList(new ArrayList<TelviVel>(list));
							TelviVelUtils.showToast(context, "删除成功");
						} else if (action == 0) {
							chat.newcount = 0;
							command.jumpChatListActivityItem(context, chat);
						}
					}
				});
				return true;
			}
		});
		return view;
	}

	@Override
	public void firstLoadView() {
		getRootView();
		new ChatListTask(this).execute();
	}

	void setChatList(ArrayList<TelviVel> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
		if (list.size() == 0) {
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText("您暂时没有消息");
			lv.setVisibility(View.GONE);
		} else {
			tv_nodata.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	/** 0 loading, 1 connected, 2 failed */
	void refreshNetState(int state) {
		switch (state) {
		case 0:
			ll_netstate.setVisibility(View.VISIBLE);
			tv_net.setText("正在加载中...");
			break;
		case 1:
			ll_netstate.setVisibility(View.GONE);
			break;
		case 2:
			ll_netstate.setVisibility(View.VISIBLE);
			tv_net.setText("消息获取失败，请确认网络连接");
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionChanged(boolean isConnected) {
		if (!isConnected) {
			refreshNetState(2);
		}
	}

	@Override
	public void onDestroy() {
		ChatManager.getInstance().getChatMsgManager().deleteObserver(msgObserver);
		ChatManager.getInstance().getChatNetManager().deleteObserver(netObserver);
	}

	class ChatListAdapter extends BaseListAdapter<TelviVel> {

		ChatListAdapter(Context context, List<TelviVel> values) {
			super(context, values);
		}

		@Override
		public int getViewTypeCount() {
			return CommandControl.getChatListActivityTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return CommandControl.getChatListActivityTypeInt(mValues.get(position));
		}

		@Override
		protected View getItemView(View convertView, int position) {
			TelviVel chat = mValues.get(position);
			if (!(convertView instanceof BaseChatListItemView)) {
				try {
					Command command = CommandControl.getCommandEntityByCommand(chat);
					Constructor<?> constructor = command.getListActivityItem().getConstructor(Context.class);
					BaseChatListItemView view = (BaseChatListItemView) constructor.newInstance(mContext);
					view.initView(chat);
					convertView = view;
					convertView.setTag(command);
				} catch (Exception e) {
					JsonLogUtils.writeExceptionJson(e, mContext);
				}
			}
			if (!(convertView instanceof BaseChatListItemView)) {
				return new View(mContext);
			}
			((BaseChatListItemView) convertView).initData(position, chat, mValues);
			return convertView;
		}
	}

	/** Loads the conversations and the commands' fixed entries off the main thread. */
	private static class ChatListTask extends AsyncTask<Void, Void, ArrayList<TelviVel>> {
		final WeakReference<MessageListPager> reference;

		ChatListTask(MessageListPager pager) {
			reference = new WeakReference<MessageListPager>(pager);
		}

		@Override
		protected ArrayList<TelviVel> doInBackground(Void... params) {
			MessageListPager pager = reference.get();
			if (pager == null) {
				return null;
			}
			ArrayList<TelviVel> result = new ChatDbManager(pager.context).getMessageList();
			int i = 0;
			for (Command command : ChatManager.getInstance().commandList) {
				List<TelviVel> extra = command.getStructureDataList(pager.context);
				if (extra == null) {
					continue;
				}
				for (TelviVel chat : extra) {
					if (chat.issort != null && chat.issort.intValue() < 0) {
						result.add(chat);
					} else {
						result.add(i++, chat);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<TelviVel> result) {
			MessageListPager pager = reference.get();
			if (pager != null && result != null) {
				pager.setChatList(result);
			}
		}
	}
}
