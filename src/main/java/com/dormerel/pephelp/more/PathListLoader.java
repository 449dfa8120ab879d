/*
 * Background job that turns activity.volumePaths into BookSummary rows. Each row takes the path as
 * its title and CommonUtils free-space text as its description. The list is posted to the
 * activity's handler as message 3, even when it is empty.
 */
package com.dormerel.pephelp.more;

import com.dormerel.pephelp.model.BookSummary;
import com.dormerel.pephelp.common.CommonUtils;

import java.util.ArrayList;

final class PathListLoader implements Runnable {

	final MoreInfoActivity activity;

	PathListLoader(MoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ArrayList<BookSummary> items = new ArrayList<BookSummary>();
		for (int i = 0; i < activity.volumePaths.size(); i++) {
			BookSummary book = new BookSummary();
			book.setTitle((String) activity.volumePaths.get(i));
			book.setDescription(CommonUtils.getFreeSpaceText((String) activity.volumePaths.get(i)));
			items.add(book);
		}
		activity.handler.obtainMessage(3, items).sendToTarget();
	}

}
