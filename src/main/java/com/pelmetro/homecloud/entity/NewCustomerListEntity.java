package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 客户列表（/homeforb/app/open/orderlist/、/homeforb/app/order/mydistribute）：result 为 1 表示成功，
 * data 里有客户数、筛选栏配置与本页客户
 */
public class NewCustomerListEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int result;
	private String message;
	private DataBean data;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private int companyid;
		private int isdependdesigner;
		private int count;
		/** 筛选栏：每组一个 selectitemid 与其选项 */
		private List<ConfiglistBean> configlist;
		/** 客户 */
		private List<ListBean> list;

		public int getCompanyid() {
			return companyid;
		}

		public int getIsdependdesigner() {
			return isdependdesigner;
		}

		public int getCount() {
			return count;
		}

		public List<ConfiglistBean> getConfiglist() {
			return configlist;
		}

		public List<ListBean> getList() {
			return list;
		}

		public static class ConfiglistBean implements Serializable {
			private static final long serialVersionUID = 1L;
			private int selectitemid;
			private List<ListBeanX> list;

			public int getSelectitemid() {
				return selectitemid;
			}

			public List<ListBeanX> getList() {
				return list;
			}

			/** 筛选选项：id 与名称 */
			public static class ListBeanX implements Serializable {
				private static final long serialVersionUID = 1L;
				private int id;
				private String name;

				public int getId() {
					return id;
				}

				public String getName() {
					return name;
				}
			}
		}

		public static class ListBean implements Serializable {
			private static final long serialVersionUID = 1L;
			private String orderid;
			private String soufunid;
			private String soufunname;
			private String truename;
			private String phone;
			private String statusname;
			private String revisitname;
			private String createtime;

			public String getOrderid() {
				return orderid;
			}

			public String getSoufunid() {
				return soufunid;
			}

			public String getSoufunname() {
				return soufunname;
			}

			public String getTruename() {
				return truename;
			}

			public String getPhone() {
				return phone;
			}

			public String getStatusname() {
				return statusname;
			}

			public String getRevisitname() {
				return revisitname;
			}

			public String getCreatetime() {
				return createtime;
			}
		}
	}
}
