package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.BillInfoList;
import com.solvivo.jc.entity.ProductInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * 退补货-运单列表 (MaterialWaybill opens WaybillListActivity with the tapped BillItem): its list
 * fragment shows the bill's products, and a product's 申请 opens the return/replenish request
 * for that product and bill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcWaybillListTest {

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void aListedProductOpensItsReturnRequest() {
		BillInfoList.BillItem bill = new BillInfoList().new BillItem();
		bill.BillID = "9001";
		bill.OrderID = "7001";
		bill.MaterialType = "0";
		bill.ProductInfoList = new ArrayList<ProductInfo>();
		for (String name : new String[] {"瓷砖", "地板"}) {
			ProductInfo product = new ProductInfo();
			product.ProductName = name;
			product.BrandName = "东鹏";
			product.Count = "2";
			product.Price = "48";
			bill.ProductInfoList.add(product);
		}
		Intent intent = new Intent(AgentApp.getInstance(), WaybillListActivity.class);
		intent.putExtra("BillItem", bill);
		WaybillListActivity activity = Robolectric.buildActivity(WaybillListActivity.class, intent).setup().get();
		JcSession.waitFor(() -> activity.findViewById(R.id.xlv_aftersale_orders) != null);
		ListView list = (ListView) activity.findViewById(R.id.xlv_aftersale_orders);
		assertEquals(2, JcSession.count(list));
		View row = JcSession.row(list, R.id.tv_materialname_item, "【东鹏】地板");

		HSession.tap(row.findViewById(R.id.tv_applyfor_item));
		Intent apply = shadowOf(activity).getNextStartedActivity();
		assertEquals(ApplyBackOrAddActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals("9001", apply.getStringExtra("BillID"));
		assertEquals("地板", ((ProductInfo) apply.getSerializableExtra("Prodect")).ProductName);
	}
}
