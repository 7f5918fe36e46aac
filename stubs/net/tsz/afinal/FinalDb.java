// Stand-in for afinal (net.tsz.afinal): stores plain objects in SQLite, one table per class (@Table names it), one column per field, the @Id field (or the field named id) as key.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;
import net.tsz.afinal.db.DbModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private static final String TAG = "FinalDb";

	/** Called when the database is opened with a higher version than it has. */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	/** One instance a database file: a second create of the same database returns the first. */
	private static final HashMap<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<String> checkedTables = new HashSet<String>();
	private final HashMap<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();

	private FinalDb(Context context, String dbName, boolean isDebug, int dbVersion, final DbUpdateListener listener) {
		this.debug = isDebug;
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext() != null
				? context.getApplicationContext() : context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}

			@Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// an older caller opening a newer database keeps it as it is
			}
		};
		this.db = helper.getWritableDatabase();
	}

	public static FinalDb create(Context context, String dbName) {
		return create(context, dbName, false, 1, null);
	}

	public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			DbUpdateListener dbUpdateListener) {
		String key = context.getDatabasePath(dbName).getAbsolutePath();
		synchronized (INSTANCES) {
			FinalDb fdb = INSTANCES.get(key);
			if (fdb == null || !fdb.db.isOpen()) {
				fdb = new FinalDb(context, dbName, isDebug, dbVersion, dbUpdateListener);
				INSTANCES.put(key, fdb);
			}
			return fdb;
		}
	}

	// ---------------------------------------------------------------- writes

	/** Inserts entity as a new row (an int id of 0 lets SQLite number it). */
	public void save(Object entity) {
		TableInfo t = table(entity.getClass());
		ContentValues cv = t.values(entity, t.autoId(entity));
		debugSql("INSERT INTO " + t.name + " " + cv);
		db.insert(t.name, null, cv);
	}

	/** Writes every column of entity to the row with its id. */
	public void update(Object entity) {
		TableInfo t = table(entity.getClass());
		if (t.id == null) {
			throw new IllegalStateException("no id in " + entity.getClass().getName());
		}
		ContentValues cv = t.values(entity, true);
		debugSql("UPDATE " + t.name + " SET " + cv + " WHERE " + t.idColumn + "=" + t.get(t.id, entity));
		db.update(t.name, cv, t.idColumn + "=?", new String[] { String.valueOf(t.get(t.id, entity)) });
	}

	/** Writes every column of entity to the rows strWhere selects. */
	public void update(Object entity, String strWhere) {
		TableInfo t = table(entity.getClass());
		ContentValues cv = t.values(entity, true);
		debugSql("UPDATE " + t.name + " SET " + cv + where(strWhere));
		db.update(t.name, cv, empty(strWhere) ? null : strWhere, null);
	}

	/** Deletes the row with entity's id. */
	public void delete(Object entity) {
		TableInfo t = table(entity.getClass());
		if (t.id == null) {
			throw new IllegalStateException("no id in " + entity.getClass().getName());
		}
		debugSql("DELETE FROM " + t.name + " WHERE " + t.idColumn + "=" + t.get(t.id, entity));
		db.delete(t.name, t.idColumn + "=?", new String[] { String.valueOf(t.get(t.id, entity)) });
	}

	public void deleteAll(Class<?> clazz) {
		TableInfo t = table(clazz);
		debugSql("DELETE FROM " + t.name);
		db.delete(t.name, null, null);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		TableInfo t = table(clazz);
		String sql = "DELETE FROM " + t.name + where(strWhere);
		debugSql(sql);
		db.execSQL(sql);
	}

	// ---------------------------------------------------------------- reads

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return findAllByWhere(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		TableInfo t = table(clazz);
		String sql = "SELECT * FROM " + t.name + where(strWhere) + (empty(orderBy) ? "" : " ORDER BY " + orderBy);
		debugSql(sql);
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				list.add(t.read(clazz, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Runs sql and returns its first row (null when it gives none). */
	public DbModel findDbModelBySQL(String strSQL) {
		debugSql(strSQL);
		Cursor c = db.rawQuery(strSQL, null);
		try {
			if (c.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < c.getColumnCount(); i++) {
					model.set(c.getColumnName(i), value(c, i));
				}
				return model;
			}
		} finally {
			c.close();
		}
		return null;
	}

	// ---------------------------------------------------------------- tables

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String where(String strWhere) {
		return empty(strWhere) ? "" : " WHERE " + strWhere;
	}

	private static Object value(Cursor c, int i) {
		switch (c.getType(i)) {
		case Cursor.FIELD_TYPE_INTEGER:
			return c.getLong(i);
		case Cursor.FIELD_TYPE_FLOAT:
			return c.getDouble(i);
		case Cursor.FIELD_TYPE_BLOB:
			return c.getBlob(i);
		case Cursor.FIELD_TYPE_NULL:
			return null;
		default:
			return c.getString(i);
		}
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	/** The table of clazz, created (and missing columns added) on its first use. */
	private synchronized TableInfo table(Class<?> clazz) {
		TableInfo t = tableInfos.get(clazz);
		if (t == null) {
			t = new TableInfo(clazz);
			tableInfos.put(clazz, t);
		}
		if (checkedTables.add(t.name)) {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t.name).append(" (");
			if (t.id != null) {
				sb.append(t.idColumn).append(t.autoIncrement ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " "
						+ sqlType(t.id.getType()) + " PRIMARY KEY");
			}
			for (Field f : t.columns) {
				if (f == t.id) {
					continue;
				}
				if (sb.charAt(sb.length() - 1) != '(') {
					sb.append(", ");
				}
				sb.append(f.getName()).append(' ').append(sqlType(f.getType()));
			}
			sb.append(")");
			debugSql(sb.toString());
			db.execSQL(sb.toString());
			Set<String> existing = new HashSet<String>();
			Cursor c = db.rawQuery("PRAGMA table_info(" + t.name + ")", null);
			try {
				while (c.moveToNext()) {
					existing.add(c.getString(c.getColumnIndex("name")).toLowerCase());
				}
			} finally {
				c.close();
			}
			for (Field f : t.columns) {
				if (f != t.id && !existing.contains(f.getName().toLowerCase())) {
					db.execSQL("ALTER TABLE " + t.name + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
				}
			}
		}
		return t;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class || Date.class.isAssignableFrom(type)) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static boolean storable(Class<?> type) {
		return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class || Date.class.isAssignableFrom(type);
	}

	/** How one class maps to its table. */
	private static final class TableInfo {
		final String name;
		final List<Field> columns = new ArrayList<Field>();
		Field id;
		String idColumn;
		boolean autoIncrement;

		TableInfo(Class<?> clazz) {
			Table table = clazz.getAnnotation(Table.class);
			name = table != null && !empty(table.name()) ? table.name() : clazz.getName().replace('.', '_');
			Field named = null;
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
							|| f.getAnnotation(Transient.class) != null || !storable(f.getType())) {
						continue;
					}
					f.setAccessible(true);
					columns.add(f);
					Id idAnn = f.getAnnotation(Id.class);
					if (idAnn != null && id == null) {
						id = f;
						idColumn = empty(idAnn.column()) ? f.getName() : idAnn.column();
					} else if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
						named = f;
					}
				}
			}
			if (id == null && named != null) {
				id = named;
				idColumn = named.getName();
			}
			autoIncrement = id != null && (id.getType() == int.class || id.getType() == Integer.class
					|| id.getType() == long.class || id.getType() == Long.class);
		}

		String column(Field f) {
			return f == id ? idColumn : f.getName();
		}

		Object get(Field f, Object entity) {
			try {
				return f.get(entity);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		/** True when the id is a number left at 0 (or null), for SQLite to assign. */
		boolean autoId(Object entity) {
			if (!autoIncrement) {
				return false;
			}
			Object v = get(id, entity);
			return v == null || ((Number) v).longValue() == 0;
		}

		ContentValues values(Object entity, boolean skipId) {
			ContentValues cv = new ContentValues();
			for (Field f : columns) {
				if (f == id && skipId) {
					continue;
				}
				Object v = get(f, entity);
				String col = column(f);
				if (v == null) {
					cv.putNull(col);
				} else if (v instanceof Date) {
					cv.put(col, ((Date) v).getTime());
				} else if (v instanceof Boolean) {
					cv.put(col, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
					cv.put(col, ((Number) v).longValue());
				} else if (v instanceof Float || v instanceof Double) {
					cv.put(col, ((Number) v).doubleValue());
				} else {
					cv.put(col, String.valueOf(v));
				}
			}
			return cv;
		}

		<T> T read(Class<T> clazz, Cursor c) {
			T entity;
			try {
				java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				entity = ctor.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot create " + clazz.getName(), e);
			}
			for (Field f : columns) {
				int i = c.getColumnIndex(column(f));
				if (i < 0 || c.isNull(i)) {
					continue;
				}
				Class<?> type = f.getType();
				Object v;
				if (type == String.class) {
					v = c.getString(i);
				} else if (type == int.class || type == Integer.class) {
					v = c.getInt(i);
				} else if (type == long.class || type == Long.class) {
					v = c.getLong(i);
				} else if (type == short.class || type == Short.class) {
					v = c.getShort(i);
				} else if (type == byte.class || type == Byte.class) {
					v = (byte) c.getInt(i);
				} else if (type == float.class || type == Float.class) {
					v = c.getFloat(i);
				} else if (type == double.class || type == Double.class) {
					v = c.getDouble(i);
				} else if (type == boolean.class || type == Boolean.class) {
					v = c.getType(i) == Cursor.FIELD_TYPE_STRING
							? "true".equalsIgnoreCase(c.getString(i)) || "1".equals(c.getString(i))
							: c.getInt(i) != 0;
				} else if (type == char.class || type == Character.class) {
					String s = c.getString(i);
					if (s.length() == 0) {
						continue;
					}
					v = s.charAt(0);
				} else if (type == java.sql.Date.class) {
					v = new java.sql.Date(c.getLong(i));
				} else if (type == Date.class) {
					v = new Date(c.getLong(i));
				} else {
					continue;
				}
				try {
					f.set(entity, v);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			return entity;
		}
	}
}
