/*
 * Pages a fixed list of ImageViews in a ViewPager. Each page's view is added to the container when
 * it is created and removed when it is destroyed, so the view itself is the page key that
 * isViewFromObject compares.
 */
package com.zyq.ttky.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图的ViewPager适配器
 */
public class MyAdapterbanner extends PagerAdapter {
	private List<ImageView> views;

	public MyAdapterbanner(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
