/*
 * Same behaviour as baseFilterView; its OnSelectListener only extends the parent callback with
 * nothing added.
 */
package com.zyq.folterbar;

import android.content.Context;

/**
 * 筛选列表：性别（年级）
 */
public class xingbieFilterView extends baseFilterView {

	public xingbieFilterView(Context context, String[] items) {
		super(context, items);
	}

	public interface OnSelectListener extends baseFilterView.OnSelectListener {
	}
}
