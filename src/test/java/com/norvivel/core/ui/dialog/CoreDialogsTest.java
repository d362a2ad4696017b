/*
 * Robolectric tests of the core dialogs: SimpleDialog with a layout and an HTML title, and
 * TextDialog's message plus two buttons sharing one listener. They also cover the list choices of
 * RadioDialog and CheckDialog, the shared message and icon support, and NoTitleDialog's width
 * choice. Each test builds a fresh Activity and reads visible text from the dialog window's decor
 * view through TestSupport.textOf. Several tests read package-visible fields such as mTextView,
 * mListView and mAdapter directly.
 */
package com.norvivel.core.ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvivel.core.ui.SimpleDialog;
import com.norvivel.flycat.FlycatTestRunner;
import com.norvivel.flycat.R;
import com.norvivel.flycat.TestSupport;
import com.norvivel.flycat.customView.NoTitleDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(FlycatTestRunner.class)
public class CoreDialogsTest {
	private Activity act;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void simpleDialogShowsLayoutWithHtmlTitleAndClickDismisses() {
		SimpleDialog d = new SimpleDialog(act, R.layout.dialog_cart_tip, "<b>提示</b>");
		d.show();
		String shown = TestSupport.textOf(d.getWindow().getDecorView());
		// Both the layout's own text and the title must appear in the window.
		assertTrue(shown, shown.contains("商品已加入购物车") && shown.contains("提示"));
		CharSequence title = shadowOf(d).getTitle();
		assertEquals("提示", title.toString());
		// The title is parsed as HTML: the b tag leaves the text and becomes exactly one
		// StyleSpan.
		assertEquals(1, ((Spanned) title).getSpans(0, title.length(), StyleSpan.class).length);
		View ok = d.findViewById(R.id.btn_ok);
		// The dialog itself acts as the click listener, and the click must dismiss it.
		ok.setOnClickListener(d);
		ok.performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void textDialogShowsMessageOnlyWhenGivenAndSharesOneListener() {
		TextDialog d = new TextDialog(act);
		// An empty message hides the text view; the string resource in the next call shows it
		// again.
		d.addMessage("");
		assertEquals(View.GONE, d.mTextView.getVisibility());
		d.addMessage(R.string.error_name);
		assertEquals(View.VISIBLE, d.mTextView.getVisibility());
		d.setPositiveButtonText("保存");
		d.setNegativeButtonText(R.string.cart_edit_label);
		d.setPositiveButtonId(R.id.btn_ok);
		d.setNegativeButtonId(R.id.btn_cancel);
		List<Integer> clicked = new ArrayList<>();
		// One listener serves both buttons; the ids tell them apart, and the list records the
		// order of the clicks.
		d.setOnClickListener(v -> clicked.add(v.getId()));
		d.show();
		String text = TestSupport.textOf(d.getWindow().getDecorView());
		assertTrue(text, text.contains("请输入用户名") && text.contains("保存") && text.contains("编辑"));
		d.mEditText.setText("少放辣");
		d.findViewById(R.id.btn_ok).performClick();
		d.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Arrays.asList(R.id.btn_ok, R.id.btn_cancel), clicked);
		// Clicking the buttons must not clear what was typed.
		assertEquals("少放辣", d.mEditText.getText().toString());
	}

	@Test
	public void radioDialogChecksOneItemAndReportsClicks() {
		RadioDialog d = new RadioDialog(act);
		// The second argument preselects a position, here 1, the middle choice.
		d.addItem(new String[] { "现金", "支付宝", "微信" }, 1);
		int[] clicked = { -1 };
		d.setOnItemClickListener((parent, v, pos, id) -> clicked[0] = pos);
		d.show();
		// Pending main-thread work is run before the checked state is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = d.mListView;
		assertEquals(1, lv.getCheckedItemPosition());
		assertTrue(d.mAdapter.mCheckedTextViews[1].isChecked());
		// One click both reports position 2 to the listener and moves the single check from 1 to
		// 2.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		assertEquals(2, clicked[0]);
		assertEquals(2, lv.getCheckedItemPosition());
		// No message was added, so the text view stays hidden.
		assertEquals(View.GONE, d.mTextView.getVisibility());
		RadioDialog none = new RadioDialog(act);
		none.addItem(new String[] { "现金" }, -1); // no preselected choice
		// A position of -1 leaves every item unchecked.
		assertFalse(none.mAdapter.mCheckedTextViews[0].isChecked());
	}

	@Test
	public void checkDialogKeepsSeveralCheckedAndTogglesOnClick() {
		CheckDialog d = new CheckDialog(act);
		// The list is later found by this id after show.
		d.setId(CheckDialog.CHECK_LIST_ID);
		d.addItem(new String[] { "葱", "香菜", "辣椒" }, new boolean[] { true, false, true });
		int[] clicked = { -1 };
		d.setOnItemClickListener((parent, v, pos, id) -> clicked[0] = pos);
		d.show();
		ListView lv = (ListView) d.findViewById(CheckDialog.CHECK_LIST_ID);
		// Clicks toggle: item 1 goes from unchecked to checked and item 2 from checked to
		// unchecked, leaving true, true, false.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		assertEquals(2, clicked[0]);
		SparseBooleanArray c = lv.getCheckedItemPositions();
		assertTrue(c.get(0) && c.get(1) && !c.get(2));
		CheckDialog tooMany = new CheckDialog(act);
		// A flags array longer than the items array is ignored entirely, so nothing is checked.
		tooMany.addItem(new String[] { "葱" }, new boolean[] { true, true });
		assertEquals(0, tooMany.mListView.getCheckedItemCount());
	}

	@Test
	public void baseDialogShowsMessageGivenBeforeShowAndTakesAnIcon() {
		RadioDialog d = new RadioDialog(act);
		// A message added before show is visible once the dialog is shown.
		d.addMessage("请选择支付方式");
		d.addItem(new String[] { "现金" }, 0);
		d.show();
		assertEquals(View.VISIBLE, d.mTextView.getVisibility());
		assertTrue(TestSupport.textOf(d.getWindow().getDecorView()).contains("请选择支付方式"));
		d.setDialogIcon(android.R.drawable.ic_dialog_info);
		// The icon view is the platform's left_icon, looked up by name in the android package.
		ImageView icon = (ImageView) d.findViewById(act.getResources().getIdentifier("left_icon", "id", "android"));
		// The shadow records which resource the drawable was created from.
		assertEquals(android.R.drawable.ic_dialog_info, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void noTitleDialogFillsWidthUnlessToldAndClickDismisses() {
		NoTitleDialog d = new NoTitleDialog(act, R.layout.dialog_cart_tip, R.style.myDialogTheme);
		// The three-argument form stretches the window to the full width; passing false keeps it
		// at wrap content.
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, d.getWindow().getAttributes().width);
		NoTitleDialog narrow = new NoTitleDialog(act, R.layout.dialog_cart_tip, R.style.myDialogTheme, false);
		assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, narrow.getWindow().getAttributes().width);
		d.show();
		Button cancel = (Button) d.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(d);
		cancel.performClick();
		assertFalse(d.isShowing());
	}
}
