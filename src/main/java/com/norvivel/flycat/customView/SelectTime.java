/*
 * Pickup-time popup with five wheels for year, month, day, hour and minute, plus OK and cancel
 * buttons. The constructor builds the wheels from a start time. Each wheel change runs updateDays,
 * which fits the day range to the chosen month and refreshes the preview text. OK passes the
 * wheels' combined time to UiRich.showTIme, and the button is disabled while any wheel scrolls.
 * Wheel indexes are offsets from each NumberAdapter's min, so every read adds min back.
 */
package com.norvivel.flycat.customView;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.wheel.OnWheelChangedListener;
import com.norvivel.flycat.customView.wheel.OnWheelClickedListener;
import com.norvivel.flycat.customView.wheel.OnWheelScrollListener;
import com.norvivel.flycat.customView.wheel.WheelView;
import com.norvivel.flycat.customView.wheel.WheelViewAdapter;
import com.norvivel.flycat.ui.UiRich;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 取货时间选择弹窗：年、月、日、时、分五个滚轮，确定后回调 UiRich.showTIme。
 * 包装而不继承 PopupWindow：否则 showAtLocation(findViewById(..), ..) 在 View 与 IBinder 两个重载间有歧义。
 */
public class SelectTime implements OnWheelChangedListener, OnWheelClickedListener,
		OnWheelScrollListener {
	/**
	 * Used both to parse the start time and to format the preview text.
	 */
	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private final PopupWindow popup;
	private final WheelView year, month, day, hour, minute;
	private final NumberAdapter dayAdapter;
	private final TextView timeTv;
	private final View okBtn;
	private final int minYear;

	/**
	 * @param start 已选时间（yyyy-MM-dd HH:mm），为 null 时取当前时间
	 */
	public SelectTime(final UiRich context, String start) {
		View v = LayoutInflater.from(context).inflate(R.layout.wheel_time_select, null);
		// A focusable popup, full width and as tall as its content.
		popup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		Calendar c = Calendar.getInstance();
		// The current year fixes the top of the year range at one year ahead.
		minYear = c.get(Calendar.YEAR);
		if (start != null) {
			try {
				// The calendar starts at now; a parsed start replaces it, and an unparsable start
				// leaves it unchanged.
				c.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(start));
			} catch (ParseException e) {
				// 无法解析时用当前时间
			}
		}
		// The year range runs from the earlier of now and the start year to next year. E.g. with a
		// start one year before now, three years show and the start is item 0.
		year = wheel(v, R.id.year, new NumberAdapter(Math.min(minYear, c.get(Calendar.YEAR)), minYear + 1, "%d年"));
		month = wheel(v, R.id.month, new NumberAdapter(1, 12, "%02d月"));
		dayAdapter = new NumberAdapter(1, 31, "%02d日");
		day = wheel(v, R.id.day, dayAdapter);
		hour = wheel(v, R.id.hour, new NumberAdapter(0, 23, "%02d时"));
		minute = wheel(v, R.id.minute, new NumberAdapter(0, 59, "%02d分"));
		year.setCurrentItem(c.get(Calendar.YEAR) - ((NumberAdapter) year.getViewAdapter()).min);
		// Calendar.MONTH counts from 0, so it is already the index of that month in the 1..12
		// wheel; e.g. March is 2, shown as "03月".
		month.setCurrentItem(c.get(Calendar.MONTH));
		// The wheel's days start at 1, so the index is the day minus 1.
		day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		minute.setCurrentItem(c.get(Calendar.MINUTE));
		timeTv = (TextView) v.findViewById(R.id.tv_settime);
		okBtn = v.findViewById(R.id.btn_ok);
		// Runs once after all fields are set, trimming the day range and filling the preview.
		updateDays();
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.showTIme(getTime());
				popup.dismiss();
			}
		});
		v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.dismiss();
			}
		});
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}

	private WheelView wheel(View v, int id, NumberAdapter adapter) {
		WheelView w = (WheelView) v.findViewById(id);
		w.setViewAdapter(adapter);
		// Every wheel except the year wheel wraps around.
		w.setCyclic(id != R.id.year);
		w.addChangingListener(this);
		w.addClickingListener(this);
		w.addScrollingListener(this);
		return w;
	}

	/** 当前滚轮所选时间 */
	private Date getTime() {
		Calendar c = Calendar.getInstance();
		// clear leaves seconds and milliseconds at zero, so the result holds only the chosen
		// fields.
		c.clear();
		// Example: year min Y with year item 1, month item 11, day item 30, hour 9 and minute 5
		// give Y+1 December 31, 09:05.
		c.set(((NumberAdapter) year.getViewAdapter()).min + year.getCurrentItem(), month.getCurrentItem(),
				day.getCurrentItem() + 1, hour.getCurrentItem(), minute.getCurrentItem());
		return c.getTime();
	}

	/** 日滚轮的天数随年月变化，并刷新显示的时间 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Day 1 of the chosen month is only used to ask how many days the month has; e.g. February
		// in a leap year gives 29.
		c.set(((NumberAdapter) year.getViewAdapter()).min + year.getCurrentItem(), month.getCurrentItem(), 1);
		dayAdapter.setMax(c.getActualMaximum(Calendar.DAY_OF_MONTH));
		timeTv.setText(new SimpleDateFormat(FORMAT, Locale.CHINA).format(getTime()));
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// onChanged can fire while the constructor sets the initial items, before timeTv is
		// assigned; this guard skips those calls.
		if (timeTv != null) {
			updateDays();
		}
	}

	@Override
	public void onItemClicked(WheelView wheel, int itemIndex) {
		// Tapping an item selects it.
		wheel.setCurrentItem(itemIndex);
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		// Disabled while a wheel moves, so OK cannot take a time before scrolling settles.
		okBtn.setEnabled(false);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		okBtn.setEnabled(true);
	}

	/** 数字滚轮适配器：min..max，按 format 显示 */
	private static class NumberAdapter implements WheelViewAdapter {
		final int min;
		int max;
		final String format;
		/**
		 * Wheels register here, and notifyChanged tells them the item count changed.
		 */
		private final DataSetObservable observable = new DataSetObservable();

		NumberAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		void setMax(int max) {
			// Only a real change notifies, so a month of the same length causes no refresh.
			if (this.max != max) {
				this.max = max;
				observable.notifyChanged();
			}
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// A recycled TextView is reused; any other view is replaced by a new one.
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			tv.setTextColor(0xFF333333);
			// Index 0 shows min; e.g. index 4 in the month wheel shows "05月".
			tv.setText(String.format(Locale.CHINA, format, min + index));
			return tv;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive, e.g. 1..31 gives 31 items and 0..59 gives 60.
			return max - min + 1;
		}

		@Override
		public View getEmptyItem(View empty, ViewGroup parent) {
			return new View(parent.getContext());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
