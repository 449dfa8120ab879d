/*
 * Selects the first telecom server. It saves the URL under ip_use_new08, sets Constants.serverUrl,
 * shows the telecom icon and hides the unicom one, then cancels the dialog.
 */
package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.dormerel.pephelp.common.Constants;

final class SwitchToTelecomListener implements View.OnClickListener {
	
	final MoreInfoActivity activity;
	private final ImageView telecomIcon;
	private final ImageView unicomIcon;
	private final Dialog dialog;
	
	SwitchToTelecomListener(MoreInfoActivity activity, ImageView telecomIcon, ImageView unicomIcon, Dialog dialog) {
		this.activity = activity;
		this.telecomIcon = telecomIcon;
		this.unicomIcon = unicomIcon;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.prefs.edit().putString(
				"ip_use_new08", "http://203.0.113.1:8080").commit();
		activity.showToast("成功切换为电信服务器");
		// Must repeat the literal stored above; the preference keeps the value across restarts,
		// and this global changes it for the running process.
		Constants.serverUrl = "http://203.0.113.1:8080";
		telecomIcon.setVisibility(View.VISIBLE);
		unicomIcon.setVisibility(View.INVISIBLE);
		dialog.cancel();
	}
	
}
