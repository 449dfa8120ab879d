package com.dormerel.pephelp.zong;

import android.os.Handler;
import android.os.Message;

/**
 * @Desc: 将知识点详细内容加载到 WebView 中显示
 */
final class LoadHtmlHandler extends Handler {

	final ExplainActivity parent;

	/**
	 * Instantiates a new load html handler.
	 * 
	 * @param parent
	 *            the activity whose page is shown
	 */
	LoadHtmlHandler(ExplainActivity parent) {
		super();
		this.parent = parent;

	}

	/**
	 * Shows parent.content as UTF-8 HTML with no base URL. Other message codes are ignored.
	 */
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {

		case 0:
			parent.webView.loadDataWithBaseURL(null, parent.content, "text/html", "utf-8", null);
			break;
		}
	}
}
