/*
 * Holds one home-grid cell's icon resource, title and position. Position can be set but has no
 * getter here.
 */
package com.product.yiqianzhuang.bean;

/**
 * 首页九宫格的一格：图标、标题和位置
 */
public class HomeMenuItem {
	private int iconRes;
	private String title;
	private int position;

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
