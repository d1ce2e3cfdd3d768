/*
 * Holder for two single-method callbacks, one for refresh and one for load.
 */
package com.zyq.ttky.widget;

/**
 * 列表的刷新、加载回调（各列表页实现这两个接口）
 */
public class AutoListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
