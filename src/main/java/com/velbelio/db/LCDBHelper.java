/*
 * Keeps one helper per process and exposes a DAO for each cache table. The TABLES list drives both
 * creation and upgrade, so a new table class must be added there as well as given a DAO getter.
 * Raising DATABASE_VERSION makes onUpgrade drop every listed table and rebuild them empty.
 */
package com.velbelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's SQLite database of cached server answers (one JSON string per row).
 */
public class LCDBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "velbelio.db";
	private static final int DATABASE_VERSION = 1;
	private static final Class<?>[] TABLES = {GoodTable.class, GoodsTable.class, GoodCategoriesTable.class,
			TopicsTable.class, TopicsCategoryTable.class, BrandsTable.class};

	private static LCDBHelper sHelper;

	/**
	 * Synchronized, so two threads cannot build two helpers. It holds the application context, so
	 * no activity is kept alive by the static field.
	 */
	public static synchronized LCDBHelper getHelper(Context context) {
		if (sHelper == null) {
			sHelper = new LCDBHelper(context.getApplicationContext());
		}
		return sHelper;
	}

	private LCDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	// The tables only cache server answers, so an upgrade starts them afresh.
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag ignores errors, so a table that was never created does not stop
				// the loop.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	/**
	 * Each DAO's key type must match its table's id field: String for goodId here, Integer for the
	 * int ids.
	 */
	public Dao<GoodTable, String> getGoodDao() throws SQLException {
		return getDao(GoodTable.class);
	}

	public Dao<GoodsTable, String> getGoodsDao() throws SQLException {
		return getDao(GoodsTable.class);
	}

	public Dao<GoodCategoriesTable, Integer> getGoodCategoryDao() throws SQLException {
		return getDao(GoodCategoriesTable.class);
	}

	public Dao<TopicsTable, Integer> getTopicsDao() throws SQLException {
		return getDao(TopicsTable.class);
	}

	public Dao<TopicsCategoryTable, String> getTopicsCategoryDao() throws SQLException {
		return getDao(TopicsCategoryTable.class);
	}

	public Dao<BrandsTable, Integer> getBrandsDao() throws SQLException {
		return getDao(BrandsTable.class);
	}
}
