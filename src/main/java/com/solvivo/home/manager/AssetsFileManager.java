/*
 * Prepares the app's local data from bundled assets. initFile first starts a thread that resolves
 * the channel name into Apn.APP_COMPANY. It then checks four database files in the databases
 * directory and, for any that is missing, calls Utils.UnZipFolder with the matching zip asset.
 * After the main database check it initializes DatabaseManager and starts a second thread that
 * imports customers from an older agent database and then deletes that file. getDealTitle and
 * getDealContent read text assets and split them into sections.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.solvivo.home.entity.Customer;
import com.solvivo.jc.entity.RequireDisposition;
import com.solvivo.home.net.Apn;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class AssetsFileManager {
	private Context mContext;

	public AssetsFileManager(Context context) {
		mContext = context;
	}

	/**
	 * 解析assets中的数据库文件
	 */
	public void initFile() {
		// initCompany and CopyCustmerInfo run on their own threads, so initFile returns before the
		// channel name is set or the import has finished.
		initCompany();
		// initDB checks for solvivo_home.db and initializes DatabaseManager before it starts the
		// customer import.
		initDB();
		initDB2();
		initDBSelectCity();
		initDBSelectProvince();
	}

	/**
	 * 获取assets的成交报告标题
	 * 
	 * @return
	 */
	public String[] getDealTitle() {
		String[] dealTitle = null;
		try {
			// Any failure, including a missing asset, is swallowed and leaves the result null, so
			// callers must handle null.
			InputStream is = mContext.getAssets().open("dealTitle.txt");
			String title = inputStream2String(is);
			is.close();
			String split = "split";
			 // split takes a regular expression, but "split" has no special characters, so the
			 // text is cut at each literal occurrence of the word; "AsplitB" gives ["A", "B"].
			 dealTitle = title.split(split);
		} catch (Exception e) {
		}
		return dealTitle;
	}

	/**
	 * 获取assets的成交报告内容
	 * 
	 * @return
	 */
	public String[]  getDealContent() {
		String[] dealContent = null;
		try {
			InputStream is = mContext.getAssets().open("dealContent.txt");
			String context = inputStream2String(is);
			is.close();
			String split = "split";
			dealContent = context.split(split);
			
		} catch (Exception e) {
		}
		return dealContent;
	}
		
	public static String inputStream2String(InputStream in) {
		StringBuffer out = null;
		try {
			out = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			// readLine drops the line terminator and one "\n" is appended per line, so "\r\n"
			// endings become "\n" and a non-empty result always ends with "\n".
			for (String line = null; (line = reader.readLine()) != null;) {
				out.append(line + "\n");
			}
		} catch (Exception e) {
		}
		// A read error returns whatever was collected so far; the reader is not closed here, so
		// the caller closes the stream.
		return out.toString();
	}

	/**
	 * 检测系统是否存在Soufun_Agent数据库，如果存在则将数据导入到Soufun_Home.db中
	 */
	private void initDB() {
		try {
			// getDatabasePath("db") ends in "/db". Adding "/" and cutting the last three
			// characters removes "db/", which leaves the databases directory with a trailing
			// slash: ".../databases/db/" becomes ".../databases/".
			String DB_PATH = mContext.getDatabasePath("db").getAbsolutePath()
					+ "/";
			DB_PATH = DB_PATH.substring(0, DB_PATH.length() - 3);
			String db_name = "solvivo_home.db";
			DB_PATH = DB_PATH + db_name;
			File file = new File(DB_PATH);
			if (!file.exists()) {
				// File.delete removes a directory only when it is empty, so a databases directory
				// that already holds files is left in place.
				file.getParentFile().delete();
				//如果不存在数据库文件，直接解压
				Utils.UnZipFolder("solvivo_agent.zip", mContext);
			}
			DatabaseManager.getInstance(mContext);// 初始化DatabaseManager，在创建时会动态的调用更新数据库的方法
			// The import starts only after DatabaseManager has been created, so the import thread
			// finds it already in place.
			CopyCustmerInfo(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initDB2() {
		try {
			String DB_PATH = mContext.getDatabasePath("db").getAbsolutePath()
					+ "/";
			DB_PATH = DB_PATH.substring(0, DB_PATH.length() - 3);
			String db_name = "solvivo_yxd_home.db";
			DB_PATH = DB_PATH + db_name;
			File file = new File(DB_PATH);
			if (!file.exists()) {
				file.getParentFile().delete();
				//若数据库文件不存在，则直接解压zip文件
				Utils.UnZipFolder("solvivo_yxd.zip", mContext);
			}
			// This is the same check as initDB for a second database file, but there is no import
			// step.
			CityInfoDatabaseManager.getInstance(mContext);// 初始化DatabaseManager
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDBSelectCity() {
		try {
			String DB_PATH = mContext.getDatabasePath("db").getAbsolutePath()
					+ "/";
			DB_PATH = DB_PATH.substring(0, DB_PATH.length() - 3);
			String db_name = "soufunhome_city.db";
			DB_PATH = DB_PATH + db_name;
			File file = new File(DB_PATH);
			// The city and province databases get only the existence check, and no manager is
			// initialized for them here.
			if (!file.exists()) {
				file.getParentFile().delete();
				//如果不存在数据库文件，直接解压
				Utils.UnZipFolder("soufunhome_city.zip", mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initDBSelectProvince() {
		try {
			String DB_PATH = mContext.getDatabasePath("db").getAbsolutePath()
					+ "/";
			DB_PATH = DB_PATH.substring(0, DB_PATH.length() - 3);
			String db_name = "soufunhome_province.db";
			DB_PATH = DB_PATH + db_name;
			File file = new File(DB_PATH);
			if (!file.exists()) {
				file.getParentFile().delete();
				//如果不存在数据库文件，直接解压
				Utils.UnZipFolder("soufunhome_province.zip", mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void CopyCustmerInfo(final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = null;
				Cursor cursor = null;
				File dbFile = null;
				try {
					String DB_PATH = mContext.getDatabasePath("db")
							.getAbsolutePath() + "/";
					DB_PATH = DB_PATH.substring(0, DB_PATH.length() - 3);
					String db_name = "Solvivo_Agent.db";
					DB_PATH = DB_PATH + db_name;
					dbFile = new File(DB_PATH);
					// When the old database is absent, the thread does nothing.
					if (dbFile.exists()) {
						db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
						// The inner join keeps only customers that have a requireDisposition row
						// whose ccId equals their clientId, so a customer without one is not
						// imported.
						String sql = "select * from customer a, requireDisposition b where (a.clientId = b.ccId)";
						cursor = db.rawQuery(sql, null);

						CustomerDbManager cdm = new CustomerDbManager(mContext);
						while (cursor.moveToNext()) {
							String clientId = cursor.getString(cursor
									.getColumnIndex("clientId"));
							int agentId = cursor.getInt(cursor
									.getColumnIndex("agentId"));
							int serverId = cursor.getInt(cursor
									.getColumnIndex("serverId"));
							int version = cursor.getInt(cursor
									.getColumnIndex("version"));
							int status = cursor.getInt(cursor
									.getColumnIndex("status"));
							int synchronize = cursor.getInt(cursor
									.getColumnIndex("synchronize"));
							int infotype = cursor.getInt(cursor
									.getColumnIndex("infoType"));
							int cstype = cursor.getInt(cursor
									.getColumnIndex("csId"));
							int floor = cursor.getInt(cursor
									.getColumnIndex("floor"));
							int totalFloor = cursor.getInt(cursor
									.getColumnIndex("totalFloor"));
							int room = cursor.getInt(cursor
									.getColumnIndex("room"));
							int hall = cursor.getInt(cursor
									.getColumnIndex("hall"));
							int toilet = cursor.getInt(cursor
									.getColumnIndex("toilet"));
							int rentType = cursor.getInt(cursor
									.getColumnIndex("rentType"));
							String name = cursor.getString(cursor
									.getColumnIndex("name"));
							String tel = cursor.getString(cursor
									.getColumnIndex("tel"));
							String sex = cursor.getString(cursor
									.getColumnIndex("sex"));
							String email = cursor.getString(cursor
									.getColumnIndex("email"));
							String image = cursor.getString(cursor
									.getColumnIndex("imagePath"));
							String agentcity = cursor.getString(cursor
									.getColumnIndex("agentCity"));
							String ccId = cursor.getString(cursor
									.getColumnIndex("ccId"));
							String projname = cursor.getString(cursor
									.getColumnIndex("projname"));
							String infocity = cursor.getString(cursor
									.getColumnIndex("infoCity"));
							String district = cursor.getString(cursor
									.getColumnIndex("district"));
							String comarea = cursor.getString(cursor
									.getColumnIndex("comarea"));
							String purpose = cursor.getString(cursor
									.getColumnIndex("purpose"));
							String areaRange = cursor.getString(cursor
									.getColumnIndex("areaRange"));
							String priceRange = cursor.getString(cursor
									.getColumnIndex("priceRange"));
							String priceType = cursor.getString(cursor
									.getColumnIndex("priceType"));
							String comments = cursor.getString(cursor
									.getColumnIndex("comments"));
							// Times are stored as epoch milliseconds and wrapped in Date.
							Date insertTime = new Date(cursor.getLong(cursor
									.getColumnIndex("insertTime")));
							Date modifyTime = new Date(cursor.getLong(cursor
									.getColumnIndex("modifyTime")));
							Double area = cursor.getDouble(cursor
									.getColumnIndex("area"));
							Double price = cursor.getDouble(cursor
									.getColumnIndex("price"));

							// The same agentId, serverId, version, clientId, times, agentcity,
							// status and synchronize values feed both the Customer and its
							// RequireDisposition.
							Customer customer = new Customer(agentId, version,
									serverId, clientId, name, sex, tel, email,
									insertTime, modifyTime, image, agentcity,
									status, synchronize);
							RequireDisposition rd = new RequireDisposition(
									agentId, serverId, version, clientId,
									infotype, cstype, ccId, synchronize,
									projname, infocity, district, comarea,
									purpose, area, areaRange, floor,
									totalFloor, price, priceRange, priceType,
									room, hall, toilet, comments, rentType,
									insertTime, modifyTime, agentcity, status);

							customer.setRequireDisposition(rd);
							// Each row is saved on its own, so a failure partway leaves the
							// earlier customers saved.
							cdm.saveCRD(customer);
						}
						cursor.close();
						db.close();
						// The source file is deleted once imported so the copy happens only once;
						// after a failure it is kept so the import can run again.
						dbFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Setting dbFile to null keeps the finally block from deleting the source file
					// after a failed import.
					dbFile = null;
				} finally {
					// On success db and cursor were already closed above, so these calls matter
					// when an exception cut the loop short.
					if (db != null) {
						db.close();
					}
					if (cursor != null) {
						cursor.close();
					}
					// After a successful import the file is already gone, so exists() is false and
					// nothing more happens.
					if (dbFile != null && dbFile.exists()) {
						dbFile.delete();
					}
				}

			}

		}).start();

	}
	
	/**
	 * 获取company，并放到Apn.APP_COMPANY中
	 */
	private void initCompany(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					String path = "";
					// With external storage mounted, the saved copy is kept under
					// "/.solvivo/agent" there; otherwise it goes in the app cache directory.
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 处理外部存储器sd卡的情况
						path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.solvivo/agent";
					} else {
						path = mContext.getCacheDir().getAbsolutePath() + "/";
					}
					String fileName = "company.txt";
					try {
						// An exception here, such as a missing asset, is ignored and leaves
						// APP_COMPANY as it was, and the check below then inspects that value.
						Apn.APP_COMPANY = StringUtils.getContentByString(mContext.getAssets().open(fileName)).trim();// 首先从Asset中取到company.txt读出渠道名称，若有，生成company.txt文件写到默认目录
					} catch (Exception e) {
					}
					// The saved file is read only when the asset gave no usable name: null, empty,
					// or exactly "-10000".
					if (StringUtils.isNullOrEmpty(Apn.APP_COMPANY)
							|| "-10000".equals(Apn.APP_COMPANY)) {// 取不到有效渠道名称时，读取已写出的company.txt
						File file = new File(path + "/" + fileName);
						if (file.exists()) {
							// At most 1024 bytes are read. The unfilled bytes stay zero, and
							// trim() strips them because it removes every character up to U+0020.
							byte[] temp = new byte[1024];
							FileInputStream fis;
							fis = new FileInputStream(file);
							fis.read(temp);
							fis.close();
							Apn.APP_COMPANY = new String(temp, "UTF-8").trim();
						}
					} else {
						// When the asset gives a usable name, the file is written out to path so
						// that a later run can fall back on it.
						Utils.retrieveApkFromAssets(fileName, path, mContext);// 生成company.txt文件写到指定目录
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
