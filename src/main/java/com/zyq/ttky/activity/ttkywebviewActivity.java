/*
 * Shows a single page in a WebView. The page URL comes from the launching Intent's "url" extra and
 * the header text from its "title" extra. The back control just finishes the activity.
 */
package com.zyq.ttky.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.view.dicengActivity;

/**
 * 网页：显示 url 指定的页面，标题为 title
 */
public class ttkywebviewActivity extends dicengActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_webview);
		((TextView) findViewById(R.id.ttky_webview_title)).setText(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.ttky_webview)).loadUrl(getIntent().getStringExtra("url"));
	}

	public void back(View v) {
		finish();
	}
}
