package com.norvivel.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvivel.core.Constants;
import com.norvivel.core.model.Page;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.ReflectionUtil;
import com.norvivel.core.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the table, the columns and the two row mappings. Every query here assumes the
 * table has an "_id" column.
 */
public abstract class GenericDao<T> extends DAOHelper {

	/**
	 * 表名
	 */
	protected String table;

	/**
	 * 列
	 */
	protected String[] colums;

	/**
	 * Uses the shared database file named by Constants.DATABASE_NAME. The other constructor lets a
	 * subclass pick its own file.
	 */
	public GenericDao(Context ctx, int version, String table, String[] colums) {
		super(ctx, Constants.DATABASE_NAME, null, version);
		this.table = table;
		this.colums = colums;
	}
	
	public GenericDao(Context ctx, String dbname, int version, String table, String[] colums) {
		super(ctx, dbname, null, version);
		this.table = table;
		this.colums = colums;
	}

	/**
	 * Deleting all.
	 */
	public void deleteAll() {
		Logger.d("Deleting all teams");
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, null, null);
	}

	/**
	 * Delete by id.
	 * 
	 * @param _id
	 *          the id
	 */
	public void delete(String _id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, "_id = ?", new String[] { _id });
	}

	/**
	 * Insert.
	 * 
	 * @param t
	 *          the t
	 * @return the inserted object with its sid set
	 */
	public T insert(T t) {
		SQLiteDatabase db = getWritableDatabase();
		// insertOrThrow throws on a failed insert instead of returning -1. The new row id is then
		// written back through the "sid" setter.
		long id = db.insertOrThrow(table, null, contentValues(t));
		ReflectionUtil.invokeSetterMethod(t, "sid", id);
		return t;
	}

	/**
	 * Find all.
	 * 
	 * @return the list
	 */
	public List<T> findAll() {
		List<T> gbs = new ArrayList<T>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// Newest rows come first. page() slices this order.
			cursor = db.query(table, colums, null, null, null, null, "_id desc");
			while (cursor.moveToNext()) {
				T gb = createFromCursorData(cursor);
				gbs.add(gb);
			}
		} finally {
			closeCursor(cursor);
		}
		Logger.d("Found:" + gbs.size());
		return gbs;
	}

	/**
	 * find record by id.
	 * 
	 * @param _id
	 *          the id
	 * @return the record, or null
	 */
	public T findBy_id(String _id) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(table, colums, "_id = ?", new String[] { _id.toString() }, null, null, null);
			// Returns null both when nothing matches and when more than one row matches.
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				return createFromCursorData(cursor);
			}
		} finally {
			closeCursor(cursor);
		}
		return null;
	}
	
	public List<T> queryObjectList(String whereSql,String...whereArgs){
		List<T> objs = new ArrayList<T>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// Ascending _id here, unlike findAll.
			cursor = db.query(table, colums, whereSql, whereArgs, null, null, "_id");
			while (cursor.moveToNext()) {
				T entity = createFromCursorData(cursor);
				objs.add(entity);
			}
		} finally {
			closeCursor(cursor);
		}
		Logger.d("Found:" + objs.size());
		return objs;
	}

	/**
	 * find record by the given id column.
	 * 
	 * @param id
	 *          the id value
	 * @param idStr
	 *          the id column name
	 * @return the record, or null
	 */
	public T findByFid(Long id,String idStr) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// idStr goes straight into the SQL text, so it must be a column name. id must not be
			// null.
			cursor = db.query(table, colums, idStr + " = ?", new String[] { id.toString() }, null, null, null);
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				return createFromCursorData(cursor);
			}
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * 根据条件查找
	 * 
	 * @param whereString
	 * @param fields
	 * @return
	 */
	public T findBy(String[] whereString, String[] fields) {
		Cursor cursor = null;
		try {
			String join = StrUtil.join(whereString, "=? and ");
			join = StrUtil.str(join, "=?");
			Logger.d("findBy join-> " + join);

			SQLiteDatabase db = getReadableDatabase();
			// fields is bound to the placeholders in order, so it must give one value per name in
			// whereString.
			cursor = db.query(table, colums, join, fields, null, null, null);

			if (cursor.getCount() == 1 && cursor.moveToFirst()) { return createFromCursorData(cursor); }
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * Creates the contentValues.
	 * 
	 * @param t
	 *          the object
	 * @return the contentValues
	 */
	protected abstract ContentValues contentValues(T t);

	/**
	 * Creates the object from cursor data.
	 * 
	 * @param cursor
	 *          the cursor
	 * @return the object
	 */
	protected abstract T createFromCursorData(Cursor cursor);

	/**
	 * 分页
	 * 
	 * @param page
	 * @return
	 */
	public Page<T> page(Page<T> page) {
		// Loads every row and then pages in memory.
		List<T> list = findAll();
		int size = list.size();
		// The total is recorded before any trimming.
		page.setTotalCount(size);
		// Keeps the rows from first to last, cut at the end. For example, with 25 rows, first 20
		// and last 40, rows 20-24 come back.
		list = list.subList(Math.min(page.getFirst(), size), Math.min(page.getLast(), size));

		Logger.d("page(" + page.getTotalCount() + "): first." + page.getFirst() + "|last." + page.getLast());
		page.setResult(list);
		return page;
	}

}
