/*
 * Exercises GenericDao through NoteDao on a real SQLite file; each test starts from an empty table
 * and closes the DAO afterwards. The add helper inserts a note and returns what insert gives back,
 * whose sid the tests then use. The names helper reduces results to their names for list
 * comparisons.
 */
package com.norvivel.core;

import static org.junit.Assert.*;

import android.database.SQLException;

import com.norvivel.core.NoteDao.Note;
import com.norvivel.core.model.Page;
import com.norvivel.flycat.FlycatTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(FlycatTestRunner.class)
public class GenericDaoTest {
	private NoteDao dao;

	@Before
	public void open() {
		dao = new NoteDao(RuntimeEnvironment.getApplication());
		// Rows from earlier runs persist in the database file, so the table is emptied before each
		// test.
		dao.deleteAll();
	}

	@After
	public void close() {
		dao.close();
	}

	private Note add(long fid, String name, String tag) {
		Note n = new Note();
		n.fid = fid;
		n.name = name;
		n.tag = tag;
		return dao.insert(n);
	}

	private static List<String> names(List<Note> notes) {
		List<String> r = new ArrayList<>();
		for (Note n : notes) r.add(n.name);
		return r;
	}

	@Test
	public void storesFindsAndDeletesRows() {
		Note a = add(7, "粥", "早餐"), b = add(8, "面", "早餐"), c = add(9, "饭", "午餐");
		// Autoincrement ids: three inserts in a row give consecutive sids, so c's sid is a's plus
		// 2.
		assertEquals(a.sid + 2, (long) c.sid);
		// findAll returns rows newest first, the reverse of insertion order.
		assertEquals(Arrays.asList("饭", "面", "粥"), names(dao.findAll()));
		assertEquals("面", dao.findBy_id(String.valueOf(b.sid)).name);
		assertEquals("饭", dao.findByFid(9L, "fid").name);
		// Column names and values are paired by position, and all pairs must match.
		assertEquals("面", dao.findBy(new String[] { "tag", "name" }, new String[] { "早餐", "面" }).name);
		// This query returns rows in insertion order, unlike findAll.
		assertEquals(Arrays.asList("粥", "面"), names(dao.queryObjectList("tag = ?", "早餐")));
		dao.delete(String.valueOf(a.sid));
		assertNull(dao.findBy_id(String.valueOf(a.sid)));
		assertEquals(Arrays.asList("饭", "面"), names(dao.findAll()));
		dao.deleteAll();
		assertTrue(dao.findAll().isEmpty());
	}

	/** 25 rows, 20 a page: page 1 has the newest 20, page 2 the last 5, page 3 none. */
	@Test
	public void pageSlicesNewestFirstAndStopsAtTheEnd() {
		for (int i = 0; i < 25; i++) add(i, "n" + i, "t");
		Page<Note> p = new Page<Note>();
		// A fresh Page starts at page 1 with room for 20 rows.
		assertEquals(20, dao.page(p).getResult().size());
		assertEquals("n24", p.getResult().get(0).name);
		p.setPageNo(2);
		// Page 2 starts at offset 20 in newest-first order, so it holds n4 down to n0.
		assertEquals(Arrays.asList("n4", "n3", "n2", "n1", "n0"), names(dao.page(p).getResult()));
		p.setPageNo(3);
		assertTrue(dao.page(p).getResult().isEmpty());
		// The total count is filled in even when the requested page is past the end.
		assertEquals(25, p.getTotalCount());
	}

	@Test
	public void lookupsGiveNullForSeveralMatchesAndAFailedInsertThrows() {
		add(1, "粥", "早餐");
		add(1, "面", "早餐");
		// Two notes share fid 1, so single-result lookups give null rather than picking one of
		// them.
		assertNull(dao.findByFid(1L, "fid"));
		assertNull(dao.findBy(new String[] { "tag" }, new String[] { "早餐" }));
		Note bad = new Note();
		try {
			// name is declared not null, so a nameless insert must throw SQLException and leave
			// sid null.
			dao.insert(bad);
			fail("a row without a name was stored");
		} catch (SQLException expected) {
			assertNull(bad.sid);
		}
	}
}
