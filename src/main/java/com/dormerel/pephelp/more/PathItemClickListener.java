/*
 * Handles a tap on one storage row. It closes the path dialog, then starts moving the downloaded
 * files to that volume's data root.
 */
package com.dormerel.pephelp.more;

import android.view.View;

import com.dormerel.pephelp.model.BookSummary;
import com.dormerel.pephelp.common.Constants;

final class PathItemClickListener implements View.OnClickListener {

	final PathListAdapter adapter;
	private final BookSummary item;

	PathItemClickListener(PathListAdapter adapter, BookSummary item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.pathDialog.cancel();
		String dataRoot = item.getTitle() + "/wordspephelp";
		// For example, the title /mnt/sdcard gives /mnt/sdcard/wordspephelp; if that equals
		// unsetPath, nothing moves.
		if (!dataRoot.equals(Constants.unsetPath)) {
			MoreInfoActivity.moveDownloadedFiles(adapter.activity, dataRoot);
		}
		
	}

}
