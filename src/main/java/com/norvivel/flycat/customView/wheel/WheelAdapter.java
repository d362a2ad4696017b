package com.norvivel.flycat.customView.wheel;

/**
 *文字适配器
 */
public interface WheelAdapter {
	
    /**
     * 获取元素数量
     */
    int getItemsCount();
    
    /**
     * 获取元素
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * 最大长度
     * @return the maximum length of item texts or -1 if there is no any items 
     */
    int getMaximumLength();
}
