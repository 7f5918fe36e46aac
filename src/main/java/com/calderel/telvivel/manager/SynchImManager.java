/*
 * Refreshes locally stored IM user profiles in two steps, writing each result through ImDbManager.
 * The first step looks users up on the app's own server by a comma-prefixed username string. The
 * second runs an external mass lookup keyed by the names in a caller-supplied map and pairs each
 * returned ChatUser with a map key by its SolvivoName. SynchImInfo hands both steps for contacts
 * to a GetUserMassInfoThread and returns at once, while SynchImGroups runs the same two steps for
 * group members on the calling thread. A failure on a single record is printed and skipped.
 */
package com.calderel.telvivel.manager;

import android.content.Context;

import com.solvivo.chat.comment.bean.ChatUser;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.ChatUsersInfo;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步数据公用类
 */
public class SynchImManager {

	/**
	 * 根据imUsername在后台线程中同步im个人用户信息
	 * 
	 * @param imUsernames
	 *            在IM存储的username，形式为",imusername,imusername"
	 * @param context
	 * @param contactsByUsername
	 *            形式为 (username,imcontact)
	 */

	public static void SynchImInfo(String imUsernames, Context context, HashMap<String, ImContact> contactsByUsername) {
		// Only creating and starting the thread is guarded here; exceptions inside run are caught
		// in the thread itself, so the caller never learns the sync outcome.
		try {

			GetUserMassInfoThread getMassInfo = new GetUserMassInfoThread(context, imUsernames, contactsByUsername);
			getMassInfo.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据imUsername同步im群成员信息
	 * 
	 * @param imUsernames
	 *            在IM存储的username，形式为",imusername,imusername"
	 * @param context
	 * @param membersByUsername
	 *            形式为 (username,imchatgroupmember)
	 */
	public static void SynchImGroups(String imUsernames, Context context, HashMap<String, ImChatGroupMember> membersByUsername) {
		// Both steps block on network calls on the calling thread; SynchSingleGroupManager calls
		// this from its own worker thread.
		ImDbManager imDbManager = new ImDbManager(context);
		// 第一步，先根据自己服务器获取用户信息
		if (!TelviVelStringUtils.isNullOrEmpty(imUsernames)) {
			HashMap<String, String> map = new HashMap<String, String>();
			// substring(1) drops the leading comma of the ",name,name" form, e.g. ",a,b" becomes
			// "a,b"; a string without that leading comma would lose its first character.
			map.put("username", imUsernames.substring(1));
			ArrayList<ChatUsersInfo> list = ChatHttpApi.getImUsers(map);
			if (list != null && list.size() > 0) {
				for (ChatUsersInfo userinfo : list) {
					try {
						// Each server record becomes a fresh member object carrying only these
						// five fields and is written one at a time, so one failing record does not
						// stop the rest.
						ImChatGroupMember imContact = new ImChatGroupMember();
						imContact.name = userinfo.imusername;
						imContact.LogoUrl = userinfo.userimageurl;
						imContact.nickname = userinfo.nickname;
						imContact.SolvivoId = userinfo.userid;
						imContact.SolvivoName = userinfo.username;
						imDbManager.updateGroupMember(imContact);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		// 第二部，调用外部接口获取信息
		if (membersByUsername != null && membersByUsername.size() != 0) {
			StringBuilder sb = new StringBuilder();
			String usernameGetDetail;
			// Keys are joined with a leading comma that sb.substring(1) then removes, e.g. keys
			// "x:a" and "b" give "x:a,b".
			for (String nickname : membersByUsername.keySet()) {
				sb.append(',').append(nickname);
			}
			ChatUsers users = ChatManager.getInstance().getChatInterFaces().getMassUserInfo(sb.substring(1));
			if (users != null && users.getData() != null && users.getData().size() != 0) {
				for (ChatUser bean : users.getData()) {
					// One record per returned user; it is written only when a key matches, and the
					// break below means only the first matching key, in HashMap iteration order,
					// is used.
					ImChatGroupMember agentInfo = new ImChatGroupMember();
					usernameGetDetail = bean.SolvivoName;
					// 根据usernameGetDetail查询出对应的条目
					for (Map.Entry<String, ImChatGroupMember> entry : membersByUsername.entrySet()) {
						String nickname = entry.getKey();
						// SolvivoName is compared literally; a key matches when it ends in ":"
						// plus that name or equals it exactly.
						if (nickname.endsWith(":" + usernameGetDetail)
								|| nickname.equals(usernameGetDetail)) {// 或者相等也行
							try {
								// name comes from the local map entry rather than the server, so
								// the row written is keyed by the local IM name.
								agentInfo.name = entry.getValue().name;
								agentInfo.SolvivoId = bean.SolvivoId;
								agentInfo.SolvivoName = bean.SolvivoName;
								agentInfo.LogoUrl = bean.LogoUrl;
								agentInfo.CityName = bean.CityName;
								agentInfo.OrgName = bean.OrgName;
								agentInfo.Phone = bean.Phone;
								// An empty TrueName leaves nickname unset on this record instead
								// of replacing it with an empty value.
								if (!TelviVelStringUtils.isNullOrEmpty(bean.TrueName)) {
									agentInfo.nickname = bean.TrueName;
								}
								agentInfo.Introduction = bean.Introduction;
								imDbManager.updateGroupMember(agentInfo);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;// 找到配对信息后跳出循环
						}
					}
				}
			}
		}

	}

	/**
	 * Runs both sync steps in order on its own thread: first the own-server lookup by imUsernames,
	 * then the external lookup by the keys of contactsByUsername.
	 */
	private static class GetUserMassInfoThread extends Thread {
		/**
		 * contactsByUsername is the caller's own map object, which the external step empties once
		 * a response arrives.
		 */
		private String imUsernames;
		private ImDbManager db;
		private HashMap<String, ImContact> contactsByUsername;

		private GetUserMassInfoThread(Context context, String imUsernames, HashMap<String, ImContact> contactsByUsername) {
			db = new ImDbManager(context);
			this.imUsernames = imUsernames;
			this.contactsByUsername = contactsByUsername;
		}

		@Override
		public void run() {
			try {
				// The own-server step runs first; if it throws, the external step is skipped
				// because both share this single try block.
				GetImMassInfo();
				GetOutInterfaceToGetMassInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 根据自己服务器获取用户信息
		private void GetImMassInfo() throws Exception {
			if (!TelviVelStringUtils.isNullOrEmpty(imUsernames)) {

				HashMap<String, String> map = new HashMap<String, String>();
				// Same leading-comma removal as in SynchImGroups.
				map.put("username", imUsernames.substring(1));

				ArrayList<ChatUsersInfo> list = ChatHttpApi.getImUsers(map);
				if (list != null && list.size() != 0) {
					for (ChatUsersInfo userinfo : list) {
						try {
							ImContact imContact = new ImContact();
							imContact.name = userinfo.imusername;
							imContact.LogoUrl = userinfo.userimageurl;
							imContact.nickname = userinfo.nickname;
							imContact.SolvivoId = userinfo.userid;
							imContact.SolvivoName = userinfo.username;
							// Contacts from the own server go through updateImContactInfos, while
							// the external step writes through updateImContactInfos2.
							db.updateImContactInfos(imContact);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		}

		// 调用外部接口获取用户信息
		private void GetOutInterfaceToGetMassInfo() {
			if (contactsByUsername != null && contactsByUsername.size() != 0) {
				StringBuilder sb = new StringBuilder();
				String usernameGetDetail;
				for (String nickname : contactsByUsername.keySet()) {
					sb.append(',').append(nickname);
				}
				ChatUsers users = ChatManager.getInstance().getChatInterFaces().getMassUserInfo(sb.substring(1));
				if (users != null) {
					List<ChatUser> chatList = users.getData();
					// A missing or empty data list returns before the map is cleared, so the
					// caller's map is left intact in that case.
					if (chatList == null || chatList.size() == 0) {
						return;
					}
					for (ChatUser bean : users.getData()) {
						ImContact agentInfo = new ImContact();
						usernameGetDetail = bean.SolvivoName;
						// 根据usernameGetDetail查询出对应的条目
						for (Map.Entry<String, ImContact> entry : contactsByUsername.entrySet()) {
							String nickname = entry.getKey();
							// Same literal match as in SynchImGroups; keys ending in ":"
							// plus SolvivoName, or equal to it, are paired.
							if (nickname.endsWith(":" + usernameGetDetail)
									|| nickname.equals(usernameGetDetail)) {// 或者相等也行
								try {
									agentInfo.name = entry.getValue().name;
									agentInfo.SolvivoId = bean.SolvivoId;
									agentInfo.SolvivoName = bean.SolvivoName;
									agentInfo.LogoUrl = bean.LogoUrl;
									agentInfo.CityName = bean.CityName;
									agentInfo.OrgName = bean.OrgName;
									agentInfo.Phone = bean.Phone;
									// Unlike the group path, nickname takes TrueName even when it
									// is empty or null.
									agentInfo.nickname = bean.TrueName;
									agentInfo.Introduction = bean.Introduction;
									db.updateImContactInfos2(agentInfo);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;// 找到配对信息后跳出循环
							}
						}
					}
					// This also empties the caller's map, since it is the same object; the field
					// is then nulled so this thread drops its reference.
					contactsByUsername.clear();
					contactsByUsername = null;
				}
			}

		}

	}

}
