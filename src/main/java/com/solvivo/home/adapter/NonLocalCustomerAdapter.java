package com.solvivo.home.adapter;

import android.content.Context;

import com.solvivo.jc.adapter.CustomerAdapter;
import com.solvivo.jc.entity.NonLocalCustomer;

import java.util.List;

/**
 * H's name for the list adapter of non-local customers: J's CustomerAdapter (the same rows).
 */
public class NonLocalCustomerAdapter extends CustomerAdapter {

	public NonLocalCustomerAdapter(Context context, List<NonLocalCustomer.CustomerInfo> customers) {
		super(context, customers);
	}
}
