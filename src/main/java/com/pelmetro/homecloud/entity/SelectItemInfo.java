/*
 * Serializable holder of fourteen option groups plus IsSuccess and ErrorMessage strings. Each
 * group is its own static nested class with a single ItemList field. The entries in that list
 * carry ID, Name and Code strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectItemInfo implements Serializable {
	/**
	 * With a fixed id, adding fields keeps older serialized data readable, while removing or
	 * retyping fields can still make reading fail.
	 */
	private static final long serialVersionUID = 1L;

	public CustomerTypeInfo CustomerType;

	/**
	 * The field is named Citylist but typed CityInfo, and its entries are CityInfo.ItemListInfo
	 * objects.
	 */
	public CityInfo Citylist;

	public AgeInfo Age;

	public SexInfo Sex;

	public UserrankInfo Userrank;

	public HousestatusInfo Housestatus;

	public FamilyTypeInfo FamilyType;

	public ReVisitStateInfo ReVisitState;
	
	/**
	 * AllFollowState holds an AllFollowInfo, and OrderTypeEnum further down holds an
	 * OrderTypeInfo, not an enum type.
	 */
	public AllFollowInfo AllFollowState;

	public LovestyleInfo Lovestyle;

	public HouseuseInfo Houseuse;

	public RoomtypeInfo Roomtype;

	public JCBcustomerTypeInfo JCBcustomerType;

	public OrderTypeInfo OrderTypeEnum;

	public String IsSuccess;

	public String ErrorMessage;

	/**
	 * Each group declares its own ItemListInfo, so CustomerTypeInfo.ItemListInfo and
	 * AgeInfo.ItemListInfo are unrelated types despite having identical fields. A list from one
	 * group cannot be assigned to another group's ItemList without copying.
	 */
	public static class CustomerTypeInfo implements Serializable {

		/**
		 * This ArrayList is null until assigned, so code that iterates it needs a null check
		 * first.
		 */
		public ArrayList<ItemListInfo> ItemList;

		/**
		 * Static nested, so an entry can be built without an enclosing object, for example new
		 * SelectItemInfo.CustomerTypeInfo.ItemListInfo().
		 */
		public static class ItemListInfo implements Serializable {
			/**
			 * ID, Name and Code are all Strings, so comparing them needs equals rather than ==.
			 */
			public String ID;

			public String Name;

			public String Code;
		}

	}

	public static class CityInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}

	public static class AgeInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}

	public static class SexInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}

	public static class UserrankInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}

	public static class HousestatusInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}

	public static class FamilyTypeInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}


	/**
	 * ReVisitStateInfo and AllFollowInfo repeat the same ItemList and ID, Name, Code layout as the
	 * other groups.
	 */
	public static class ReVisitStateInfo implements Serializable {
		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}

	public static class AllFollowInfo implements Serializable {
		public ArrayList<ItemListInfo> ItemList;
		
		public static class ItemListInfo implements Serializable {
			public String ID;
			
			public String Name;
			
			public String Code;
		}
		
	}

	public static class LovestyleInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}

	public static class HouseuseInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}

	public static class RoomtypeInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}

	public static class JCBcustomerTypeInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}

	/**
	 * The last group; its type is reached through the OrderTypeEnum field.
	 */
	public static class OrderTypeInfo implements Serializable {

		public ArrayList<ItemListInfo> ItemList;

		public static class ItemListInfo implements Serializable {
			public String ID;

			public String Name;

			public String Code;
		}

	}
}
