package fang.transaction.entity;

import java.io.Serializable;

/**
 * One point of the new-house deal chart: its time ("2017.05") and the sets sold (m_maketao); state
 * "3" marks a point without a value.
 */
public class XFDealChartInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String time;
	public String m_maketao;
	private String state;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
