/*
 * Holds the header of a paged XML reply (result code, message, page size, page index and total
 * count) with a list of parsed items, and fills it through three static pull parsers. Each parser
 * reads the stream as UTF-8 and creates the result and an empty list when the document starts. It
 * copies header tag text into the fields. Once its item tag appears, it creates an entity and
 * hands it, the parser and the shared list to that entity's own static parse method. The stream is
 * closed on every path; getCRR rethrows parse errors, while getRDRR and getCG print them and
 * return null.
 */
package com.solvivo.home.entity;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.solvivo.jc.entity.ClientGenjin;
import com.solvivo.jc.entity.RequireDisposition;

/**
 * 自定义返回结果类
 * 
 * @category Simple Result
 * @param <T>
 */
public class ReturnResult<T> implements Serializable {

	// 使同一类型的对象都可以用该方法解析返回Xml,优化后的自定义结果集

	// CRM列表类
	public static ReturnResult<Customer> getCRR(InputStream is) throws Exception {
		// Parses a paged customer list response; returns null when no START_DOCUMENT event
		// arrived, and any parse error is printed and rethrown to the caller.
		XmlPullParser parser;
		ReturnResult<Customer> rr = null;
		try {
			parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			Customer customer = null;
			ArrayList<Customer> list = null;
			// Each pass handles the current event and then calls next(); after nextText() the
			// parser sits on the end tag, so next() moves on to the following element.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					rr = new ReturnResult<Customer>();
					list = new ArrayList<Customer>();
					rr.setList(list);
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Before START_DOCUMENT there is no result to fill, so the tag is skipped.
					if (rr == null) {
						break;
					} else if ("result".equalsIgnoreCase(name)) {
						String result = parser.nextText();
						// Empty text or the literal text null leaves the field at its default 0;
						// other non-numeric text makes Integer.parseInt throw
						// NumberFormatException, which reaches the caller. For example
						// <count>25</count> sets count to 25, while <count>null</count> keeps 0.
						if (result != null && !"".equals(result) && !"null".equals(result)) rr.setResult(Integer.parseInt(result));
					} else if ("message".equalsIgnoreCase(name)) {
						String message = parser.nextText();
						if (message != null && !"".equals(message) && !"null".equals(message)) rr.setMessage(message);
					} else if ("pagesize".equalsIgnoreCase(name)) {
						String pagesize = parser.nextText();
						if (pagesize != null && !"".equals(pagesize) && !"null".equals(pagesize)) rr.setPagesize(Integer.parseInt(pagesize));
					} else if ("pageindex".equalsIgnoreCase(name)) {
						String pageindex = parser.nextText();
						if (pageindex != null && !"".equals(pageindex) && !"null".equals(pageindex)) rr.setPageindex(Integer.parseInt(pageindex));
					} else if ("count".equalsIgnoreCase(name)) {
						String count = parser.nextText();
						if (count != null && !"".equals(count) && !"null".equals(count)) rr.setCount(Integer.parseInt(count));
					} else if ("customer".equals(name)) {
						customer = new Customer();
					}
					// Before the first customer tag, other tags stop here; from then on every
					// start tag, header tags included, goes to Customer.getCustomer with the
					// current Customer and the shared list.
					if (customer == null) {
						break;
					}
					Customer.getCustomer(customer, parser, list);
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still closes the stream before the exception leaves the method.
			throw e;
		} finally {
			// An IOException from close also propagates, since getCRR declares throws Exception;
			// setting is to null only clears the local parameter.
			is.close();
			is = null;
		}
		return rr;
	}

	// 尽调需求任务列表
	public static ReturnResult<RequireDisposition> getRDRR(InputStream is) {
		// Works like getCRR for items opened by a customerinfo tag, handing them to
		// RequireDisposition.getRequireDisposition, but any exception is printed and turns the
		// result into null.
		XmlPullParser parser;
		ReturnResult<RequireDisposition> rr = null;
		try {
			parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			ArrayList<RequireDisposition> list = null;
			RequireDisposition requireDisposition = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					rr = new ReturnResult<RequireDisposition>();
					list = new ArrayList<RequireDisposition>();
					rr.setList(list);
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (rr == null) {
						break;
					} else if ("result".equalsIgnoreCase(name)) {
						String result = parser.nextText();
						if (result != null && !"".equals(result) && !"null".equals(result)) rr.setResult(Integer.parseInt(result));
					} else if ("message".equalsIgnoreCase(name)) {
						String message = parser.nextText();
						if (message != null && !"".equals(message) && !"null".equals(message)) rr.setMessage(message);
					} else if ("pagesize".equalsIgnoreCase(name)) {
						String pagesize = parser.nextText();
						if (pagesize != null && !"".equals(pagesize) && !"null".equals(pagesize)) rr.setPagesize(Integer.parseInt(pagesize));
					} else if ("pageindex".equalsIgnoreCase(name)) {
						String pageindex = parser.nextText();
						if (pageindex != null && !"".equals(pageindex) && !"null".equals(pageindex)) rr.setPageindex(Integer.parseInt(pageindex));
					} else if ("count".equalsIgnoreCase(name)) {
						String count = parser.nextText();
						if (count != null && !"".equals(count) && !"null".equals(count)) rr.setCount(Integer.parseInt(count));
					} else if ("customerinfo".equals(name)) {
						requireDisposition = new RequireDisposition();
					}

					if (requireDisposition == null) {
						break;
					}

					RequireDisposition.getRequireDisposition(requireDisposition, parser, list);
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partly parsed result is dropped, so callers get either a finished parse or null
			// and must check for null.
			rr = null;
		} finally {
			// A failing close is only printed, so the already computed rr is still returned.
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rr;
	}

	/**
	 * 解析出客户跟进列表（getclientgenjin）
	 * 
	 * @param is
	 * @return
	 */
	public static ReturnResult<ClientGenjin> getCG(InputStream is) {
		// Same flow as getRDRR for items opened by a customerfollow tag, which are passed to
		// ClientGenjin.getClientGenJin; errors are printed and yield null.
		XmlPullParser parser;
		ReturnResult<ClientGenjin> rr = null;
		try {
			parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			ClientGenjin clientGenjin = null;
			ArrayList<ClientGenjin> list = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					rr = new ReturnResult<ClientGenjin>();
					list = new ArrayList<ClientGenjin>();
					rr.setList(list);
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (rr == null) {
						break;
					} else if ("result".equalsIgnoreCase(name)) {
						String result = parser.nextText();
						if (result != null && !"".equals(result) && !"null".equals(result)) rr.setResult(Integer.parseInt(result));
					} else if ("message".equalsIgnoreCase(name)) {
						String message = parser.nextText();
						if (message != null && !"".equals(message) && !"null".equals(message)) rr.setMessage(message);
					} else if ("pagesize".equalsIgnoreCase(name)) {
						String pagesize = parser.nextText();
						if (pagesize != null && !"".equals(pagesize) && !"null".equals(pagesize)) rr.setPagesize(Integer.parseInt(pagesize));
					} else if ("pageindex".equalsIgnoreCase(name)) {
						String pageindex = parser.nextText();
						if (pageindex != null && !"".equals(pageindex) && !"null".equals(pageindex)) rr.setPageindex(Integer.parseInt(pageindex));
					} else if ("count".equalsIgnoreCase(name)) {
						String count = parser.nextText();
						if (count != null && !"".equals(count) && !"null".equals(count)) rr.setCount(Integer.parseInt(count));
					} else if ("customerfollow".equals(name)) {
						clientGenjin = new ClientGenjin();
					}

					// Until the first customerfollow tag no item exists, and other tags end here.
					if (clientGenjin == null) {
						break;
					}
					ClientGenjin.getClientGenJin(clientGenjin, parser, list);
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			rr = null;
		} finally {
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rr;
	}

	/**
	 * Numeric header fields stay 0 when their tag is missing, empty or null, so 0 cannot be told
	 * apart from an absent value.
	 */
	private int result;
	private String message;
	private int pagesize;
	private int pageindex;
	private int count;
	/**
	 * Set to the same list object that the parsers pass to the entity parse methods.
	 */
	private List<T> list;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		// Prints result and message under the labels return_result and return_msg, and leaves the
		// list out.
		return "ReturnResult [return_result=" + result + ", return_msg=" + message + ", pagesize=" + pagesize + ", pageindex=" + pageindex + ", count="
				+ count + "]";
	}

}
