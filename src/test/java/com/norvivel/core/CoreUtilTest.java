/*
 * Robolectric tests of core helpers: the IoUtil temp folder check and its initial XML, and
 * JsonUtil path lookups through objects and arrays. They also run ShowImageAsyncTask downloads
 * from FConstants' context path and read a user item list from assets with UserCenterXmlService.
 */
package com.norvivel.core;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.norvivel.core.service.ShowImageAsyncTask;
import com.norvivel.core.util.IoUtil;
import com.norvivel.core.util.JsonUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.FlycatTestRunner;
import com.norvivel.flycat.TestSupport;
import com.norvivel.flycat.model.UserItem;
import com.norvivel.flycat.service.UserCenterXmlService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(FlycatTestRunner.class)
public class CoreUtilTest {

	/** A file in the folder's place makes it fail; then the XML is written once and left alone. */
	@Test
	public void tmpDirCheckWritesInitXmlOnce() throws Exception {
		// Starts clean: the folder is emptied and removed, so the check sees neither the folder
		// nor the XML.
		File xml = new File(IoUtil.SD_CARD_XML), dir = xml.getParentFile();
		if (dir.isDirectory()) for (File f : dir.listFiles()) f.delete();
		dir.delete();
		dir.getParentFile().mkdirs();
		// The folder's parent is created first so that createNewFile can put a plain file where
		// the folder belongs.
		assertTrue(dir.createNewFile());
		assertFalse(IoUtil.tmpDirCheck());
		dir.delete();
		// With the blocking file gone, the check creates the folder and writes the initial XML.
		assertTrue(IoUtil.tmpDirCheck());
		// SD_CARD_DIR lies inside the XML's folder, so its parent is that same folder.
		assertEquals(dir, new File(IoUtil.SD_CARD_DIR).getParentFile());
		String init = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		assertTrue(init, init.contains("<root ver=\"1.01\"><user><encity>beijing</encity>"));
		// Different content is written and the check runs again, proving that an existing XML is
		// not rewritten.
		Files.write(xml.toPath(), "<root ver=\"2\"/>".getBytes(StandardCharsets.UTF_8));
		assertTrue(IoUtil.tmpDirCheck());
		assertEquals("<root ver=\"2\"/>", new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void getJSONObjectWalksAPath() {
		String json = "{\"page\":{\"result\":{\"shop\":{\"id\":7}}}}";
		// Segments are split on '>' with surrounding spaces tolerated, so 'page > result>shop'
		// reaches the object holding id 7.
		assertEquals(7, JsonUtil.getJSONObject(JSON.parseObject(json), "page > result>shop").getIntValue("id"));
		String list = "{\"page\":{\"results\":[{\"id\":1},{\"id\":2}]}}";
		// A numeric segment indexes an array: 'results>1' picks the second element, which has id
		// 2.
		assertEquals(2, JsonUtil.getJSONObject(JSON.parseObject(list), "page>results>1").getIntValue("id"));
	}

	@Test
	public void showImageTaskSetsTheDownloadedImageAndKeepsTheOldOneOnFailure() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Drawable old = new ColorDrawable(0xFFFF0000);
		ImageView ok = new ImageView(act), broken = new ImageView(act);
		ok.setImageDrawable(old);
		broken.setImageDrawable(old);
		String host = FConstants.getFullContextPath();
		// Both constructors are used, one taking the Activity and one taking only the ImageView.
		AsyncTask<String, Integer, ?> t1 = new ShowImageAsyncTask(act, ok).execute(host + "/img/m1.png");
		AsyncTask<String, Integer, ?> t2 = new ShowImageAsyncTask(broken).execute(host + "/no-such-image.png");
		// The tasks run in the background, so the test polls until both report FINISHED.
		TestSupport.waitFor(() -> t1.getStatus() == AsyncTask.Status.FINISHED && t2.getStatus() == AsyncTask.Status.FINISHED);
		// The downloaded m1.png must end up as a bitmap 64 px wide.
		assertEquals(64, ((BitmapDrawable) ok.getDrawable()).getBitmap().getWidth());
		// The failed download must leave the very same drawable object in place.
		assertSame(old, broken.getDrawable());
	}

	@Test
	public void userCenterXmlReadsTheAssetList() {
		List<UserItem> items = UserCenterXmlService.getUserItemsFromXml(RuntimeEnvironment.getApplication(), "user-item.xml");
		assertEquals(4, items.size());
		assertEquals("我的收藏", items.get(0).getTitle());
		assertEquals(".ui.FavoritActivity", items.get(0).getAction());
		assertEquals("收货地址", items.get(3).getTitle());
		// A missing asset yields null, not an empty list.
		assertNull(UserCenterXmlService.getUserItemsFromXml(RuntimeEnvironment.getApplication(), "no-such.xml"));
	}
}
