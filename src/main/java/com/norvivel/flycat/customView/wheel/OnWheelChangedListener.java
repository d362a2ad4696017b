package com.norvivel.flycat.customView.wheel;

/**
 * 事件监听.
 */
public interface OnWheelChangedListener {
	/**
	 * 数据改变
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
