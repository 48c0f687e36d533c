/*
 * Holds the values NewRpResultView.applyResult reads to choose the icons, the counted number and
 * its unit, and the title text.
 */
package com.special.widgets.view.result;

public class ResultInfo {
	public int iconResId;
	public boolean animate = true;
	//多少金额（只动态显示数值的非后缀）
	public float amount;
	//size值
	public long amountCents;
	//动态显示数值的后缀
	public String unit;
	//动态数值的描述
	public String description;
	public String title, subtitle;
	public int type = 0;
	public int logoResId = -1;
	public boolean showLogo = true;
	public int state = 1;
	public int style;
}
