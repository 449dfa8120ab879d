/*
 * Shows an explanation page for one unit in a WebView. onCreate sets a night or day background and
 * a transparent WebView, then reads the book, unit, raw resource ID and title from the intent
 * extras. The page is then filled by an ExplainLoader run on a new thread, away from the main
 * thread. readRawResource turns a UTF-8 raw resource into one string; LoadHtmlHandler is kept in
 * the handler field.
 */
package com.dormerel.pephelp.zong;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ExplainActivity extends BaseActivity {
	boolean darkTheme;
	Handler handler = new LoadHtmlHandler(this);
	private int bookIndex;
	private int itemIndex;
	int rawResId;
	int index;
	String content;
	
	/**
	 * Reads the resource line by line. Each line is trimmed and ends with a newline, so "
	 * <p>a</p> " then "b" gives "<p>a</p>\nb\n". An empty resource gives "". A read error is
	 * printed, and the text read up to that point is returned.
	 */
	public final String readRawResource(int resId) {
		InputStreamReader isr = null;
		StringBuffer contString = new StringBuffer();
		try {
			InputStream is = getResources().openRawResource(resId);
			isr = new InputStreamReader(is, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		BufferedReader in = new BufferedReader(isr);
		String newLine = null;
		try {
			while ((newLine = in.readLine()) != null) {
				// Trimming removes the indentation on each line. Line breaks are still kept, one
				// after each line.
				contString.append(newLine.trim());
				contString.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			in.close();
			isr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contString.toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain_webview);
		darkTheme = CommonUtils.isNightMode(this);
		View explainLayout = findViewById(R.id.explain_layout);
		if (darkTheme) {
			explainLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
		} else {
			explainLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
		}
		webView = (WebView) this.findViewById(R.id.explain_webview);
		// A transparent color lets the themed background of explainLayout show through the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		
//		参数初始化
		bookIndex = getIntent().getExtras().getInt(Constants.termIndexExtra);
		// The unit index, raw resource ID and title come from the same extras bundle as the book
		// index. These fields stay on the activity so the loader can reach them.
		itemIndex = getIntent().getExtras().getInt(Constants.unitIndexExtra);
		rawResId = getIntent().getExtras().getInt(Constants.rawIdExtra);
		String pageTitle = getIntent().getExtras().getString(Constants.unitNameExtra);
		setupTopBar(pageTitle);
		
		// Loading starts only after every field above is set, because the loader gets this
		// activity.
		new Thread(new ExplainLoader(this)).start();
		
	}
	
    @Override
    protected void onDestroy() {
		super.onDestroy();
    }
    
    @Override
    public void onPause() {
		super.onPause();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
    
	WebView webView;
}
