/*
 * Font style code for the web view, from EventDispatcher.postFontStyle.
 */
package com.special.news.event;

public class WebViewFontStyleEvent extends BaseEvent {
	private int fontStyle;
	
	public WebViewFontStyleEvent(int fontStyle) {
		super();
		this.fontStyle = fontStyle;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	@Override
	public String toString() {
		// %s formats the boxed int as its decimal text.
		return String.format("EventWebViewSetFontStyle %s -> %s", super.toString(), fontStyle);
	}
}
