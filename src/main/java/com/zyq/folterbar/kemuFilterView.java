/*
 * Adds nothing to baseFilterView; its OnSelectListener only re-exports the parent callback type.
 */
package com.zyq.folterbar;

import android.content.Context;

/**
 * 筛选列表：课程（排序）
 */
public class kemuFilterView extends baseFilterView {

	public kemuFilterView(Context context, String[] items) {
		super(context, items);
	}

	public interface OnSelectListener extends baseFilterView.OnSelectListener {
	}
}
