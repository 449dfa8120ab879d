/*
 * Builds the settings screen and wires each row (feedback, about, update check, usage tips, other
 * apps and server choice) to its own listener class. The points row appears only when there are
 * points, and the move-storage row only when canMoveStorage finds more than one mounted volume.
 * Tapping the move row hides its badge and starts PathListLoader on a thread. MoreInfoHandler,
 * reachable through the handler field, shows the path list on message 3 and saves the new path on
 * message 0. The activity also receives points updates from AppConnect and stores the balance in
 * prefs.
 */
package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.waps.UpdatePointsListener;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.StorageVolumes;

import java.io.File;
import java.util.List;

public class MoreInfoActivity extends BaseActivity implements UpdatePointsListener {
	private RelativeLayout moveLayout;
	private ImageView moveNewIcon;
	/**
	 * Created and shown by MoreInfoHandler on message 3.
	 */
	Dialog pathDialog;
	/**
	 * Filled by canMoveStorage during onCreate.
	 */
	List volumePaths;
	Handler handler = new MoreInfoHandler(this);
	private View moveLine;

	// Lists the mounted volumes in the background, if any were found.
	static void loadVolumePaths(MoreInfoActivity activity) {
		// listMountedVolumes returns a list even when its lookups fail, so after onCreate this
		// check passes even when the list is empty.
		if (activity.volumePaths != null) {
			new Thread(new PathListLoader(activity)).start();
		}
	}

	// Moves the downloaded files to the given path in the background.
	static void moveDownloadedFiles(MoreInfoActivity activity, String path) {
		// The message depends on how many files are in book2014 under Constants.unsetPath: more
		// than 30 selects the longer text asking for patience, otherwise the short one is used.
		// The count runs on the calling thread, before the move thread starts.
		activity.showLoading(CommonUtils.countFiles((new StringBuilder(String.valueOf(Constants.unsetPath)))
				.append("/book2014").toString()) > 30
				? "正在移动已下载文件的存储位置，文件数量较多时，花费时间稍长，请耐心等待..."
				: "正在移动已下载文件的存储位置，请稍候...");
		new Thread(new PathSelectTask(activity, path)).start();
	}

	// Hides the "new" badge and lists the volumes to choose from.
	void disableHint() {
		moveNewIcon.setVisibility(View.GONE);
		loadVolumePaths(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		moveLine = findViewById(R.id.move_file_line);
		moveLayout = (RelativeLayout) findViewById(R.id.more_move);
		moveNewIcon = (ImageView) findViewById(R.id.more_move_newicon);
		// The row and its divider line are shown or hidden together.
		if (canMoveStorage()) {
			moveLayout.setVisibility(View.VISIBLE);
			moveLine.setVisibility(View.VISIBLE);
			// The badge stays visible until Constants.moveNewTagKey is stored as false; when no
			// value is stored, it is shown.
			if (prefs.getBoolean(Constants.moveNewTagKey, true))
				moveNewIcon.setVisibility(View.VISIBLE);
			else
				moveNewIcon.setVisibility(View.GONE);

			moveLayout.setOnClickListener(new DisableHintListener(this));
		} else {
			moveLayout.setVisibility(View.GONE);
			moveLine.setVisibility(View.GONE);
		}

		findViewById(R.id.more_advice).setOnClickListener(new FeedbackClickListener(this));
		findViewById(R.id.more_aboutus).setOnClickListener(new AboutUsClickListener(this));
		findViewById(R.id.more_checkupdate).setOnClickListener(new CheckUpdateClickListener(this));
		findViewById(R.id.more_usetip).setOnClickListener(new UseTipClickListener(this));
		findViewById(R.id.more_high).setOnClickListener(new OtherSoftClickListener(this));
		findViewById(R.id.more_changeip).setOnClickListener(new ChangeIpClickListener(this));

		RelativeLayout pointsLayout = (RelativeLayout) findViewById(R.id.more_points);
		// With zero or fewer points the row is hidden and gets no listener.
		if (getPoints2() > 0) {
			pointsLayout.setVisibility(View.VISIBLE);
			pointsLayout.setOnClickListener(new PointsClickListener(this));
		} else {
			pointsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Requires more than one mounted volume. On API 19 and later it also refuses when the primary
	 * external storage is larger than 7168 MB; for example, a 16 GB card gives about 16384 MB and
	 * returns false. Any exception leaves the result false.
	 */
	private boolean canMoveStorage() {
		boolean success = false;
		int codeVersion = android.os.Build.VERSION.SDK_INT;
		try {
			volumePaths = StorageVolumes.listMountedVolumes(this);
			if ((volumePaths != null) && (volumePaths.size() > 1)) {
				if (codeVersion >= 19) {
					File sdcard = Environment.getExternalStorageDirectory();
					StatFs stat = new StatFs(sdcard.getPath());
					// Block count and block size are held as long before multiplying, so large
					// volumes do not overflow int.
					long blockCount = stat.getBlockCount();
					long blockSize = stat.getBlockSize();
					long size = blockCount * blockSize / 1024L / 1024L;
					if (size > 7 * 1024L)
						return success;
				}
				success = true;
			}
		} catch (Exception e) {
		}

		return success;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Marks the server saved under ip_use_new08 with one of three check icons; a saved value
	 * matching none of them leaves the layout's default visibility. Each row's listener receives
	 * the first two icons and the dialog, and the cancel text gets its own listener.
	 */
	public final void showChangeIpDialog() {
		Dialog dialog = new Dialog(context, R.style.commondialog);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View changeipView = inflater.inflate(R.layout.popup_changeip_view, null);
		ImageView iv_dian = (ImageView) changeipView.findViewById(R.id.changeip_iv_select_dian);
		ImageView iv_wang = (ImageView) changeipView.findViewById(R.id.changeip_iv_select_wang);
		ImageView iv_dian02 = (ImageView) changeipView.findViewById(R.id.changeip_iv_select_dian02);
		String ip = prefs.getString("ip_use_new08", "http://203.0.113.1:8080");
		if(ip.equals("http://203.0.113.1:8080")){
			iv_dian.setVisibility(View.VISIBLE);
			iv_wang.setVisibility(View.INVISIBLE);
			iv_dian02.setVisibility(View.INVISIBLE);
		}else if(ip.equals("http://203.0.113.2:8080")){
			iv_wang.setVisibility(View.VISIBLE);
			iv_dian.setVisibility(View.INVISIBLE);
			iv_dian02.setVisibility(View.INVISIBLE);
		}else if(ip.equals("http://203.0.113.3:8080")){
			iv_dian02.setVisibility(View.VISIBLE);
			iv_dian.setVisibility(View.INVISIBLE);
			iv_wang.setVisibility(View.INVISIBLE);
		}
		RelativeLayout layout_dian= (RelativeLayout) changeipView.findViewById(R.id.changeip_layout_dian);
		layout_dian.setOnClickListener(new SwitchToTelecomListener(this, iv_dian, iv_wang, dialog));
		RelativeLayout layout_wang = (RelativeLayout) changeipView.findViewById(R.id.changeip_layout_wang);
		layout_wang.setOnClickListener(new SwitchToUnicomListener(this, iv_dian, iv_wang, dialog));
		RelativeLayout layout_dian02 = (RelativeLayout) changeipView.findViewById(R.id.changeip_layout_dian02);
		layout_dian02.setOnClickListener(new SwitchToTelecomBackupListener(this, iv_dian, iv_wang, dialog));
		
		TextView btn_cancel = (TextView) changeipView.findViewById(R.id.changeip_tv_cancel);
		btn_cancel.setOnClickListener(new MoreDialogCancelListener(this, dialog));
		
		dialog.setContentView(changeipView);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * The balance is stored only when it is above 2, so a lower report keeps the saved points; the
	 * loading view closes either way.
	 */
	@Override
	public void getUpdatePoints(String arg0, int point) {
		if (point > 2)
			prefs.edit().putInt("mypoints_pephelp", point).commit();
		dismissLoading();
	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
		dismissLoading();
	}
}
