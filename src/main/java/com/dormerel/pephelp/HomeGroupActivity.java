/*
 * Hosts the main screen as an ActivityGroup. onCreate reads the stored data root and derives every
 * cache directory in Constants from it, then builds the top and bottom bars and starts
 * HomeGroupLoadTask on a background thread. The four bottom bars start child activities through
 * the LocalActivityManager and swap each child's decor view into one FrameLayout. The edition and
 * night-mode popups are built on first use and reused, and each first clears its prefs flag and
 * hides its tag view. The static setDataDirs must run after Constants.unsetPath is set, because
 * every path it writes is built from that value.
 */
package com.dormerel.pephelp;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsListener;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.more.MoreInfoActivity;

import java.io.File;

/**
 * 启动页和主界面：闪屏之后以四个底部标签嵌入课本、综合、小升初和更多页面。
 */
public class HomeGroupActivity extends ActivityGroup implements View.OnClickListener, UpdatePointsListener {

	/** 已下载次数，启动时从文件读取，每次付费下载后加一并保存 */
	public static int pendingTab;

	/**
	 * Private preferences file opened first in onCreate. The data root, server address, edition
	 * index and the popup flags are all read from or written to it.
	 */
	public SharedPreferences prefs;
	/**
	 * Set to this activity in onCreate and passed to the dialogs it creates.
	 */
	public Context context;
	/**
	 * A HomeGroupHandler bound to this activity, created before HomeGroupLoadTask starts so the
	 * field is already set when that task runs.
	 */
	Handler handler;

	View baseStartLayout;
	View bottomBarLayout1;
	View bottomBarLayout2;
	View bottomBarLayout3;
	View bottomBarLayout4;
	View topbarLeftNightTag;
	View versionNewTag;
	TextView collectMiddleText;
	PopupWindow versionPopup;
	PopupWindow nightPopup;

	/**
	 * Titles for the top bar, indexed by the int stored under bookVersionKey.
	 */
	String[] editionNames = {"人教版", "牛津版", "外研版", "精通版", "一起人教版", "一起外研版", "冀教版", "沪教版"};

	private View topBarLayout;
	private View bottomBarLayout;
	private View nightButton;
	private FrameLayout tabContainer;
	/**
	 * Id of the tab last shown by showTab. It stays null until a bar is tapped, and reloadMainTab
	 * checks it to decide whether to show the book tab again at once.
	 */
	private String currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(Constants.prefFileName, Context.MODE_PRIVATE);
		context = this;
		handler = new HomeGroupHandler(this);

		// 数据存储根目录及各缓存文件前缀
		Constants.unsetPath = prefs.getString(Constants.rootPathKey, Constants.wordsRootDir);
		// Must follow the unsetPath assignment above, because setDataDirs reads
		// Constants.unsetPath; calling it first would build every cache path from the previous
		// root.
		setDataDirs(this, prefs);
		// Only the two parent folders are created. mkdirs returns false without error when they
		// already exist, so repeated launches change nothing.
		new File(Constants.unsetPath + "/book2012").mkdirs();
		new File(Constants.unsetPath + "/book2014").mkdirs();

		// 服务器地址
		Constants.serverUrl = prefs.getString("ip_use_new08", Constants.serverUrl);

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_home_group);
		baseStartLayout = findViewById(R.id.base_start_layout);
		topBarLayout = findViewById(R.id.home_topbar_layout);
		bottomBarLayout = findViewById(R.id.home_bottombar_layout);
		tabContainer = (FrameLayout) findViewById(R.id.home_tab_container);
		nightButton = findViewById(R.id.topbar_left_night);
		topbarLeftNightTag = findViewById(R.id.topbar_left_night_tag);
		versionNewTag = findViewById(R.id.version_new_tag);
		collectMiddleText = (TextView) findViewById(R.id.collect_middle_text);
		bottomBarLayout1 = findViewById(R.id.bottom_bar_layout1);
		bottomBarLayout2 = findViewById(R.id.bottom_bar_layout2);
		bottomBarLayout3 = findViewById(R.id.bottom_bar_layout3);
		bottomBarLayout4 = findViewById(R.id.bottom_bar_layout4);

		// The stored edition must be between 0 and 7. A larger or negative value throws
		// ArrayIndexOutOfBoundsException here, and a missing key falls back to index 0.
		collectMiddleText.setText(editionNames[prefs.getInt(Constants.bookVersionKey, 0)]);
		collectMiddleText.setOnClickListener(new HomeGroupVersionPopupListener(this));
		nightButton.setOnClickListener(new HomeGroupNightPopupListener(this));
		bottomBarLayout1.setOnClickListener(this);
		bottomBarLayout2.setOnClickListener(this);
		bottomBarLayout3.setOnClickListener(this);
		bottomBarLayout4.setOnClickListener(this);
		// Runs after the views are found, since it colors topBarLayout, bottomBarLayout and
		// collectMiddleText.
		updateThemeColors();

		// Started last, once the handler and all views exist.
		new Thread(new HomeGroupLoadTask(this)).start();
	}

	/* 由数据根目录设置各缓存文件前缀 */
	public static void setDataDirs(Context context, SharedPreferences prefs) {
		// No prefix ends in a slash. With unsetPath "/data/root", speakCacheDir is
		// "/data/root/book2012/speak", and the delete tasks append "0_3" directly to give
		// "/data/root/book2012/speak0_3".
		Constants.speakCacheDir = Constants.unsetPath + "/book2012/speak";
		Constants.bookCacheDir = Constants.unsetPath + "/book2012/story";
		Constants.listenCacheDir = Constants.unsetPath + "/book2012/books";
		Constants.examCacheDir = Constants.unsetPath + "/book2014/books";
		Constants.njbCacheDir = Constants.unsetPath + "/book2012/listen";
		Constants.backupDir = Constants.unsetPath + "/book2012";
		// Only wysCacheDir adds the prefix from CommonUtils.getUdidPrefix, which is why this
		// method takes a context and prefs.
		Constants.wysCacheDir = Constants.unsetPath + "/book2014/examword"
				+ CommonUtils.getUdidPrefix(context, prefs);
		Constants.jtbCacheDir = Constants.unsetPath + "/book2014/jtb";
		Constants.yiqiRjbCacheDir = Constants.unsetPath + "/book2014/yiqirjb";
		Constants.yiqiWysCacheDir = Constants.unsetPath + "/book2014/yiqiwys";
		Constants.jjbCacheDir = Constants.unsetPath + "/book2014/jjb";
		Constants.hjbCacheDir = Constants.unsetPath + "/book2014/hjb";
		Constants.dataDir = Constants.unsetPath + "/book2014/data";
		Constants.imageDir = Constants.unsetPath + "/book2014/image";
	}

	/* 底部标签点击事件 */
	@Override
	public void onClick(View v) {
		// The ids "book", "zong", "upexam" and "more" key the child activities, and reloadMainTab
		// relies on "book" matching the id used here.
		if (v == bottomBarLayout1) {
			showTab("book", GroupBookMainActivity.class);
		} else if (v == bottomBarLayout2) {
			showTab("zong", GroupZongActivity.class);
		} else if (v == bottomBarLayout3) {
			showTab("upexam", GroupUpExamActivity.class);
		} else if (v == bottomBarLayout4) {
			showTab("more", MoreInfoActivity.class);
		}
		// All four flags are set after the switch, so only the tapped bar ends up selected.
		bottomBarLayout1.setSelected(v == bottomBarLayout1);
		bottomBarLayout2.setSelected(v == bottomBarLayout2);
		bottomBarLayout3.setSelected(v == bottomBarLayout3);
		bottomBarLayout4.setSelected(v == bottomBarLayout4);
	}

	private void showTab(String id, Class<?> childClass) {
		currentTab = id;
		// The decor view of the child's window is what gets embedded. The id is also the key that
		// reloadMainTab later destroys.
		View decorView = getLocalActivityManager().startActivity(id,
				new Intent(this, childClass)).getDecorView();
		// Cleared first so the container holds only the current tab's view.
		tabContainer.removeAllViews();
		tabContainer.addView(decorView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/* 切换教材版本后重建课本页面 */
	public final void reloadMainTab() {
		// Destroying with finish set to true drops the cached book child, so the next
		// showTab("book") builds a fresh GroupBookMainActivity.
		getLocalActivityManager().destroyActivity("book", true);
		// When another tab is on screen, the book tab is rebuilt only when it is next tapped.
		if ("book".equals(currentTab)) {
			showTab("book", GroupBookMainActivity.class);
		}
	}

	/* 教材版本选择弹出框 */
	public final void showVersionPopup() {
		// The flag is written with commit before the popup opens, so the new-version marker stays
		// hidden from now on.
		prefs.edit().putBoolean(Constants.updateVersionKey, false).commit();
		versionNewTag.setVisibility(View.GONE);
		// Built once on first use; later calls only show the same window again below
		// collectMiddleText.
		if (versionPopup == null) {
			View view = getLayoutInflater().inflate(R.layout.popup_version, null);
			// Each of the eight style views gets its own listener class, one per edition.
			view.findViewById(R.id.version_style0).setOnClickListener(new HomeGroupRjbVersionListener(this));
			view.findViewById(R.id.version_style1).setOnClickListener(new HomeGroupNjbVersionListener(this));
			view.findViewById(R.id.version_style2).setOnClickListener(new HomeGroupWysVersionListener(this));
			view.findViewById(R.id.version_style3).setOnClickListener(new HomeGroupJtbVersionListener(this));
			view.findViewById(R.id.version_style4).setOnClickListener(new HomeGroupYiqiRjbVersionListener(this));
			view.findViewById(R.id.version_style5).setOnClickListener(new HomeGroupYiqiWysVersionListener(this));
			view.findViewById(R.id.version_style6).setOnClickListener(new HomeGroupJjbVersionListener(this));
			view.findViewById(R.id.version_style7).setOnClickListener(new HomeGroupHjbVersionListener(this));
			// Focusable, so the popup takes input. The transparent background drawable lets a
			// touch outside the popup dismiss it.
			versionPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			versionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		versionPopup.showAsDropDown(collectMiddleText);
	}

	/* 夜间模式选择弹出框 */
	public final void showNightPopup() {
		// Clears the night flag and hides its tag before showing, in the same way as the version
		// popup.
		prefs.edit().putBoolean("click_night", false).commit();
		topbarLeftNightTag.setVisibility(View.GONE);
		if (nightPopup == null) {
			View view = getLayoutInflater().inflate(R.layout.popup_night, null);
			view.findViewById(R.id.night_off).setOnClickListener(new HomeGroupNightOffListener(this));
			view.findViewById(R.id.night_on).setOnClickListener(new HomeGroupNightOnListener(this));
			view.findViewById(R.id.night_auto).setOnClickListener(new HomeGroupNightAutoListener(this));
			nightPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			nightPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		nightPopup.showAsDropDown(nightButton);
	}

	/* 根据夜间模式设置顶栏和底栏颜色 */
	public final void updateThemeColors() {
		// Each branch sets all three colors, so a later call after a mode change fully replaces
		// the previous scheme.
		if (CommonUtils.isNightMode(this)) {
			topBarLayout.setBackgroundColor(getResources().getColor(R.color.dark_topbar_bg_color));
			bottomBarLayout.setBackgroundColor(getResources().getColor(R.color.dark_topbar_bg_color));
			collectMiddleText.setTextColor(getResources().getColor(R.color.dark_normal_text_color));
		} else {
			topBarLayout.setBackgroundColor(getResources().getColor(R.color.common_green_color));
			bottomBarLayout.setBackgroundColor(getResources().getColor(R.color.white));
			collectMiddleText.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/* 显示提示弹出框 */
	public final void showMessage(String message, String btnText) {
		// A new dialog is built on each call and shown with the given message and button label.
		new HomeGroupCancelDialog(this, context).showTipDialog(message, btnText);
	}

	/* 检查新版本 */
	public final void checkVersion() {
		// This activity is passed as the context for AppConnect's update check.
		AppConnect.getInstance(this).checkUpdate(this);
	}

	/* 返回键询问是否退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns true, so the default handling never finishes the activity;
		// leaving is left to the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new HomeGroupExitDialog(this, context).showCommonDialog("确定要退出PEP英语助手吗？",
					"退出", "取消", true, true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void getUpdatePoints(String currencyName, int points) {
		// Only counts above 2 are stored under mypoints_pephelp. A count of 3 overwrites the saved
		// value, while 0, 1 or 2 leave it as it was.
		if (points > 2)
			prefs.edit().putInt("mypoints_pephelp", points).commit();
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		// 获取失败时保留本地已存的乐豆数
	}
}
