package com.norvivel.flycat.customView.wheel;

/**
 * Receives the clicked wheel and the index of the clicked item.
 */
public interface OnWheelClickedListener {

	/**
	 * 点击监听
	 * @param wheel
	 * @param itemIndex
	 */
    void onItemClicked(WheelView wheel, int itemIndex);
}
