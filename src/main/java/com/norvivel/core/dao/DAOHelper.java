/*
 * Base SQLite open helper whose subclasses supply table creation and upgrade. It passes name,
 * cursor factory and version straight to SQLiteOpenHelper and adds a null-safe cursor close.
 */
package com.norvivel.core.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类；建表与升级（onCreate/onUpgrade）由子类实现
 */
public abstract class DAOHelper extends SQLiteOpenHelper {

	public DAOHelper(Context ctx, String name, CursorFactory factory, int version) {
		super(ctx, name, factory, version);
	}

	public void closeCursor(Cursor cursor) {
		// Null and already-closed cursors are skipped, so callers may call this unconditionally in
		// a finally block.
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}
}
