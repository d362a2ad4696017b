/*
 * Reads an XML file from assets with a pull parser and builds one UserItem per item element. The
 * title comes from the element's first attribute; img and action come from the text of its child
 * elements. The list is created on the START_DOCUMENT event. If opening or parsing fails, the
 * stack trace is printed and whatever was collected is returned, or null if nothing was parsed.
 */
package com.norvivel.flycat.service;

import android.content.Context;
import android.util.Xml;

import com.norvivel.flycat.model.UserItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserCenterXmlService {
	/**
	 * 使用PULL解析器解析assets中的XML文件
	 * */
	public static List<UserItem> getUserItemsFromXml(Context context,String resFileName) {
		
		List<UserItem> userItems = null;
			/* 实例化一个xmlPull解析器的对象 */
		XmlPullParser parser = Xml.newPullParser();
		try {
			//设置输入流编码，输入源
			parser.setInput(context.getResources().getAssets().open(resFileName), "UTF-8");
			int eventType = parser.getEventType();
			UserItem userItem = null;
			//循环获取xml解析的标签，如开始标签、结束便签等
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = null;
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						userItems = new ArrayList<UserItem>();
						break;
					case XmlPullParser.START_TAG:						
						tagName = parser.getName(); // 获得当前解析对象的标签名称
						if ("item".equals(tagName)) {
							userItem = new UserItem();
							// The title is read by position, so it must be the first attribute of
							// item.
							userItem.setTitle(parser.getAttributeValue(0));// 根据位置获取各属性值
						}
						break;
					case XmlPullParser.END_TAG:
						if ("item".equals(parser.getName())) {
							// An item is added only when its closing tag is reached.
							userItems.add(userItem);
							userItem = null;										
						}					
					    break;
			        default:
						break;
				}
				// 只有开始标签才会设置tagName，读取子节点文本
				if (userItem != null) {
					if ("img".equals(tagName)) {
						// nextText consumes the text and the closing tag, so the next loop step
						// begins after the child element.
						userItem.setImg(parser.nextText());
					}
					if ("action".equals(tagName)) {
						userItem.setAction(parser.nextText());
					}			
				}
			   eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return userItems;
	}
}
