package com.solvivo.home.manager;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.solvivo.jc.entity.MarkerInfo;
import com.solvivo.jc.entity.SearchEstateOrderMapBean;
import com.solvivo.jc.manager.EstatePagerManager;

import java.util.List;

/**
 * H's name for the pager of an estate's orders at the bottom of the map (J's EstatePagerManager):
 * show(true) pages through the orders of the tapped estate, show(false) hides it.
 */
public class MarkerPopupPager extends EstatePagerManager {

	public MarkerPopupPager(Activity activity, RelativeLayout bottomLayout, List<SearchEstateOrderMapBean.item> items,
			MarkerInfo marker) {
		super(activity, bottomLayout, items, marker);
	}
}
