/*
 * The outcome of one load: a status code (1 success, 2 no more content, 3 no network, 4 TTL not
 * expired) plus the server response, whose items become the result's items.
 */
package com.special.news.base;

import com.special.news.model.NewsResponse;

public class LoadResult extends ResultBase {
	// 加载状态
	public int status = 1;
	public NewsResponse data;

	public LoadResult setNoNetwork() {
		status = 3;
		return this;
	}

	public LoadResult setExpired() {
		status = 4;
		return this;
	}

	public boolean isUsable() {
		if (status == 3 || (data != null && !data.getHeader().isSuccess())) {
			return true;
		}
		return false;
	}

	/**
	 * Has a side effect: a successful response with no items sets status to 2, and status stays 2
	 * on later calls.
	 */
	public boolean isNoMoreContent() {
		if (data != null && data.getHeader().isSuccess()) {
			if (data.getItems().isEmpty()) {
				this.status = 2;
			}
		}
		return this.status == 2;
	}

	public void setData(NewsResponse data) {
		this.data = data;
		// The result shares the response's item list rather than copying it; a null response
		// leaves the current list in place.
		if (data != null) {
			setItems(data.getItems());
		}
	}

	private String getStatusText() {
		switch (status) {
		case 1:
			return "成功";
		case 2:
			return "没有更多内容";
		case 3:
			return "没有网络";
		case 4:
			return "TTL未过期";
		}
		return "#未知错误";

	}

	public boolean isSuccess() {
		if (1 == status) {
			return true;
		} else if (2 == status) {
			return true;
		} else if (3 == status) {
			return true;
		} else if (4 == status) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		String s = "";
		s += "[加载结果]\n";
		s += "    * 状态 : " + getStatusText() + "\n";
		s += "    * 类型 : " + (data != null ? "来自服务端" : "来自本地") + "\n";
		s += "    * 数量 : " + getCount() + "\n";
		return s;
	}

}
