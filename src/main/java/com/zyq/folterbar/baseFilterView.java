/*
 * A white single-choice ListView over a fixed array of strings; clicking a row reports the row's
 * index, as a string, together with the row's text to the registered OnSelectListener.
 */
package com.zyq.folterbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 筛选条弹出的单选列表，点中一行交给选择回调
 */
public class baseFilterView extends ListView {

	private String[] items;
	private OnSelectListener mOnSelectListener;

	public baseFilterView(Context context, String[] items) {
		super(context);
		// 数据还没取到时为空列表
		this.items = items == null ? new String[0] : items;
		setBackgroundColor(Color.WHITE);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, this.items));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					// The index goes out as text; e.g. row 2 is reported as "2" with items[2].
					// Nothing happens while no listener is set.
					mOnSelectListener.getValue(String.valueOf(position), baseFilterView.this.items[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * Receives the chosen row's index as a string and the row's text.
	 */
	public interface OnSelectListener {
		void getValue(String distance, String showText);
	}
}
