/*
 * Holds an item's current name and value, its previous name and value, and an icon.
 */
package com.pelmetro.homecloud.entity;

public class ItemInfo  {

    public String Item_LastName;
    public String Item_LastValue;
    public String ItemName;
    public String ItemValue;
    public String Icon;
}
