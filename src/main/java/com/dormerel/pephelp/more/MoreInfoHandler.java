/*
 * Handles, on the activity's main thread where it was created, the results of MoreInfoActivity's
 * background work, keyed by message.what. Code 0 ends a storage move by saving the root path, 1
 * reports a move failure, and 3 shows the mounted paths in a dialog; other codes are ignored.
 */
package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.MyListView;

import java.util.ArrayList;

final class MoreInfoHandler extends Handler {
	final MoreInfoActivity activity;

	MoreInfoHandler(MoreInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 0: // '\0'
			activity.dismissLoading();
			// A null obj keeps the current Constants.unsetPath, which is still written to prefs
			// below. A non-null obj replaces it, and the data directories are rebuilt from it
			// before saving.
			if (message.obj != null) {
				Constants.unsetPath = message.obj.toString();
				HomeGroupActivity.setDataDirs(activity, activity.prefs);
			}
			activity.prefs.edit()
			.putString(Constants.rootPathKey, Constants.unsetPath)
			.commit();
			activity.showToast("存储位置修改成功");
			
			break;
		case 1: // '\001'
			
			activity.showAlert(activity.getResources().getString(R.string.move_sdcard_error_tip));
			
			activity.dismissLoading();
			break;
		case 3: // '\003'
			if (message.obj != null) {
				// obj must be an ArrayList of paths. PathListAdapter shows them, and the cancel
				// text gets MoreDialogDismissListener.
				ArrayList arrayList = (ArrayList) message.obj;
				View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_choose_path, null);
				activity.pathDialog = new Dialog(activity.context,
						R.style.commondialog);
				MyListView listView = (MyListView) dialogView
						.findViewById(R.id.commondialog_listview);
				PathListAdapter pathListAdapter = new PathListAdapter(
						activity);
				pathListAdapter.setItems(arrayList);
				listView.setAdapter(pathListAdapter);
				TextView cancelText = (TextView) dialogView
						.findViewById(R.id.commondialog_tv_cancel);
				cancelText.setOnClickListener(new MoreDialogDismissListener(activity));

				activity.pathDialog.setContentView(dialogView);
				activity.pathDialog.show();
			}
			break;
		}
	}
}
