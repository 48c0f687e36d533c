/*
 * Describes a source to load by its key and item count.
 */
package com.special.news.callback;

/**
 * 加载时的Source参数
 *
 */
public interface LoadSource {
	public String getKey();

	public int getCount();
}
