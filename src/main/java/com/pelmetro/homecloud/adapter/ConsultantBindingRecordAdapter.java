package com.pelmetro.homecloud.adapter;

import android.content.Context;

import com.pelmetro.homecloud.entity.ConsultantEntity;

import java.util.ArrayList;

/**
 * 置业顾问绑定记录：每行顾问姓名、电话与绑定时间
 */
public class ConsultantBindingRecordAdapter extends ConsultantManageAdapter {

	public ConsultantBindingRecordAdapter(ArrayList<ConsultantEntity.data> list, Context context) {
		super(list, context);
	}

	@Override
	protected String infoOf(ConsultantEntity.data item) {
		return item.BindTime;
	}
}
