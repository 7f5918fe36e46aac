package com.solvivo.home.widget.wheel;

/**
 * Text-based data source for a wheel; indexes run from zero to getItemsCount() minus one.
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * 
	 * @return the maximum length of item text
	 */
	public int getMaximumLength();
}
