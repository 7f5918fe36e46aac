/*
 * Reads the device contacts sorted by localized display name. For each contact that has numbers,
 * it queries that contact's phone rows and builds unique names by adding counters to repeated
 * names. getAllCallRecords returns a name-to-number map, and getAllCallRecord returns ContactInfo
 * entries with cleaned and validated numbers. Both use the shared static counters i and j, so
 * counter state carries over between calls.
 */
package com.pelmetro.homecloud.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.pelmetro.homecloud.db.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 获取联系人信息
 * */
public class ConstactUtil {
	
	public static Map<String, String> getAllCallRecords(Context cxt) {
		Map<String, String> temp = new HashMap<String, String>();
		ContentResolver cr = cxt.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, "display_name COLLATE LOCALIZED ASC");
		if (cursor.moveToFirst()) {
			do {
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// A repeated display name gets the counter appended, e.g. a second "Li" right
				// after the first becomes "Li1". A new name resets i to 0.
				if (temp.containsKey(name)){
					i++;
					name = name + (i);
				}else{
					i = 0;
				}
				/*
				 * 查找该联系人的phone信息
				 */
				int phoneCount = cursor
						.getInt(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if (phoneCount > 0) {
					Cursor phones = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);
					if (phones.moveToFirst()) {
						do {
							String strName = name;
							String phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// The second number under the same key becomes name-1, then name-2:
							// the first finds no key and sets j to 0, and each later one does j++
							// first.
							if (temp.containsKey(name)){
								j++;
								strName = name + "-" + (j);
							}else{
								j = 0;
							}
							temp.put(strName, phoneNumber);
						} while (phones.moveToNext());
					}
					phones.close();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return temp;
	}

	/**
	 * Shared, mutable counters for both methods; they are not reset between calls and are not
	 * synchronized.
	 */
	public static int i = 0, j = 1;
	
	/**
	 * 获取手机中的联系人的名字和电话号码
	 *
	 * @return 联系人列表
	 */
	public static List<ContactInfo> getAllCallRecord(Context cxt, int type) {
		List<ContactInfo> numList = new ArrayList<ContactInfo>();
		ContentResolver cr = cxt.getContentResolver();
		Cursor cursor = null;
		// A failed query, such as a SecurityException when contacts permission is missing, leaves
		// the cursor null, and the method returns an empty list.
		try {
			cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, "display_name COLLATE LOCALIZED ASC");
		}catch (Exception e){
			cursor = null;
		}
		int numcount = 0;
		/**
		 * key:姓名。。。value: List：0 name  1 手机号
		 */
		Map<String, List<String>> temp = new HashMap<String, List<String>>();
		if (cursor == null) return numList;
		if (cursor.moveToFirst()) {
			do {
				numcount++;
				//名称
				int contactId = cursor.getInt(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				/*
				 * 查找该联系人的phone信息
				 */
				String oldname = name;
				// oldname keeps the original display name for ContactInfo, while name may carry
				// the numeric suffix.
				if (temp.containsKey(name)) {
					i++;
					name = name + (i);
				} else {
					i = 0;
				}
				
				int phoneCount = cursor
						.getInt(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if (phoneCount > 0) {
					Cursor phones = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);
					if (phones != null && phones.moveToFirst()) {
						boolean singleFlag = false;
						boolean moreFlag = false;
						boolean removeFlag = true;
						do {
							String oldoldName = name;
							List<String> newList = new ArrayList<String>();
							String phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// In a do-while, continue jumps to the moveToNext() condition, so
							// empty numbers are skipped without ending the loop.
							if (StringUtils.isNullOrEmpty(phoneNumber)){
								continue;
							}
							// Removes the +86 prefix and spaces, e.g. "+86 123 4567" becomes
							// "1234567".
							if (phoneNumber.contains("+86")) {
								phoneNumber = phoneNumber.replace("+86", "")
										.replace(" ", "");
							}
							else{
								phoneNumber = phoneNumber.replace(" ", "");
							}
							if (StringUtils.validatePhoneNumber(phoneNumber)) {
								// Trace for "Ann" with three valid numbers. The first is not in
								// temp, so singleFlag is set, j is 1 and the key is "Ann". The
								// second is found, so moreFlag is set, j becomes 2 and the key is
								// "Ann-2"; the previous list entry is then renamed "Ann-1". The
								// third gives "Ann-3".
								if (temp.containsKey(oldoldName)) {
									if(removeFlag){
										moreFlag = true;
										removeFlag = false;
									}
									j++;
									oldoldName = oldoldName + "-" + (j);
								} else {
									singleFlag = true;
									j = 1;
								}

								// Map value layout: index 0 is the original name and index 1 is
								// the number.
								newList.add(oldname);
								newList.add(phoneNumber);
								temp.put(oldoldName, newList);
								ContactInfo cont = new ContactInfo();
								cont.setName(oldoldName);
								cont.setPhoneNumber(phoneNumber);
								cont.setOldname(oldname);
								cont.setType(type);
								if (singleFlag && moreFlag){
									// Renames the entry just before this one, which is this
									// contact's first number; the key in temp stays without a
									// suffix.
									numList.get(numList.size() - 1).setName(name + "-" + (j - 1));
									moreFlag = false;
								}
								numList.add(cont);
							}

						} while (phones.moveToNext());
					}

					if (phones != null) {
						phones.close();
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return numList;
	}

}
