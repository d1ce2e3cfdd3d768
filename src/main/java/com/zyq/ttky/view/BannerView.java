/*
 * Builds an auto-scrolling image banner: each image string becomes an ImageView, with one dot per
 * image under a ViewPager fed by MyAdapterbanner. A single-thread scheduler runs ScrollTask every
 * three seconds after a one-second delay. Each run posts a message to the handler, which advances
 * currentItem and moves the pager. The page change listener writes the selected position back into
 * currentItem and moves the focused dot, so swipes and auto-scroll share one index. initView calls
 * onStart itself, and onStop shuts the scheduler down.
 */
package com.zyq.ttky.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.adapter.MyAdapterbanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 顶部图片滑动组件
 */
public class BannerView extends LinearLayout {

	// 当前轮播页
	private int currentItem = 0;
	// 定时任务
	private ScheduledExecutorService scheduledExecutorService;
	// 图片是否来自已下载的文件
	private boolean isimagedown = false;
	// Handler
	private Handler handler = new Handler() {

		// Runs on the looper of the thread that created the view, so the pager changes page there
		// rather than on the scheduler thread.
		@Override
		public void handleMessage(Message msg) {
			// Advances the auto-scroll index and wraps after the last image.
			currentItem++;
			// With three images, currentItem goes 0, 1, 2 and then back to 0 on the next tick;
			// with no images it stays at 0.
			if (currentItem >= imageViews.size()) {
				currentItem = 0;
			}
		
			// 切换当前显示的图片
			banner_vwp.setCurrentItem(currentItem);
		}
	};
	private TextView tv_title;
	private LinearLayout layout_point;
	private List<ImageView> points;
	private ViewPager banner_vwp;
	/**
	 * Holds file paths when isimagedown is true; otherwise it holds resource ids written as
	 * decimal strings, which initView parses.
	 */
	private String[] fromImages = new String[0];
	private String[] fromTitles;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<String> titles = new ArrayList<String>();
	private MyAdapterbanner adapter;
	private MyPageChangeListener myPageChangeListener;

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Writing the selected page back means the next auto-scroll tick continues from a page
			// the user swiped to.
			currentItem = position;
			// The modulo keeps the dot index within the image count; with five images, position 7
			// maps to dot 2.
			int newposition = position % (imageViews.size());
			// The previous dot is reset before the new one is focused, and oldPosition starts at
			// 0.
			points.get(oldPosition).setBackgroundResource(
					R.drawable.dot_normal);
			points.get(newposition).setBackgroundResource(
					R.drawable.dot_focused);
			oldPosition = newposition;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * fromImages stays empty on this path, so the banner starts with no images.
	 */
	public BannerView(final Context context,AttributeSet attrs) {
		super(context,attrs);
		initView();
	}

	/**
	 * Clears both lists before loading; isok chooses whether each string is decoded as a file path
	 * or as a resource id.
	 */
	public BannerView(final Context context, String[] images,Boolean isok) {
		super(context);
		imageViews.clear();
		titles.clear();
		isimagedown = isok;
		fromImages = images; 
		initView();
	}

	public void initView() {
		// 添加imageview
		for (int i = 0; i < fromImages.length; i++) {
			ImageView imageview = (ImageView) View.inflate(getContext(),R.layout.imageview, null);
			Bitmap bm = null;
			// decodeFile returns null for a file it cannot decode, which leaves that ImageView
			// blank; in the other branch, Integer.parseInt throws NumberFormatException on a
			// non-numeric string.
			if (isimagedown) {
				bm = BitmapFactory.decodeFile(fromImages[i]);
			} else {
				bm = BitmapFactory.decodeResource(getResources(),
						Integer.parseInt(fromImages[i]));
			}
			imageview.setImageBitmap(bm);
			imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			imageViews.add(imageview);
		}

		// Inflates the banner layout into this view before the findViewById calls below, which return null
		// without it.
		LayoutInflater.from(getContext()).inflate(R.layout.banner, this);

		layout_point = (LinearLayout) findViewById(R.id.layout_point);
		// Clears the dot container, then adds exactly one dot per entry in imageViews, so the dot
		// count matches the page count.
		layout_point.removeAllViews();
		points = new ArrayList<ImageView>();
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView imageView = (ImageView) LayoutInflater.from(getContext())
					.inflate(R.layout.point, null);
			// Each dot is 15 by 15 pixels with a 5-pixel margin on each side, so it takes 25
			// pixels along the row.
			LayoutParams lp = new LayoutParams(15, 15);
			lp.setMargins(5, 5, 5, 5);
			imageView.setLayoutParams(lp);
			points.add(imageView);
			layout_point.addView(imageView);
		}
		// 添加ViewPager
		banner_vwp = (ViewPager) findViewById(R.id.banner_vwp);
		banner_vwp.removeAllViews();
		adapter = new MyAdapterbanner(imageViews);
		banner_vwp.setAdapter(adapter);
		myPageChangeListener = new MyPageChangeListener();
		banner_vwp.setOnPageChangeListener(myPageChangeListener);
		// Auto-scroll begins as soon as the pager is wired, so the first tick comes one second
		// after construction.
		onStart();
	}

	public void onStart() {
		// Each call creates a new executor, and onStop shuts down only the one from the latest
		// call.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
	}

	public void onStop() {

		// shutdown stops further periodic runs, but a message already posted to the handler still
		// advances the page once.
		scheduledExecutorService.shutdown();
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// The lock covers only posting the message; the page change itself happens later on
			// the handler's thread.
			synchronized (banner_vwp) {
				handler.obtainMessage().sendToTarget();
			}
		}
	}

}
