package com.solvivo.home.activity;

import android.os.Bundle;

import com.solvivo.home.R;
import com.solvivo.jc.entity.BillInfoList.BillItem;

/*    
 * @name 运单列表页容器，里面的子fragment是WaybillListAndDetailFragment
 * 
 */
public class WaybillListActivity extends BaseActivity {
    public BillItem billItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_waybill_list_container);
		setLeft1("返回");
		// A restored activity keeps the fragment its state brought back.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(R.id.ll_waybill_list_container, new WaybillListAndDetailFragment()).commit();
        billItem = (BillItem)getIntent().getSerializableExtra("BillItem");
        if(billItem!=null){
        	// A null MaterialType counts as return-only. "0" means the return-and-replenish list; any other
        	// value means the return-only list.
        	if("0".equals(billItem.MaterialType)){
        		setHeaderTitle("退补货-运单列表");
        	}else{
        		setHeaderTitle("退货-运单列表");
        	}
        }
	}
	public BillItem getBillItem(){
		return (BillItem)getIntent().getSerializableExtra("BillItem");
	}
}
