package com.zyq.folterbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 筛选条弹出的单选列表，点中一行交给子类的回调
 */
public abstract class baseFilterView extends ListView {

	protected String[] items;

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
				onSelect(position, baseFilterView.this.items[position]);
			}
		});
	}

	protected abstract void onSelect(int position, String showText);
}
