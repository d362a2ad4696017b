/*
 * Menu entry with a title, an image name and an action. It does not extend Base, so unlike the
 * other models it is not Serializable.
 */
package com.norvivel.flycat.model;

/**
 * 个人中心菜单项(assets/user-item.xml)
 */
public class UserItem {

	private String title;

	private String img;

	private String action;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
