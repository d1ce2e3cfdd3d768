/*
 * Decodes the file at the path of the "uri" Parcelable extra into a Bitmap on the UI thread and
 * shows it. With no extra, the image view keeps whatever the layout gives it.
 */
package com.zyq.ttky.chat;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.zyq.ttky.R;
import com.zyq.ttky.view.dicengActivity;

/**
 * 全屏查看本地图片，图片由"uri"传入；文件不存在时显示空白
 */
public class ShowBigImage extends dicengActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		Uri uri = getIntent().getParcelableExtra("uri");
		if (uri != null) {
			((ImageView) findViewById(R.id.show_big_image)).setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}
}
