/*
 * Drives UnitBooksActivity's download UI from messages keyed by msg.what. Message 1 resets and
 * shows the progress helper, 2 updates progress, 5 opens PointsActivity, 11 refreshes the download
 * button, and 13 ends a download run.
 */
package com.dormerel.pephelp.books;

import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.more.PointsActivity;

final class UnitBooksHandler extends Handler {
    UnitBooksHandler(UnitBooksActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // When present, msg.obj is an Integer total size handed to the helper before it is
                // shown.
                if (msg.obj != null) {
                    activity.helper.setTotalSize((Integer) msg.obj);
                }
                if (activity.helper != null) {
                    activity.helper.updateProgress(0);
                    activity.helper.setTipText("服务器连接中，请稍候...");
                    activity.helper.show();
                }
                break;
            case 2:
                if (msg.obj != null) {
                    // The text form of obj must parse as an integer, such as "45"; otherwise
                    // Integer.valueOf throws.
                    activity.helper.updateProgress(Integer.valueOf(msg.obj
                            .toString()));
                    activity.helper.setTipText("文件下载中，请稍候...");
                }
                break;
            case 5:
                // Posted by UnitBooksDownloadAllDialog and UnitBooksUnitDownloadDialog when there
                // are too few points.
                activity.startPage(null, PointsActivity.class);
                break;
            case 11:
                activity.updateDownloadButton();
                break;
            case 13:
                activity.resetDownloadProgress();
                // A failedCount of 0 means a success toast. Any failure calls
                // CommonUtils.toggleServerIp and then offers to continue, passing arg1 and a
                // boolean parsed from obj's text.
                if (activity.failedCount == 0) {
                    activity.showToast("下载成功");
                } else {
                    CommonUtils.toggleServerIp(activity);
                    // 在这儿弹出界面提示用户是否重新下载
                    activity.showContinueDownloadDialog(msg.arg1,
                            Boolean.valueOf(msg.obj.toString()));
                }
                // The button and download state are refreshed after both outcomes.
                activity.updateDownloadButton();
                activity.refreshDownloadState();
                break;
        }
    }

    final UnitBooksActivity activity;
}
