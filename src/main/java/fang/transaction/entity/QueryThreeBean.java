package fang.transaction.entity;

import java.io.Serializable;

/**
 * Three beans parsed from one XML answer (XmlParserManager.getQueryThreeBean).
 */
public class QueryThreeBean<T, T1, T2> implements Serializable {
	private static final long serialVersionUID = 1L;
	private T beanOne;
	private T1 beanTwo;
	private T2 beanThree;

	public T getBeanOne() {
		return beanOne;
	}

	public void setBeanOne(T beanOne) {
		this.beanOne = beanOne;
	}

	public T1 getBeanTwo() {
		return beanTwo;
	}

	public void setBeanTwo(T1 beanTwo) {
		this.beanTwo = beanTwo;
	}

	public T2 getBeanThree() {
		return beanThree;
	}

	public void setBeanThree(T2 beanThree) {
		this.beanThree = beanThree;
	}
}
