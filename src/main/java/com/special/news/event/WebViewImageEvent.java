/*
 * Pairs an image URL with a tag string for the web view.
 */
package com.special.news.event;

public class WebViewImageEvent extends BaseEvent {
	private String imageUrl;
	private String imageTag;

	public WebViewImageEvent(String imageUrl, String imageTag) {
		this.imageUrl = imageUrl;
		this.imageTag = imageTag;
	}
	
	public String getImageTag() {
		return imageTag;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String toString() {
		// The tag comes before the URL, as in "... tag -> url", and nulls print as "null".
		return String.format("EventWebViewSetImage %s %s -> %s", super.toString(), imageTag, imageUrl);
	}
}
