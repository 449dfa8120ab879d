/*
 * Shows a grid of terms for the textbook series stored in preferences, opens a term's unit screen,
 * and offers to delete a term's downloaded files. onCreate reads the series code into bookType
 * once and uses it to pick courseNames and iconRes before attaching GroupGridAdapter.
 * showDeleteDialog and openUnit branch on the same code, so both depend on onCreate having run
 * first. The static delete helpers remove cached files for one unit and part, with names built
 * from a directory constant, a letter prefix, the unit, an underscore, the part and a suffix
 * constant.
 */
package com.dormerel.pephelp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;

import com.dormerel.pephelp.books.UnitBooksActivity;
import com.dormerel.pephelp.books.UnitBooksActivityNew;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.MyGridView;
import com.dormerel.pephelp.otherversion.HjbUnitActivity;
import com.dormerel.pephelp.otherversion.JjbUnitActivity;
import com.dormerel.pephelp.otherversion.JtbUnitActivity;
import com.dormerel.pephelp.otherversion.NjbUnitActivity;
import com.dormerel.pephelp.otherversion.WysUnitActivity;
import com.dormerel.pephelp.otherversion.YiqiRjbUnitActivity;
import com.dormerel.pephelp.otherversion.YiqiWysUnitActivity;

import java.io.File;

public class GroupBookMainActivity extends BaseActivity {
	
	/**
	 * Set in onCreate to one of the name arrays below and indexed by grid position in openUnit; it
	 * stays null if bookType is not 0 to 7.
	 */
	String[] courseNames;
	
	/**
	 * Sixteen entries, the first eight for the current edition and positions 8 to 15 for the old
	 * edition, which showDeleteDialog and openUnit shift back by 8.
	 */
	String[] rjbNames = {"三年级上", "三年级下", "四年级上", "四年级下", "五年级上", "五年级下", "六年级上", "六年级下", "三上(旧版)", "三下(旧版)", "四上(旧版)", "四下(旧版)", "五上(旧版)", "五下(旧版)", "六上(旧版)", "六下(旧版)"};
	String[] njbNames = {"三年级上", "三年级下", "四年级上", "四年级下", "五年级上", "五年级下", "六年级上", "六年级下"};
	String[] wysNames = {"三年级上", "三年级下", "四年级上", "四年级下", "五年级上", "五年级下", "六年级上", "六年级下"};
	String[] jtbNames = {"三年级上", "三年级下", "四年级上", "四年级下", "五年级上", "五年级下", "六年级上", "六年级下"};
	String[] jjbNames = {"三年级上", "三年级下", "四年级上", "四年级下", "五年级上", "五年级下", "六年级上", "六年级下"};
	String[] hjbNames = {"三年级上", "三年级下", "四年级上", "四年级下", "五年级上", "五年级下", "六年级上", "六年级下"};
	/**
	 * Twelve terms, shared by bookType 4 and 5, which differ only in icon, target activity and
	 * delete dialog.
	 */
	private String[] yiqiNames = {"一年级上", "一年级下", "二年级上", "二年级下", "三年级上", "三年级下", "四年级上", "四年级下", "五年级上", "五年级下", "六年级上", "六年级下"};
	
	int[] unitCounts = {6,6,6,6,6,6,6,4};
	int[] lessonCounts = {6,6,6,6,6,6,6,4};
	int[] njbUnitCounts = {8,8,8,8,8,8,8,8};
	int[] wysUnitCounts = {10,10,10,10,10,10,10,10};
	int[] jtbUnitCounts = {6,6,6,6,6,6,6,6};
	int[] jjbUnitCounts = {8,8,8,8,8,8,8,8};
	int[] hjbUnitCounts = {12,12,12,12,12,12,12,12};
	int[] yiqiRjbUnitCounts = {6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6};
	int[] yiqiWysUnitCounts = {10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10};
	
	/**
	 * For each of the prefixes a, b, c and d, tries both the mp3Extension and emptyString suffix,
	 * eight paths in all; for unit 3, part 2 the first is listenCacheDir + "a3_2" + mp3Extension.
	 */
	public static void deleteListenFiles(int unit, int part) {
		String path = Constants.listenCacheDir+"a"+unit+"_"+part+Constants.mp3Extension;
		File file = new File(path);
		// The exists check lets absent files be skipped quietly; the boolean from delete is
		// ignored, so a failed delete is not reported.
		if (file.exists()) {
			file.delete();
		}
		path = Constants.listenCacheDir+"a"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.listenCacheDir+"b"+unit+"_"+part+Constants.mp3Extension;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.listenCacheDir+"b"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.listenCacheDir+"c"+unit+"_"+part+Constants.mp3Extension;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.listenCacheDir+"c"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.listenCacheDir+"d"+unit+"_"+part+Constants.mp3Extension;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.listenCacheDir+"d"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Same eight-path scheme as deleteListenFiles, but under examCacheDir with the prefixes 2014a
	 * to 2014d, e.g. "2014b3_2" for unit 3, part 2.
	 */
	public static void deleteExam2014Files(int unit, int part) {
		String path = Constants.examCacheDir+"2014a"+unit+"_"+part+Constants.mp3Extension;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.examCacheDir+"2014a"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.examCacheDir+"2014b"+unit+"_"+part+Constants.mp3Extension;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.examCacheDir+"2014b"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.examCacheDir+"2014c"+unit+"_"+part+Constants.mp3Extension;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.examCacheDir+"2014c"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.examCacheDir+"2014d"+unit+"_"+part+Constants.mp3Extension;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.examCacheDir+"2014d"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Only the emptyString suffix is tried here, so four paths, prefixes a to d, under
	 * yiqiWysCacheDir.
	 */
	public static void deleteYiqiWysFiles(int unit, int part) {
		String path = Constants.yiqiWysCacheDir+"a"+unit+"_"+part+Constants.emptyString;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.yiqiWysCacheDir+"b"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.yiqiWysCacheDir+"c"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.yiqiWysCacheDir+"d"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Four paths under dataDir, prefixes a to d with the emptyString suffix; each File is created
	 * once for the check and again for the delete.
	 */
	public static void deleteDataFiles(int unit, int part) {
		String path = Constants.dataDir+"a"+unit+"_"+part+Constants.emptyString;
		File file;
		if (new File(path).exists()) {
			file = new File(path);
			file.delete();
		}
		path = Constants.dataDir+"b"+unit+"_"+part+Constants.emptyString;
		if (new File(path).exists()) {
			file = new File(path);
			file.delete();
		}
		path = Constants.dataDir+"c"+unit+"_"+part+Constants.emptyString;
		if (new File(path).exists()) {
			file = new File(path);
			file.delete();
		}
		path = Constants.dataDir+"d"+unit+"_"+part+Constants.emptyString;
		if (new File(path).exists()) {
			file = new File(path);
			file.delete();
		}
	}
	
	/**
	 * Same four-prefix pattern as deleteDataFiles, applied to imageDir.
	 */
	public static void deleteImageFiles(int unit, int part) {
		String path = Constants.imageDir+"a"+unit+"_"+part+Constants.emptyString;
		File file;
		if (new File(path).exists()) {
			file = new File(path);
			file.delete();
		}
		path = Constants.imageDir+"b"+unit+"_"+part+Constants.emptyString;
		if (new File(path).exists()) {
			file = new File(path);
			file.delete();
		}
		path = Constants.imageDir+"c"+unit+"_"+part+Constants.emptyString;
		if (new File(path).exists()) {
			file = new File(path);
			file.delete();
		}
		path = Constants.imageDir+"d"+unit+"_"+part+Constants.emptyString;
		if (new File(path).exists()) {
			file = new File(path);
			file.delete();
		}
	}
	
	/**
	 * Five prefixes, a to e, under jjbCacheDir, one more than the other four-prefix helpers.
	 */
	public static void deleteJjbFiles(int unit, int part) {
		String path = Constants.jjbCacheDir+"a"+unit+"_"+part+Constants.emptyString;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.jjbCacheDir+"b"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.jjbCacheDir+"c"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.jjbCacheDir+"d"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.jjbCacheDir+"e"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Only prefixes a to c under hjbCacheDir.
	 */
	public static void deleteHjbFiles(int unit, int part) {
		String path = Constants.hjbCacheDir+"a"+unit+"_"+part+Constants.emptyString;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.hjbCacheDir+"b"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		path = Constants.hjbCacheDir+"c"+unit+"_"+part+Constants.emptyString;
		file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * No letter prefix: the single path is jtbCacheDir + unit + "_" + part + emptyString, e.g.
	 * "4_1" for unit 4, part 1.
	 */
	public static void deleteJtbFile(int unit, int part) {
		String path = Constants.jtbCacheDir+unit+"_"+part+Constants.emptyString;
		File file;
		if (new File(path).exists()) {
			file = new File(path);
			file.delete();
		}
	}
	
	/**
	 * Same single-path form as deleteJtbFile, under yiqiRjbCacheDir.
	 */
	public static void deleteYiqiRjbFile(int unit, int part) {
		String path = Constants.yiqiRjbCacheDir+unit+"_"+part+Constants.emptyString;
		File file;
		if (new File(path).exists()) {
			file = new File(path);
			file.delete();
		}
	}
	
	/**
	 * Built during field initialisation, before onCreate runs, and given this activity.
	 */
	Handler handler = new GroupBookMainHandler(this);
	
	private MyGridView gridView;
	/**
	 * Series code read from prefs in onCreate; values 0 to 7 select a branch in onCreate,
	 * showDeleteDialog and openUnit, and any other value matches none of them.
	 */
	int bookType;
	/**
	 * Drawable chosen in onCreate alongside courseNames; it stays 0 if bookType matches no branch.
	 */
	int iconRes;

	/**
	 * Asks for confirmation before deleting all downloaded files of the course at the given position.
	 */
	void showDeleteDialog(int position) {
		// For an unmatched bookType no dialog is shown. All branches pass the same message and
		// button texts and differ only in the dialog class.
		if (bookType == 0) {
			// positions from 8 on are the old edition
			if (position < 8) {
				new GroupBookMainRjbDeleteDialog(this, context, position)
						.showCommonDialog("确定要删除该课程的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。",
						"确定删除", "取消", false, true);
			} else {
				// The old-edition dialog gets a term index counted from 0, e.g. grid position 10
				// becomes 2, the entry "四上(旧版)" in rjbNames.
				new GroupBookMainOldRjbDeleteDialog(this, context, position - 8)
						.showCommonDialog("确定要删除该课程的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。",
						"确定删除", "取消", false, true);
			}
		} else if (bookType == 1) {
			// Other series have no edition split, so the grid position is passed unchanged.
			new GroupBookMainNjbDeleteDialog(this, context, position)
					.showCommonDialog("确定要删除该课程的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。",
					"确定删除", "取消", false, true);
		} else if (bookType == 2) {
			new GroupBookMainWysDeleteDialog(this, context, position)
					.showCommonDialog("确定要删除该课程的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。",
					"确定删除", "取消", false, true);
		} else if (bookType == 3) {
			new GroupBookMainJtbDeleteDialog(this, context, position)
					.showCommonDialog("确定要删除该课程的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。",
					"确定删除", "取消", false, true);
		} else if (bookType == 4) {
			new GroupBookMainYiqiRjbDeleteDialog(this, context, position)
					.showCommonDialog("确定要删除该课程的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。",
					"确定删除", "取消", false, true);
		} else if (bookType == 5) {
			new GroupBookMainYiqiWysDeleteDialog(this, context, position)
					.showCommonDialog("确定要删除该课程的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。",
					"确定删除", "取消", false, true);
		} else if (bookType == 6) {
			new GroupBookMainJjbDeleteDialog(this, context, position)
					.showCommonDialog("确定要删除该课程的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。",
					"确定删除", "取消", false, true);
		} else if (bookType == 7) {
			new GroupBookMainHjbDeleteDialog(this, context, position)
					.showCommonDialog("确定要删除该课程的所有文件吗？ 【注】删除后，以后再次使用该课程时，需要重新下载音频文件。",
					"确定删除", "取消", false, true);
		}
	}

	/**
	 * Packs the term index and display name into a Bundle and hands it to startPageFromParent with
	 * the activity class for the current series; an unmatched bookType opens nothing.
	 */
	public final void openUnit(int position) {
		if (bookType == 0) {
			Bundle bundle = new Bundle();
			// positions from 8 on are the old edition
			if (position < 8) {
				bundle.putInt(Constants.termIndexExtra, position);
			} else {
				// Old-edition terms are renumbered from 0 so the target screen gets an index
				// within its own eight terms, e.g. position 9 becomes 1.
				bundle.putInt(Constants.termIndexExtra, position - 8);
			}
			// The name still uses the unshifted position, since courseNames holds both editions;
			// position 9 gives "三下(旧版)".
			bundle.putString(Constants.termNameExtra, courseNames[position]);
			
			// The edition decides the target screen: positions 0 to 7 open UnitBooksActivityNew
			// and 8 to 15 open UnitBooksActivity.
			if (position<8) {
				startPageFromParent(bundle, UnitBooksActivityNew.class);
			} else {
				startPageFromParent(bundle, UnitBooksActivity.class);
			}
		} else if (bookType == 1) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, position);
			bundle.putString(Constants.termNameExtra, courseNames[position]);
			startPageFromParent(bundle, NjbUnitActivity.class);
		} else if (bookType == 2) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, position);
			bundle.putString(Constants.termNameExtra, courseNames[position]);
			startPageFromParent(bundle, WysUnitActivity.class);
		} else if (bookType == 3) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, position);
			bundle.putString(Constants.termNameExtra, courseNames[position]);
			startPageFromParent(bundle, JtbUnitActivity.class);
		} else if (bookType == 4) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, position);
			bundle.putString(Constants.termNameExtra, courseNames[position]);
			startPageFromParent(bundle, YiqiRjbUnitActivity.class);
		} else if (bookType == 5) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, position);
			bundle.putString(Constants.termNameExtra, courseNames[position]);
			startPageFromParent(bundle, YiqiWysUnitActivity.class);
		} else if (bookType == 6) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, position);
			bundle.putString(Constants.termNameExtra, courseNames[position]);
			startPageFromParent(bundle, JjbUnitActivity.class);
		} else if ((bookType == 7)) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, position);
			bundle.putString(Constants.termNameExtra, courseNames[position]);
			startPageFromParent(bundle, HjbUnitActivity.class);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_group_book_main);
		
		gridView = (MyGridView)findViewById(R.id.group_other_gridview);
		// With no stored value the code falls back to 0, the sixteen-term rjbNames series.
		bookType = prefs.getInt(Constants.bookVersionKey, 0);
		// These assignments come before the adapter is created, so courseNames and iconRes already
		// hold their values when GroupGridAdapter is built with this activity.
		if (bookType == 0) {
			courseNames = rjbNames;
			iconRes = R.drawable.rjb_book01;
		} else if (bookType == 1) {
			courseNames = njbNames;
			iconRes = R.drawable.njb_book01;
		} else if (bookType == 2) {
			courseNames = wysNames;
			iconRes = R.drawable.wys_book01;
		} else if (bookType == 3) {
			courseNames = jtbNames;
			iconRes = R.drawable.jtb_book01;
		} else if (bookType == 4) {
			// Types 4 and 5 both use the twelve-term yiqiNames list, so their grids have the same
			// labels.
			courseNames = yiqiNames;
			iconRes = R.drawable.yiqi_rjb_book01;
		} else if (bookType == 5) {
			courseNames = yiqiNames;
			iconRes = R.drawable.yiqi_wys_book01;
		} else if (bookType == 6) {
			courseNames = jjbNames;
			iconRes = R.drawable.jjb_book01;
		} else if (bookType == 7) {
			courseNames = hjbNames;
			iconRes = R.drawable.hjb_book01;
		}
		gridView.setAdapter(new GroupGridAdapter(this));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A transparent selector replaces the default highlight that a GridView draws on pressed
		// cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
