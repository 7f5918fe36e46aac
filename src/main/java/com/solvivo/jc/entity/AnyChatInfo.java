package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable state for one chat session: the user's name and image, the room, the duration,
 * local and remote ids, a start time and two session flags.
 */
public class AnyChatInfo implements Serializable {
	private static final long serialVersionUID = 1565654L;
	public String username;
	public String userimgurl;
	public String roomid;
	public String timelength;
	public String tyep;
	public String error;
	/**
	 * An int code that defaults to 0 and is printed by toString.
	 */
	public int backDataClass;
	public String local_id;
	public String remote_id;
	public long time_begin = 0;
	public String business_id;
	public String certificationName;
	/**
	 * Both booleans are declared on one line and both default to false.
	 */
	public boolean isStartFromService, isCloseActive;
	public String messagekey;

	@Override
	public String toString() {
		return "AnyChatInfo [username=" + username + ", userimgurl="
				+ userimgurl + ", roomid=" + roomid + ", timelength="
				+ timelength + ", tyep=" + tyep + ", error=" + error
				+ ", local_id=" + local_id + ", remote_id=" + remote_id
				+ ", isStartFromService=" + isStartFromService
				+ ", backDataClass=" + backDataClass + "]";
	}
}
