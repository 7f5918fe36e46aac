package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * A server notice carried in a reply (TrainsErrMsgAndroidIOS): XmlParserManager fills these
 * fields from the lower-cased tag names.
 */
public class IsNewVersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String trainserrmsgandroidios;
	public String trainserrlogout;
}
