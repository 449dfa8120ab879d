/*
 * Handles the download-all button of UnitBooksActivity. If the network and free-space checks pass,
 * it builds a UnitBooksDownloadAllDialog and shows it with text from buildUnitInfo. The download
 * itself starts only from that dialog's confirm action.
 */
package com.dormerel.pephelp.books;

import android.view.View;

final class UnitBooksDownloadAllListener implements View.OnClickListener {
    UnitBooksDownloadAllListener(UnitBooksActivity activity) {
        this.activity = activity;
    }

    /**
     * Stops before the dialog if there is no network or less than 30 MB free.
     */
    public final void onClick(View v) {
        // 点击下载按钮，提示确认
        // 判断网络状态
        if (!activity.isNetworkConnected()) {
            activity.showToast("网络连接失败");
            return;
        }

        // 判断剩余空间
        if (!UnitBooksActivity.hasFreeSpaceMb(30)) {
            activity.showToast("存储卡空间不足");
            return;
        }

        // Passing this lets the dialog reach activity when the user confirms.
        UnitBooksDownloadAllDialog dialog = new UnitBooksDownloadAllDialog(this,
                activity.context);

        String unitInfo = activity.buildUnitInfo(true,
                activity.getRemainingSize());

        // Each failed check returns before this point, so the dialog appears only when both pass.
        dialog.showCommonDialog(unitInfo,"下载", "取消",false, true);

    }

    final UnitBooksActivity activity;
}
