/*
 * Caches app data as JSON text in ORMLite tables through one process-wide instance. Each getter
 * looks up a row by id through a Dao that is fetched from LCDBHelper on first use and then kept.
 * It either returns the stored string or parses it with JsonUtil into model objects. Each saver
 * serializes its input and upserts it with createOrUpdate. Fixed ids pick single rows: brands and
 * categories use row 1, and the topics table holds three documents at ids 1, 2 and 3. Goods pages
 * and topic category lists use string keys built from the caller's input. Every database or JSON
 * failure is logged and swallowed, so a getter then returns null and a saver writes nothing.
 */
package com.velbelio.db;

import android.content.Context;

import com.json.util.JsonUtil;
import com.j256.ormlite.dao.Dao;
import com.velbelio.base.LCApplication;
import com.velbelio.model.BrandItem;
import com.velbelio.model.Good;
import com.velbelio.model.ShopCategory;
import com.velbelio.util.LogUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class LCDBManager {

	private static final String TAG = "VelbelioDBManager";

	/**
	 * Created eagerly when the class loads, so the context below is read from the application at
	 * that moment and must already be available.
	 */
	private static LCDBManager sInstance = new LCDBManager();

	private Context mContext = LCApplication.getAppContext();
	/**
	 * Each Dao stays null until its private getter first asks LCDBHelper for it; after that the
	 * same Dao object is reused.
	 */
	private Dao<GoodTable, String> mGoodDao = null;
	private Dao<GoodsTable, String> mGoodsDao = null;
	private Dao<GoodCategoriesTable, Integer> mGoodCategories = null;
	private Dao<TopicsTable, Integer> mTopicsDao = null;
	private Dao<BrandsTable, Integer> mBrandsDao = null;
	private Dao<TopicsCategoryTable, String> mTopicCategoryDao = null;

	public static LCDBManager getInstance() {
		return sInstance;
	}

	/**
	 * Deletes every row of the six tables in this order. One try block covers all six deletes, so
	 * an exception on one table stops the sequence, leaves the later tables as they were, and is
	 * only logged.
	 */
	public void clearAllTable() {
		try {
			getGoodDao().deleteBuilder().delete();
			getGoodsDao().deleteBuilder().delete();
			getGoodsCategoryGao().deleteBuilder().delete();
			getTopicsDao().deleteBuilder().delete();
			getBrandDao().deleteBuilder().delete();
			getTopicsCategoryDao().deleteBuilder().delete();
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Fetches the Dao on first call and caches it in the field; the five getters below follow the
	 * same pattern. A SQLException propagates to the public method's catch block.
	 */
	private Dao<GoodCategoriesTable, Integer> getGoodsCategoryGao() throws SQLException {
		if (mGoodCategories == null) {
			mGoodCategories = LCDBHelper.getHelper(mContext).getGoodCategoryDao();
		}
		return mGoodCategories;
	}

	private Dao<GoodsTable, String> getGoodsDao() throws SQLException {
		if (mGoodsDao == null) {
			mGoodsDao = LCDBHelper.getHelper(mContext).getGoodsDao();
		}
		return mGoodsDao;
	}

	private Dao<GoodTable, String> getGoodDao() throws SQLException {
		if (mGoodDao == null) {
			mGoodDao = LCDBHelper.getHelper(mContext).getGoodDao();
		}
		return mGoodDao;
	}

	private Dao<TopicsTable, Integer> getTopicsDao() throws SQLException {
		if (mTopicsDao == null) {
			mTopicsDao = LCDBHelper.getHelper(mContext).getTopicsDao();
		}
		return mTopicsDao;
	}

	private Dao<TopicsCategoryTable, String> getTopicsCategoryDao() throws SQLException {
		if (mTopicCategoryDao == null) {
			mTopicCategoryDao = LCDBHelper.getHelper(mContext).getTopicsCategoryDao();
		}
		return mTopicCategoryDao;
	}

	private Dao<BrandsTable, Integer> getBrandDao() throws SQLException {
		if (mBrandsDao == null) {
			mBrandsDao = LCDBHelper.getHelper(mContext).getBrandsDao();
		}
		return mBrandsDao;
	}

	// ===========brands===========

	public List<BrandItem> getBrands() {
		// Stays null when row 1 is missing, its JSON is null, or parsing throws; callers cannot
		// tell these cases apart.
		List<BrandItem> brandList = null;
		try {
			// The whole brand list lives in the single row with id 1.
			BrandsTable table = getBrandDao().queryForId(1);
			if (table != null && table.getJson() != null) {
				brandList = JsonUtil.parseList(table.getJson(), BrandItem.class);
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return brandList;
	}

	public void saveBrandsTable(List<BrandItem> brands) {
		try {
			BrandsTable table = new BrandsTable();
			if (brands != null) {
				table.setId(1);
				table.setJson(JsonUtil.toJson(brands));
			}
			// createOrUpdate replaces the previous list in row 1 rather than adding rows.
			getBrandDao().createOrUpdate(table);
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}

	}

	// ===========goods topic===========

	public String getTopicListInfoJson() {
		String result = null;
		try {
			// Row 1 of the topics table holds the topic list; rows 2 and 3 hold the category and
			// author documents below.
			TopicsTable topicinfo = getTopicsDao().queryForId(1);
			if (null != topicinfo && null != topicinfo.getJson()) {
				result = topicinfo.getJson();
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Stores the raw string unparsed; saving null overwrites row 1 with null JSON, which the
	 * getter then reports as null.
	 */
	public void saveTopicListInfo(String json) {
		try {
			TopicsTable topic = new TopicsTable();
			topic.setId(1);
			topic.setJson(json);
			getTopicsDao().createOrUpdate(topic);
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	// ===========goods topic category===========

	public void saveTopicCategoryListInfo(String json) {
		try {
			TopicsTable topic = new TopicsTable();
			// Shares the topics table with the topic list (id 1) and authors (id 3), so the three
			// ids must stay distinct.
			topic.setId(2);
			topic.setJson(json);
			getTopicsDao().createOrUpdate(topic);
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	public String getTopicCategoryListInfo() {
		String result = null;
		try {
			TopicsTable topicinfo = getTopicsDao().queryForId(2);
			if (null != topicinfo && null != topicinfo.getJson()) {
				result = topicinfo.getJson();
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return result;
	}

	// ===========goods topic author===========

	public void saveTopicAuthorListInfo(String json) {
		try {
			TopicsTable topic = new TopicsTable();
			topic.setId(3);
			topic.setJson(json);
			getTopicsDao().createOrUpdate(topic);
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	public String getTopicAuthorListInfo() {
		String result = null;
		try {
			TopicsTable topicinfo = getTopicsDao().queryForId(3);
			if (null != topicinfo && null != topicinfo.getJson()) {
				result = topicinfo.getJson();
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return result;
	}

	// ===========topics===========

	public void saveTopicCategoryList(String key, String json) {
		try {
			// Each caller-supplied key gets its own row in a separate table, apart from the
			// numeric ids of the topics table.
			TopicsCategoryTable table = new TopicsCategoryTable();
			table.setId(key);
			table.setJson(json);
			getTopicsCategoryDao().createOrUpdate(table);
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	public String getTopicCategoryList(String key) {
		String result = null;
		try {
			TopicsCategoryTable table = getTopicsCategoryDao().queryForId(key);
			if (null != table && null != table.getJson()) {
				result = table.getJson();
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return result;
	}

	// ===========goods===========

	public Good getGood(String goodId) {
		Good good = null;
		try {
			// The id is the same goodsId value that saveGood and saveGoodTable write under.
			GoodTable table = getGoodDao().queryForId(goodId);
			if (table != null && table.getJson() != null) {
				good = JsonUtil.parseObject(table.getJson(), Good.class);
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return good;
	}

	public void saveGood(Good good) {
		try {
			GoodTable table = new GoodTable();
			if (good != null) {
				table.setGoodId(good.getGoodsId());
				table.setJson(JsonUtil.toJson(good));
			}
			getGoodDao().createOrUpdate(table);
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	// ===========goods category===========

	public List<ShopCategory> getGoodCategories() {
		List<ShopCategory> result = null;
		try {
			// The category list is kept as one JSON array in row 1.
			GoodCategoriesTable table = getGoodsCategoryGao().queryForId(1);
			if (table != null && table.getJson() != null) {
				result = JsonUtil.parseList(table.getJson(), ShopCategory.class);
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return result;
	}

	public void saveGoodCategories(List<ShopCategory> categories) {
		try {
			GoodCategoriesTable table = new GoodCategoriesTable();
			table.setId(1);
			// An explicit null JSON lets a null list clear the cached categories, so
			// getGoodCategories then returns null.
			if (categories == null) {
				table.setJson(null);
			} else {
				table.setJson(JsonUtil.toJson(categories));
			}
			getGoodsCategoryGao().createOrUpdate(table);
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	// ===========goods===========

	// Cached goods page, keyed by all query parameters joined with "_"
	public List<Good> getGoods(int gender, String categoryId, int sortBy, int pageNum, String childCategoryId) {
		List<Good> result = null;
		try {
			// The key must match saveGoodsTable exactly. For example, gender 1, categoryId "12",
			// sortBy 0, pageNum 2 and a null childCategoryId give "1_12_0_2_null", because string
			// concatenation renders null as "null".
			GoodsTable table = getGoodsDao().queryForId(
					gender + "_" + categoryId + "_" + sortBy + "_" + pageNum + "_" + childCategoryId);
			if (table != null && table.getJson() != null) {
				result = JsonUtil.parseList(table.getJson(), Good.class);
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
		return result;
	}

	public void saveGoodsTable(int gender, String categoryId, int sortBy, int pageNum, List<Good> result,
			String childCategoryId) {
		try {
			GoodsTable table = new GoodsTable();
			// Same key format as getGoods; changing one without the other makes saved pages
			// unreachable.
			table.setId(gender + "_" + categoryId + "_" + sortBy + "_" + pageNum + "_" + childCategoryId);
			if (result == null) {
				table.setJson(null);
			} else {
				table.setJson(JsonUtil.toJson(result));
			}
			getGoodsDao().createOrUpdate(table);
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	public void saveGoodTable(final List<Good> result) {
		try {
			// callBatchTasks turns off auto-commit while the callable runs, so the upserts of the
			// whole list are committed together rather than one row at a time.
			getGoodDao().callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					// Each good is upserted by its goodsId, so when two goods in the list share an
					// id the later one wins. An exception stops the loop, and it is only logged by
					// the outer catch.
					for (Good good : result) {
						GoodTable table = new GoodTable();
						table.setGoodId(good.getGoodsId());
						table.setJson(JsonUtil.toJson(good));
						getGoodDao().createOrUpdate(table);
					}
					return null;
				}
			});

		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}
}
