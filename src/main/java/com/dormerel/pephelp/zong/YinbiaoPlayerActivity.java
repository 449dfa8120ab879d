/*
 * Shows a list of items for one unit, with a tip header, and plays a short raw audio clip when an
 * item is tapped. onCreate picks night or day colours, looks up the unit's item names and tip by
 * unitIndex, and attaches YinbiaoListAdapter and YinbiaoItemClickListener. It also shows a
 * one-time hint. playClip keeps at most one MediaPlayer alive, and onDestroy releases it.
 */
package com.dormerel.pephelp.zong;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;

public class YinbiaoPlayerActivity extends BaseActivity {

	private ListView listView;
	private String title;
	int unitIndex;
	String[] itemNames;
	private boolean isDarkMode;

	int normalTextColor;
	int selectTextColor;
	int selectedIndex = -2;
	Drawable lineDrawable = null;
	private MediaPlayer mediaPlayer;
	YinbiaoListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_yinbiao);
		isDarkMode = CommonUtils.isNightMode(this);
		View playLayout = findViewById(R.id.play_layout);
		if (isDarkMode) {
			Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			lineDrawable = new BitmapDrawable(lineBitmap);
			normalTextColor = this.getResources().getColor(
					R.color.dark_normal_text_color);
			selectTextColor = this.getResources().getColor(
					R.color.dark_select_text_color);
			playLayout.setBackgroundColor(this.getResources().getColor(
					R.color.dark_bg_color));
		} else {
			Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			lineDrawable = new BitmapDrawable(lineBitmap);
			normalTextColor = this.getResources().getColor(
					R.color.common_txt_color);
			selectTextColor = this.getResources().getColor(
					R.color.textgreen);
			playLayout.setBackgroundColor(this.getResources().getColor(
					R.color.commonbg_color));
		}

		unitIndex = getIntent().getExtras().getInt(Constants.unitIndexExtra);
		title = getIntent().getExtras().getString(Constants.unitNameExtra);
		// the item name arrays of the units follow each other in the resources
		itemNames = context.getResources().getStringArray(
				R.array.yinbiao_items00 + unitIndex);
		setupTopBar(title);
		listView = (ListView) findViewById(R.id.play_yinbiao_listview);
		listView.setDivider(lineDrawable);
		listView.setDividerHeight(1);
		View headView = this.getLayoutInflater().inflate(
				R.layout.headview_play_yinbiao, null);
		TextView tipTv = (TextView) headView
				.findViewById(R.id.play_yinbiao_tv_toptip);
		tipTv.setTextColor(normalTextColor);
		// The tip text is chosen by the same unitIndex from play_yinbiao_top_tip.
		tipTv.setText(getResources().getStringArray(R.array.play_yinbiao_top_tip)[unitIndex]);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headView);
		adapter = new YinbiaoListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new YinbiaoItemClickListener(this));

		// The key defaults to true and is then committed as false, so the hint appears only on the
		// first open.
		boolean firstUse = prefs.getBoolean(Constants.firstOpenPlayYinbiaoKey,
				true);
		if (firstUse) {
			showAlert(com.dormerel.pephelp.zong.YinbiaoPlayerActivity.this
					.getResources().getString(R.string.playtip_yinbiao));
			prefs.edit()
					.putBoolean(Constants.firstOpenPlayYinbiaoKey, false)
					.commit();
		}
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stops and releases any previous player before creating a new one, so starting another clip
	 * cuts off the current one.
	 */
	public final void playClip(int index) {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// the clips of a unit follow its first raw resource
			int firstClip = new int[] { R.raw.yb00_00, R.raw.yb01_01,
					R.raw.yb02_00, R.raw.yb03_00, R.raw.yb04_00,
					R.raw.yb05_00 }[unitIndex];
			// Index 1 maps to the unit's first clip. Example: unitIndex 2 and index 3 give
			// R.raw.yb02_00 + 2. This relies on the unit's raw ids being consecutive.
			mediaPlayer = MediaPlayer.create(this, firstClip + index - 1);
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			// A failure to create or start the clip is only logged; mediaPlayer may stay null
			// until the next tap.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

}
