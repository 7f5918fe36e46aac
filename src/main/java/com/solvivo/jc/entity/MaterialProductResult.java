package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 主材产品列表
 */
public class MaterialProductResult implements Serializable {
	public String isSuccess;
	public String errorMessage;
	public int count;
	public List<MaterialProduct> list;

	public List<MaterialProduct> getList() {
		return list;
	}
}
