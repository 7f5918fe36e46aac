package fang.transaction.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Two lists parsed from one XML answer (XmlParserManager.getQueryTwo).
 */
public class QueryTwo<T, T1> implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<T> firstList;
	private ArrayList<T1> secondList;

	public ArrayList<T> getFirstList() {
		return firstList;
	}

	public void setFirstList(ArrayList<T> firstList) {
		this.firstList = firstList;
	}

	public ArrayList<T1> getSecondList() {
		return secondList;
	}

	public void setSecondList(ArrayList<T1> secondList) {
		this.secondList = secondList;
	}
	/** 与两个列表同一次返回的单个对象 */
	private Object bean;

	public Object getBean() {
		return bean;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}
}
