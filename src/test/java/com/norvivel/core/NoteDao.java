/*
 * Minimal GenericDao subclass for tests: a note table with columns _id, fid, name and tag in its
 * own database file. contentValues leaves _id out so that SQLite assigns it. createFromCursorData
 * reads columns by position, so it must stay in the order of the column array passed to the
 * superclass.
 */
package com.norvivel.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvivel.core.dao.GenericDao;

/** A GenericDao subclass for the tests: a note with a foreign id, a name and a tag. */
public class NoteDao extends GenericDao<NoteDao.Note> {

	public static class Note {
		/**
		 * Boxed so that an unsaved note can have a null sid.
		 */
		Long sid;
		long fid;
		String name, tag;

		public void setSid(Long sid) {
			this.sid = sid;
		}
	}

	public NoteDao(Context ctx) {
		// The column order here fixes the cursor positions 0 to 3 that createFromCursorData reads.
		super(ctx, "notes-test.db", 1, "note", new String[] { "_id", "fid", "name", "tag" });
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table note (_id integer primary key autoincrement, fid integer, name text not null, tag text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	protected ContentValues contentValues(Note n) {
		ContentValues v = new ContentValues();
		v.put("fid", n.fid);
		v.put("name", n.name);
		v.put("tag", n.tag);
		return v;
	}

	@Override
	protected Note createFromCursorData(Cursor c) {
		Note n = new Note();
		// Position 0 is _id, the first entry of the column array.
		n.sid = c.getLong(0);
		n.fid = c.getLong(1);
		n.name = c.getString(2);
		n.tag = c.getString(3);
		return n;
	}
}
