package com.dormerel.pephelp.books;

import android.view.View;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Download-all button. It needs a network connection and at least 30 MB free before it offers the
 * confirm dialog.
 */
final class UnitBooksNewDownloadAllListener implements View.OnClickListener {
    final UnitBooksActivityNew activity;

    UnitBooksNewDownloadAllListener(UnitBooksActivityNew unitBooksActivityNew) {
        this.activity = unitBooksActivityNew;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (!this.activity.isNetworkConnected()) {
            this.activity.showToast("网络连接失败");
        } else if (!UnitBooksActivityNew.hasFreeSpaceMb(30)) {
            this.activity.showToast("存储卡空间不足");
        } else {
            CommonDialogHelper commondialoghelper = new UnitBooksNewDownloadAllDialog(this, this.activity.context);
            // Reset and re-check before sizing, so totalBytes counts only what is still missing.
            // For example, 5000 total minus 2000 downloaded gives 3000.
            this.activity.resetDownloadState();
            this.activity.checkDownloadedUnits();
            UnitBooksActivityNew unitBooksActivityNew = this.activity;
            unitBooksActivityNew.totalBytes = this.activity.getTotalSize() - this.activity.getTotalDownloadedSize();

            String as;
            String as1 = "本册剩余单元文件总大小为：" + UnitBooksActivityNew.formatSize((int) this.activity.totalBytes);
            // The message ends with a wifi note or a mobile-data warning, depending on the
            // connection.
            if (this.activity.isWifiConnected()) {
                as = (new StringBuilder(String.valueOf(as1))).append("。当前为wifi网络。").toString();
            } else {
                as = (new StringBuilder(String.valueOf(as1))).append("。请留意手机流量。").toString();
            }
            commondialoghelper.showCommonDialog(as, "下载", "取消", false, true);
        }
    }
}
