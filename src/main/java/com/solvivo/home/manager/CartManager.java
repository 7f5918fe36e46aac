package com.solvivo.home.manager;

import android.content.Context;

import com.solvivo.jc.db.ShopItem;
import com.solvivo.jc.manager.ShopItemManager;

import java.util.List;

/**
 * H's material cart: the local cart of ShopItemManager (per user, order and material type).
 */
public class CartManager extends ShopItemManager {

	public CartManager(Context context) {
		super(context);
	}

	/** Removes these items from the cart. */
	public void deleteShopItems(List<ShopItem> items) {
		for (ShopItem item : items) {
			deleteItem(item.getOrderId(), item.getSoufunid(), item.getProductID(), item.getIsZhuCai());
		}
	}
}
