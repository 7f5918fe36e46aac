package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 问答: common 节点给出提问数与采纳数, 每个 ask 节点一条提问
 */
public class MyQA implements Serializable {
	public String askcount;
	public String acceptcount;
	public String askid;
	public String title;
	public String tags;
	public String askdate;
	public String askuser;
	public String askusername;
	public String answercount;
	public String answercontent;
	public String best;
}
