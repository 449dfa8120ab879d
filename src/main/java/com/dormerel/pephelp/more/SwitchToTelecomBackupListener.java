/*
 * Selects the second telecom server. It stores the URL under ip_use_new08, updates
 * Constants.serverUrl, shows the telecom icon and hides the unicom one, then closes the dialog.
 */
package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.dormerel.pephelp.common.Constants;

final class SwitchToTelecomBackupListener implements View.OnClickListener {
	
	final MoreInfoActivity activity;
	private final ImageView telecomIcon;
	private final ImageView unicomIcon;
	private final Dialog dialog;
	
	SwitchToTelecomBackupListener(MoreInfoActivity activity, ImageView telecomIcon, ImageView unicomIcon, Dialog dialog) {
		this.activity = activity;
		this.telecomIcon = telecomIcon;
		this.unicomIcon = unicomIcon;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The preference keeps the choice across restarts, while Constants.serverUrl changes the
		// running process, so the two literals must stay equal.
		activity.prefs.edit().putString(
				"ip_use_new08", "http://203.0.113.3:8080").commit();
		activity.showToast("成功切换为电信服务器(2)");
		Constants.serverUrl = "http://203.0.113.3:8080";
		telecomIcon.setVisibility(View.VISIBLE);
		unicomIcon.setVisibility(View.INVISIBLE);
		dialog.cancel();
	}
	
}
