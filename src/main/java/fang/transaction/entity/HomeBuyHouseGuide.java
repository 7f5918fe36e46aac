package fang.transaction.entity;

import java.io.Serializable;

/**
 * One buying-guide headline of the home page's scrolling bar (messagename guider_index_cloud);
 * the XML parser fills the fields by tag name.
 */
public class HomeBuyHouseGuide implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String tagname;
	public String cityName;
}
