/*
 * Pairs search metadata with a list of matched users. Both nested types are inner classes, so each
 * instance holds a hidden reference to an enclosing ChatSearchInfo and, outside it, must be
 * created as outer.new IM_SearchInfo().
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;
import java.util.List;

public class ChatSearchInfo implements Serializable {

	@Override
	public String toString() {
		return "ChatSearchInfo [searchinfo=" + searchinfo + ", hits=" + hits
				+ "]";
	}

	public IM_SearchInfo searchinfo;

	private	List<ChatSearchInfoUser> hits;
	
	public IM_SearchInfo getSearchinfo() {
		return searchinfo;
	}

	public void setSearchinfo(IM_SearchInfo searchinfo) {
		this.searchinfo = searchinfo;
	}

	public List<ChatSearchInfoUser> getHits() {
		return hits;
	}

	public void setHits(List<ChatSearchInfoUser> hits) {
		this.hits = hits;
	}

	/**
	 * Java serialization of this inner class also writes its enclosing ChatSearchInfo through the
	 * hidden outer reference.
	 */
	public class IM_SearchInfo implements Serializable {

		public String query;
		public String sort;
		public String filter;
		public int count;
		public int timeUsed;
		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return "IM_SearchInfo [query=" + query + ", sort=" + sort
					+ ", filter=" + filter + ", count=" + count + ", timeUsed="
					+ timeUsed + "]";
		}
	}

	public class ChatSearchInfoUser implements Serializable {

		public String imusername;
		public String username;
		public String nickname;
		public String realname;
		public String usertype;
		public String logourl;

		@Override
		public String toString() {
			// realname is not part of this text.
			return "ChatSearchInfoUser [imusername=" + imusername
					+ ", username=" + username + ", nickname=" + nickname
					+ ", usertype=" + usertype + ", logourl=" + logourl + "]";
		}
	}
}
