/*
 * Shows a non-cancelable progress dialog for a download. The caller sets the total byte count with
 * setTotalSize, calls show, then passes byte counts to updateProgress. updateProgress redraws the
 * bar, a megabyte readout and a percentage, and closes the dialog itself once the count equals the
 * total. Colours are chosen once, at construction, from the night-mode setting.
 */
package com.dormerel.pephelp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerel.pephelp.R;

import java.text.DecimalFormat;

public final class DownloadDialog {
	private Context context;
	private TextView percentText;
	private int totalSize;
	private Dialog dialog;
	private TextView sizeText;
	private TextView tipText;
	private ProgressBar progressBar;
	private View bottomLayout;

	/**
	 * The context must be an Activity, because its layout inflater is used; any other Context
	 * makes the cast throw.
	 */
	public DownloadDialog(Context context) {
		this.context = context;
		View view = ((Activity)this.context).getLayoutInflater().inflate(R.layout.dialog_download,
				null);
		View contentLayout = view.findViewById(R.id.dialog_content_layout);
		this.dialog = new Dialog(this.context, R.style.commondialog);
		this.sizeText = (TextView) view.findViewById(R.id.download_size_tv);
		this.percentText = (TextView) view.findViewById(R.id.download_percent_tv);
		this.tipText = (TextView) view.findViewById(R.id.download_tip);
		this.progressBar = (ProgressBar) view.findViewById(R.id.download_progressbar);
		this.bottomLayout = view.findViewById(R.id.download_bottom_layout);
		this.dialog.setContentView(view);
		// The back key cannot close it; only updateProgress reaching the total, or dismiss, closes
		// it.
		this.dialog.setCancelable(false);
		
		if (CommonUtils.isNightMode(context)) {
			contentLayout.setBackgroundColor(context.getResources().getColor(R.color.dark_bg_color));
			sizeText.setTextColor(context.getResources().getColor(R.color.dark_select_text_color));
			percentText.setTextColor(context.getResources().getColor(R.color.dark_select_text_color));
			tipText.setTextColor(context.getResources().getColor(R.color.black));
			bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.dark_normal_text_color));
		} else {
			contentLayout.setBackgroundColor(context.getResources().getColor(R.color.vf9f9f9));
			sizeText.setTextColor(context.getResources().getColor(R.color.common_txt_color));
			percentText.setTextColor(context.getResources().getColor(R.color.common_txt_color));
			tipText.setTextColor(context.getResources().getColor(R.color.common_txt_color));
			bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.dialog_top_color));
		}
	}
	
	/**
	 * Call this before updateProgress. The total is both the bar's maximum and the divisor for the
	 * percentage, and with the default of zero a progress of 0 closes the dialog at once.
	 */
	public final void setTotalSize(int total)
	{
		this.totalSize = total;
		this.progressBar.setMax(this.totalSize);
	}

	public final void setTipText(String tip)
	{
		this.tipText.setText(tip);
	}
	
	public final boolean isShowing()
	{
		return this.dialog.isShowing();
	}
	
	public final void show()
	{
		this.dialog.show();
	}
	
	/**
	 * Example: with a total of 5242880 bytes and a progress of 2621440, the text reads 2.5/5.0M
	 * and 50%. The percentage is truncated toward zero by the int cast.
	 */
	public final void updateProgress(int progress) {
		// Only an exact match with the total closes the dialog; any other value, including one
		// above the total, is drawn as usual.
		if (progress != this.totalSize) {
			this.progressBar.setProgress(progress);
			DecimalFormat format = new DecimalFormat("0.0");
			String downloadedText = format.format((float) progress / 1024F/1024F);
			String totalText = format.format(totalSize / 1024F/1024F) + "M";
			String downloadSize = downloadedText + "/" + totalText;
			this.sizeText.setText(downloadSize);
			int percent = (int) ((float) progress / (float) this.totalSize * 100F);
			String percentStr = String.valueOf(percent) + "%";
			this.percentText.setText(percentStr);
		} else {
			dialog.cancel();
		} 
	}

	/**
	 * Uses cancel, the same call updateProgress makes on completion.
	 */
	public final void dismiss() {
		this.dialog.cancel();
	}
}
