/*
 * Keeps the local IM database in step with the server's friend list, group list, group names and
 * group member lists. Three seconds after creation a background thread sends a getbuddyV2 request
 * and a getgrouplist request over the chat client. Each request is registered on the event bus
 * under its command name and a fresh UUID, and the public handlers whose names begin with those
 * commands take the replies. Each reply is parsed and diffed against local rows into "add" and
 * "delete" name lists, profiles for new names are fetched in one batch, and rows are then inserted
 * or deleted. The friend and group flags record which side has finished, and the service stops
 * itself once both are set, although group member sync stops it directly.
 */
package com.solvivo.telvivel.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.chat.comment.manage.ChatLog;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.entity.ImChatGroupMember;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.ImContactGroup;
import com.solvivo.telvivel.entity.QueryResult;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 同步线上数据Service
 */
public class SynchImService extends Service implements Runnable {
	/**
	 * Set once the contact (getbuddyV2) side has finished or failed; it is checked together with
	 * group before the service stops itself.
	 */
	private boolean friend = false;
	/**
	 * Set once the group-list side has finished or failed. Locals named group in getgroupinfoStart
	 * and getgrouplistStart shadow this field, so inside those blocks only this.group reaches it.
	 */
	private boolean group = false;
	private Thread thread;
	/**
	 * Created in onCreate before the sync thread starts, so every request handler sees it set.
	 */
	private ImDbManager manager;
	/**
	 * A single field shared by all groups, so it holds the local members of whichever group's
	 * reply was parsed last. guolv removes the matched names from it, leaving only the members to
	 * delete, which AsycnTaskForBatchImN then looks up by name.
	 */
	private HashMap<String, ImChatGroupMember> maps;
	public static Activity currentActivity;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it only runs as a started service.
		return null;
	}

	@Override
	public void onCreate() {
		UtilsLog.e("tt", "-----SynchImService----onCreate------");

		super.onCreate();
		manager = new ImDbManager(this);
		// 查询是否有联系人分组
		if (manager.getListContactGroup() == null
				|| manager.getListContactGroup().size() == 0) {
			// When the query returns null or an empty list, one default group is inserted; when
			// one or two groups exist, the else-if branch does nothing.
			ImContactGroup group = new ImContactGroup("我的好友", "50");
			manager.insertContactGroup(group);

		} else if (manager.getListContactGroup() != null
				&& manager.getListContactGroup().size() < 3) {
		}

		// Running sync on its own thread keeps the three-second wait and the network sends off the
		// main thread, where onCreate runs.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		UtilsLog.e("tt", "-----SynchImService----onStart------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilsLog.e("tt", "---SynchImService----onDestroy---");

	}

	/***
	 * 与本地usernames进行过滤
	 * 
	 * @param usernames
	 * @return HashMap<String, ArrayList<String>> 。add删掉list用于获取用户列表，
	 *         delete用于删除
	 */
	private static HashMap<String, ArrayList<String>> guolv(
			List<String> usernames,
			HashMap<String, ImChatGroupMember> currentusernames) {

		// Starts with every server name as a candidate to add; names found locally are removed
		// below.
		ArrayList<String> iSfalse = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++) {
			iSfalse.add(usernames.get(i));
		}

		// z counts the removals so far. Each removal shifts later elements left by one, so index j
		// - z still points at usernames[j] in iSfalse. Example: server [a,b,c] and local {b,d}: at
		// j=1, b is found, iSfalse[1] is removed and z becomes 1. The result is add=[a,c],
		// delete=[d].
		int z = 0;
		for (int j = 0, jm = usernames.size(); j < jm; j++) {
			String username = usernames.get(j);

			if (currentusernames.get(username) == null) {

			} else {
				iSfalse.remove(j - z);
				z++;
				// This removes the entry from the caller's map, so the map passed in is changed. A
				// duplicate server name is not found the second time and stays in add.
				currentusernames.remove(usernames.get(j));
			}
		}
		// Whatever is left in the local map was not in the server list, so it becomes the delete
		// list.
		ArrayList<String> currtem = new ArrayList<String>();
		for (Map.Entry<String, ImChatGroupMember> entry : currentusernames
				.entrySet()) {
			currtem.add(String.valueOf(entry.getKey()));
		}

		HashMap<String, ArrayList<String>> saveDiff = new HashMap<String, ArrayList<String>>();
		saveDiff.put("add", iSfalse);
		saveDiff.put("delete", currtem);
		return saveDiff;
	}

	/**
	 * Asks the server for the member list of one group; servied is the group's server id, sent as
	 * msgContent.
	 */
	private void getUsernames(String servied) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupuserlist");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", "");
		map.put("msgContent", servied);
		map.put("agentname", ChatInit.getNickname());

		// The same fresh UUID is both the messagekey and the event bus registration key, which
		// pairs the reply with this request.
		String uuid = UUID.randomUUID().toString();
		map.put("messagekey", uuid);
		try {
			String send = Tools.getJsonForMap(map);
			UtilsLog.e("sendMap", "--------getUserNames-------" + send);
			ChatManager.getInstance().geteBus()
					.register(this, "getgroupuserlist", uuid);
			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));

		} catch (Exception e) {
		
			// A failure while building or sending stops the whole service, whereas the other
			// request methods only set a flag.
			this.stopSelf();
		}
	}

	// 同步群成员列表

	private HashMap<String, ImChatGroupMember> pair;

	public void getgroupuserlistStart(String value) {
		try {
			// The reply message holds tab-separated name,online entries, and msgContent carries
			// the group's server id.
			Chat chat = new Chat(value);
			UtilsLog.e("ttts", "-----------" + value);
			List<String> usernames = new ArrayList<String>();
			// Rebuilt for each reply; the batch step uses it to map returned profiles back to
			// these IM names and online states.
			pair = new HashMap<String, ImChatGroupMember>();
			String[] str = chat.message.split("\\t");
			for (int n = 0; n < str.length; n++) {
				String[] data = str[n].split(",");
				// Blank names are skipped. An entry with no comma throws on data[1] and falls to
				// the catch, which stops the service.
				if (!StringUtils.isNullOrEmpty(data[0])) {
					ImChatGroupMember member = new ImChatGroupMember();
					member.name = data[0];
					member.online = data[1];
					usernames.add(member.name);
					pair.put(member.name, member);
				}
			}
			UtilsLog.e("gyz", chat.msgContent + "群成员个数:" + usernames.size()
					+ "=====" + usernames.toString());
			// The stored member count of the group becomes the server count; for example, three
			// non-blank entries store "3".
			manager.updateChatGroupCount(String.valueOf(usernames.size()),
					chat.msgContent);
			maps = manager.getMapChatgroupMember(chat.msgContent);
			UtilsLog.e("gyz", chat.msgContent + "数据库中群成员个数:" + maps.size()
					+ "=====" + maps.toString());
			// guolv changes maps in place; see the maps field.
			HashMap<String, ArrayList<String>> addAndDelete = guolv(usernames,
					maps);
			UtilsLog.e("gyz", chat.msgContent + "过滤后群成员个数:"
					+ addAndDelete.size() + "=====" + addAndDelete.toString());
			// 向服务器请求新增成员的信息，同时删除本地那些不再群成员中的数据
			AsycnTaskForBatchImN(addAndDelete, chat.msgContent);
		} catch (Exception e) {
			UtilsLog.e("tt", "SynchImService:----Exception----" + e);
			e.printStackTrace();

			this.stopSelf();
		}
	}

	public void getgroupuserlistEnd(String value) {
		// The end marker broadcasts the group update action and stops the service without checking
		// the friend and group flags.
		this.sendBroadcast(new Intent("com.solvivo.agent.im.group"));
		this.stopSelf();
	}

	/**
	 * Fetches profiles for the add names, writes members for them and deletes the delete names. It
	 * then broadcasts and stops the service even if an exception was caught.
	 */
	public void AsycnTaskForBatchImN(HashMap<String, ArrayList<String>> params,
			String servied) {
		List<ImContact> list = new ArrayList<ImContact>();
		UtilsLog.e("tt", params.get("add").size() + "-----------"
				+ params.get("delete").size());
		// Joins the deleteMH form of each add name with commas. An empty add list leaves names
		// empty, and the lookup is then skipped.
		String names = "";
		for (int j = 0; j < params.get("add").size(); j++) {
			if (j == 0) {
				names = StringUtils.deleteMH(params.get("add").get(j));
			} else {
				names = names + ","
						+ StringUtils.deleteMH(params.get("add").get(j));
			}
		}

		try {
			if (params.get("add").size() > 0) {
				ChatUsers chatUsers = ChatInterfaceManager.getMassUserInfo(names);
				QueryResult<ImContact> result = new QueryResult<ImContact>();
				ArrayList<ImContact> agentinfo = new ArrayList<ImContact>();

				// Only a non-null response sets result.result, and the success branch requires it
				// to equal "1".
				if (chatUsers != null) {
					result.result = chatUsers.IsSuccess;
				}
				if (chatUsers != null && chatUsers.getData() != null
						&& chatUsers.getData().size() > 0) {
					for (int i = 0; i < chatUsers.getData().size(); i++) {

						ImContact ia = new ImContact();
						ChatUser cu = chatUsers.getData().get(i);
						ia.SolvivoId = cu.SolvivoId;
						ia.SolvivoName = cu.SolvivoName;
						ia.LogoUrl = cu.LogoUrl;
						ia.CityName = cu.CityName;
						ia.OrgName = cu.OrgName;
						ia.Phone = cu.Phone;
						ia.TrueName = cu.TrueName;
						// The display nickname falls back to SolvivoName when TrueName is null or
						// empty.
						ia.nickname = StringUtils.isNullOrEmpty(ia.TrueName) ? cu.SolvivoName
								: ia.TrueName;
						ia.Introduction = cu.Introduction;

						agentinfo.add(ia);
					}
				}
				result.setList(agentinfo);

				if (result != null && "1".equals(result.result)) {
					list = result.getList();

					// 添加未在服务器查询到信息的用户
					if (list.size() > 0 && list.size() < params.get("add").size()) {
						ArrayList<String> listAdd = params.get("add");
						for (int x = 0; x < listAdd.size(); x++) {
							// The inner loop breaks at the first returned user that matches. If
							// the last y is reached without a match, the name is stored as a bare
							// member whose nickname is the name itself. Example: add [a,b] and
							// returned [a]: b fails at y=0, which is the last index, so b is
							// stored bare.
							for (int y = 0; y < list.size(); y++) {
								// A match is either the exact name or a name ending in ":" plus
								// the returned SolvivoName, so prefixed IM names still pair with
								// their account.
								boolean isEndAdd = listAdd.get(x).equals(
										list.get(y).SolvivoName)
										|| listAdd
												.get(x)
												.endsWith(":" + list.get(y).SolvivoName);

								if (isEndAdd) {
									break;
								}
								if (y == list.size() - 1) {
									ImChatGroupMember cm = new ImChatGroupMember();

									cm.name = listAdd.get(x);
									cm.nickname = listAdd.get(x);
									cm.chat_group_id = servied;
									manager.insertChatGroupMember_ZX(cm);
								}
							}
						}
					}

					// 将原有username替换成SoufunName

					for (int i = 0; i < list.size(); i++) {
						// Each returned user is paired with every reply key that equals its
						// SolvivoName or ends in ":" plus it. One full member is stored per match,
						// built from the profile, the IM name and the online state.
						String soufunname = list.get(i).SolvivoName;

						if (pair != null && pair.size() > 0) {
							for (String key : pair.keySet()) {
								try {
									// soufunname is compared literally; the empty catch lets the
									// other keys still get checked.
									if (key.endsWith(":" + soufunname)
											|| key.equals(soufunname)) {
										ImChatGroupMember cm = new ImChatGroupMember(
												list.get(i), pair.get(key).name,
												pair.get(key).online, servied);
										manager.insertChatGroupMember_ZX(cm);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
				// list is still the empty initial list when the lookup failed or returned nothing,
				// so every add name is stored as a bare member.
				if (list.size() == 0) {
					ArrayList<String> listAdd = params.get("add");
					for (int x = 0; x < listAdd.size(); x++) {
						ImChatGroupMember cm = new ImChatGroupMember();
						cm.name = listAdd.get(x);
						cm.nickname = listAdd.get(x);
						cm.chat_group_id = servied;
						manager.insertChatGroupMember_ZX(cm);
					}
				}
			}
			// maps.get finds these names because guolv left exactly the unmatched local members in
			// maps.
			for (int i = 0; i < params.get("delete").size(); i++) {
				manager.daleteChatGroupMember(maps.get(params.get("delete").get(
						i)));

			}
			if (params.get("delete").size() > 0) {
			} else {
				if (list.size() > 0) {
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt",
					"AsycnTaskForBatchIm.doInBackground:------Exception------"
							+ e);
		}
		this.sendBroadcast(new Intent("com.solvivo.agent.im.group"));
		this.stopSelf();
	}

	// 同步联系人

	private void getUsernamesContact() {
		// Requests the friend list with getbuddyV2. Unlike getUsernames it sets no msgContent, and
		// a send failure only marks the friend side done.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getbuddyV2");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());

		String uuid = UUID.randomUUID().toString();
		map.put("messagekey", uuid);
		try {
			String send = Tools.getJsonForMap(map);
			ChatLog.e("send====" + Tools.getJsonForMap(map));
			ChatManager.getInstance().geteBus()
					.register(this, "getbuddyV2", uuid);

			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));

			UtilsLog.e("sendMap", "--------getFriendList-------" + send);
		} catch (Exception e) {
		
			friend = true;

			if (friend && group) {
				this.stopSelf();
			}
		}
	}

	/***
	 * 与本地usernames进行过滤
	 * 
	 * @param usernames
	 * @return HashMap<String, ArrayList<String>> 。add删掉list用于获取用户列表，
	 *         delete用于删除
	 */
	private static HashMap<String, ArrayList<String>> guolvContact(
			List<String> usernames, HashMap<String, ImContact> currentusernames) {

		// The same diff as guolv, over contacts: add holds server names not stored locally, delete
		// holds stored names the server no longer lists, and the local map is changed in place.
		ArrayList<String> iSfalse = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++) {
			iSfalse.add(usernames.get(i));
		}

		int z = 0;
		for (int j = 0, jm = usernames.size(); j < jm; j++) {
			String username = usernames.get(j);
			if (currentusernames.get(username) == null) {
			} else {
				iSfalse.remove(j - z);
				z++;
				currentusernames.remove(usernames.get(j));
			}
		}
		ArrayList<String> currtem = new ArrayList<String>();
		for (Map.Entry<String, ImContact> entry : currentusernames.entrySet()) {
			currtem.add(String.valueOf(entry.getKey()));
		}

		HashMap<String, ArrayList<String>> saveDiff = new HashMap<String, ArrayList<String>>();
		saveDiff.put("add", iSfalse);
		saveDiff.put("delete", currtem);
		return saveDiff;
	}

	/**
	 * Friend entries from the latest getbuddyV2 reply, keyed by name. AsycnTaskForBatchImContactN
	 * reads group, online and remarks from it, so that method depends on getbuddyV2Start having
	 * filled it.
	 */
	public HashMap<String, ImContact> pairs;

	public void getbuddyV2Start(String value) {
		try {
			Chat chat = new Chat(value);
			UtilsLog.e("friend", "同步好友信息" + value);
			List<String> currList = new ArrayList<String>();

			pairs = new HashMap<String, ImContact>();
			// Entries are tab-separated, each either name,groupId,online or
			// name,groupId,remarks,online. Example: "u,5,-1" gives online "0" and no remarks;
			// "u,5,Bob,1" gives remarks Bob and online "1".
			String[] str = chat.message.split("\\t");
			for (int n = 0; n < str.length; n++) {
				String[] data = str[n].split(",");
				if (!StringUtils.isNullOrEmpty(data[0])) {
					ImContact member = new ImContact();

					// Names are stored after deleteMH, so the diff, the pairs keys and the later
					// lookups all use that form.
					member.name = StringUtils.deleteMH(data[0]);
					member.contact_group_id = data[1];

					if (data.length >= 4) {
						if ("-1".equals(data[3])) {
							member.online = "0";
						} else
							member.online = data[3];
						member.RemarksName = data[2];
					} else if ("-1".equals(data[2])) {
						member.online = "0";
					} else
						member.online = data[2];

					// Freshly parsed entries get isdelete "0"; rows written by the batch step get
					// "1".
					member.isdelete = "0";
					currList.add(member.name);
					pairs.put(member.name, member);
				}
			}

			// guolvContact changes this map in place.
			HashMap<String, ImContact> currentusernames = manager
					.getMapContent();


			HashMap<String, ArrayList<String>> addAndDelete = guolvContact(
					currList, currentusernames);
			// 向服务器请求新增联系人的信息，同时删除本地多余的联系人
			AsycnTaskForBatchImContactN(addAndDelete);
		} catch (Exception e) {
			UtilsLog.e("tt", "SynchImService.getbuddyStart:----Exception----"
					+ e);
			e.printStackTrace();
			friend = true;

			if (friend && group) {
				this.stopSelf();
			}
		}
	}

	public void getbuddyV2End(String value) {

		// The end marker only marks the friend side done.
		friend = true;

		if (friend && group) {
			this.stopSelf();
		}
	}

	public void AsycnTaskForBatchImContactN(
			HashMap<String, ArrayList<String>> params) {

		// list stays null unless the lookup succeeds, which is why the fallback below checks for
		// null.
		List<ImContact> list = null;
		String names = "";

		for (int j = 0; j < params.get("add").size(); j++) {
			if (j == 0) {
				names = StringUtils.deleteMH(params.get("add").get(j));
			} else {
				names = names + ","
						+ StringUtils.deleteMH(params.get("add").get(j));
			}
		}

		try {
			if (params.get("add").size() > 0) {
				ChatUsers chatUsers = ChatInterfaceManager.getMassUserInfo(names);
				QueryResult<ImContact> result = new QueryResult<ImContact>();
				ArrayList<ImContact> agentinfo = new ArrayList<ImContact>();

				if (chatUsers != null && chatUsers.getData() != null
						&& chatUsers.getData().size() > 0) {

					// Here result.result is set only when at least one profile came back, so an
					// empty reply also takes the bare-entry fallback.
					result.result = chatUsers.IsSuccess;
					for (int i = 0; i < chatUsers.getData().size(); i++) {

						ImContact ia = new ImContact();
						ChatUser cu = chatUsers.getData().get(i);
						ia.SolvivoId = cu.SolvivoId;
						ia.SolvivoName = cu.SolvivoName;
						ia.LogoUrl = cu.LogoUrl;
						// username is set to SolvivoName, and the gap check below compares add
						// names with it exactly, with no ":" suffix form.
						ia.username = cu.SolvivoName;
						ia.CityName = cu.CityName;
						ia.OrgName = cu.OrgName;
						ia.Phone = cu.Phone;
						ia.TrueName = cu.TrueName;
						ia.nickname = StringUtils.isNullOrEmpty(ia.TrueName) ? cu.SolvivoName
								: ia.TrueName;
						ia.Introduction = cu.Introduction;
						ia.isdelete = "1";

						agentinfo.add(ia);

					}
				}
				result.setList(agentinfo);

				if (result != null && "1".equals(result.result)) {
					list = result.getList();

					// 添加未在服务器查询到信息的用户
					if (list.size() > 0 && list.size() <= params.get("add").size()) {
						ArrayList<String> listAdd = params.get("add");
						for (int x = 0; x < listAdd.size(); x++) {
							for (int y = 0; y < list.size(); y++) {
								boolean isEndAdd = listAdd.get(x).equals(
										list.get(y).username);

								if (isEndAdd) {
									break;
								}
								if (y == list.size() - 1) {
									ImContact cm = new ImContact();
									String username = listAdd.get(x);
									cm.username = username;
									cm.imusername = username;
									// Add names come from the pairs keys, so pairs.get(username)
									// finds each one.
									cm.name = pairs.get(username).name;
									cm.online = pairs.get(username).online;
									cm.contact_group_id = pairs.get(username).contact_group_id;
									cm.isdelete = "1";
									cm.RemarksName = pairs.get(username).RemarksName;
									manager.insertContact(cm);
								}
							}
						}
					}

					// 将原有username替换成SoufunName

					for (int i = 0; i < list.size(); i++) {
						String soufunname = list.get(i).SolvivoName;

						if (pairs != null && pairs.size() > 0) {
							for (String key : pairs.keySet()) {
								try {
									if (key.endsWith(":" + soufunname)
											|| key.equals(soufunname)) {
										// The returned profile object itself takes each matching
										// key's reply fields before it is stored, so it is stored
										// once per match, each time with that key's data.
										ImContact cm = list.get(i);
										cm.imusername = pairs.get(key).name;
										cm.name = pairs.get(key).name;
										cm.online = pairs.get(key).online;
										cm.contact_group_id = pairs.get(key).contact_group_id;
										cm.RemarksName = pairs.get(key).RemarksName;
										manager.insertContact(cm);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
				// Covers both a failed lookup (list null) and an empty result: every add name is
				// stored from its parsed entry alone.
				if (list == null || list.size() == 0) {
					ArrayList<String> listAdd = params.get("add");
					for (int x = 0; x < listAdd.size(); x++) {
						ImContact cm = new ImContact();
						String username = listAdd.get(x);
						cm.username = username;
						cm.imusername = username;
						cm.name = pairs.get(username).name;
						cm.online = pairs.get(username).online;
						cm.isdelete = "1";
						cm.contact_group_id = pairs.get(username).contact_group_id;
						cm.RemarksName = pairs.get(username).RemarksName;
						manager.insertContact(cm);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			// A failure while adding marks the friend side done, but the delete step and the flag
			// setting below still run.
			friend = true;

			if (friend && group) {
				this.stopSelf();
			}
		}
		try {
			// Deletions run in their own try, so they still happen if adding failed.
			if (params.get("delete").size() > 0) {
				for (int i = 0; i < params.get("delete").size(); i++) {
					manager.daleteContactByUserName((params.get("delete")
							.get(i)));
				}
			} else {
				if (list.size() > 0) {
				}
			}
		} catch (Exception e) {
		}

		// Reached whether or not either step failed, so the friend side is marked done here.
		friend = true;

		if (friend && group) {
			this.stopSelf();
		}
	}

	/***
	 * 与本地用户列表进行过滤
	 * 
	 * @param usernames
	 * @return HashMap<String, ArrayList<String>> 。add删掉list用于获取用户列表，
	 *         delete用于删除
	 */
	private static HashMap<String, ArrayList<String>> guolvQ(
			List<String> usernames, HashMap<String, ImChatGroup> currentusernames) {

		// The same add/delete diff as guolv, for chat groups, and it also changes the passed map;
		// the index i - z follows the removals as it does in guolv.
		ArrayList<String> iSfalse = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++) {
			iSfalse.add(usernames.get(i));
		}

		int z = 0;

		for (int i = 0; i < usernames.size(); i++) {

			if (currentusernames.get(usernames.get(i)) == null) {
			} else {
				iSfalse.remove(i - z);
				z++;
				currentusernames.remove(usernames.get(i));
			}

		}
		ArrayList<String> currtem = new ArrayList<String>();
		for (Map.Entry<String, ImChatGroup> entry : currentusernames.entrySet()) {
			currtem.add(String.valueOf(entry.getKey()));

		}

		HashMap<String, ArrayList<String>> saveDiff = new HashMap<String, ArrayList<String>>();
		saveDiff.put("add", iSfalse);
		saveDiff.put("delete", currtem);
		return saveDiff;
	}

	private void getGroupNames(String servied) {
		// Requests a group's name and host; unlike getUsernames, this puts the server id in
		// message.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupinfo");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", servied);
		map.put("agentname", ChatInit.getNickname());

		String uuid = UUID.randomUUID().toString();
		map.put("messagekey", uuid);
		try {
			String send = Tools.getJsonForMap(map);
			UtilsLog.e("sendMap", "--------getGroupnames-------" + send);
			ChatManager.getInstance().geteBus()
					.register(this, "getgroupinfo", uuid);

			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			group = true;

			if (friend && group) {
				this.stopSelf();
			}

		}
	}

	public void getgroupinfoStart(String value) {
		UtilsLog.e("tt", "getgroupinfoStart:start==getgroupinfo===" + value);
		try {
			Chat chat = new Chat(value);
			List<String> usernames = new ArrayList<String>();

			// The reply message is serverId,name,hostAgentId. Fewer than three fields throws, and
			// the catch still marks the group side done.
			String[] str = chat.message.split(",");
			UtilsLog.e("gyz", "群名称" + str[1]);
			ImChatGroup group = new ImChatGroup();
			group.serverid = str[0];
			group.name = str[1];
			group.grouphost_agentid = str[2];

			manager.updateChatGroup(group);
			// this. is needed because the local ImChatGroup named group shadows the flag field.
			this.group = true;
			if (this.group && friend) {
				this.stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			group = true;

			if (friend && group) {
				this.stopSelf();
			}
		}
	}

	public void getgroupinfoEnd(String value) {
		UtilsLog.i("aaaa", "getgroupinfoEnd:end====="
				+ value);
		// The end marker only marks the group side done.
		group = true;
		if (this.group && friend) {
			this.stopSelf();
		}

	}

	// 获取群聊列表

	private void getGroupIds() {
		// Requests the list of groups this user belongs to.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgrouplist");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", ChatInit.getUserType());
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());

		String uuid = UUID.randomUUID().toString();
		map.put("messagekey", uuid);
		try {
			String send = Tools.getJsonForMap(map);
			UtilsLog.e("sendMap", "--------getGroupIds-------" + send);
			ChatManager.getInstance().geteBus()
					.register(this, "getgrouplist", uuid);

			TelviVel_ChatService.client.send(Tools.getJsonForMap(map));

		} catch (Exception e) {

			group = true;

			if (friend && group) {
				this.stopSelf();
			}
		}
	}

	public void getgrouplistStart(String value) {
		UtilsLog.i("aaaa", "getgrouplistStart:start==getgrouplist===" + value);
		// All stored groups are deleted before the try, so the table is cleared even if parsing
		// fails afterwards.
		manager.deleteAllChatGroup();
		try {
			Chat chat = new Chat(value);
			List<String> usernames = new ArrayList<String>();

			// message lists server ids and msgContent lists notify states, matched by index; for
			// ids "1,2" and states "0,1", group 2 gets state "1". Having fewer states than ids
			// throws on lvl[n] and reaches the catch.
			String[] str = chat.message.split(",");
			String[] lvl = chat.msgContent.split(",");
			for (int n = 0; n < str.length; n++) {
				if (!StringUtils.isNullOrEmpty(str[n])) {
					ImChatGroup group = new ImChatGroup();
					group.serverid = str[n];
					group.notifyState = lvl[n];
					// Insert failures are ignored, so the member and name requests are still sent
					// for this group.
					try {
						// 添加至数据库
						manager.insertChatGroup(group);
					} catch (Exception e) {
					}
					// 查询群成员列表
					getUsernames(group.serverid);
					// 查询群名称
					getGroupNames(group.serverid);
					usernames.add(str[n]);
				}

			}
			// After the loop, group refers to the field again, because the loop's local
			// ImChatGroup is out of scope. The flag is set as soon as the requests are sent, not
			// when their replies arrive.
			group = true;
			
			if (friend && group) {
				this.stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			group = true;
			if (friend && group) {
				this.stopSelf();
			}
		}
	}

	public void getgrouplistEnd(String value) {

		group = true;
		if (this.group && friend) {
			this.stopSelf();
		}

	}

	@Override
	public void run() {
		// The contact request is sent before the group list request; any exception that reaches
		// this level is ignored.
		try {
			// 延迟3秒后开始同步好友和群列表
			Thread.sleep(3000);
			getUsernamesContact();
			getGroupIds();
		} catch (Exception e) {
		}

	}
}
