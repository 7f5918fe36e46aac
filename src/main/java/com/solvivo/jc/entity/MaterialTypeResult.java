package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 主材分类: 大类列表, 每个大类含其小类
 */
public class MaterialTypeResult implements Serializable {
	public String isSuccess;
	public String errorMessage;
	public List<MaterialRootType> rootcategoryList;
}
