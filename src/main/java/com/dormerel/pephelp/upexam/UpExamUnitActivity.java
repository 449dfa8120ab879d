/*
 * Shows the list of units for one book, picked by the caller through intent extras. onCreate first
 * applies night or day styling (divider image, text color, background), then reads the book index
 * and name, loads that book's unit titles, and wires the list view to UpExamUnitAdapter and
 * UpExamUnitClickListener. getRawResId maps a list position to a raw resource ID inside the
 * current book. Book index, titles, text color and divider are package-private fields, so other
 * classes in this package can read them.
 */
package com.dormerel.pephelp.upexam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;

public class UpExamUnitActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		// Night mode is read once here, so a theme change only takes effect when the activity is
		// recreated.
		dark = CommonUtils.isNightMode(this);
		View rootLayout = findViewById(R.id.content_layout);
		if (dark) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.line_dark);
			divider = new BitmapDrawable(b);
			textColor = getResources().getColor(R.color.dark_select_text_color);
			rootLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
		} else {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.bg_line);
			divider = new BitmapDrawable(b);
			textColor = getResources().getColor(R.color.common_txt_color);
			rootLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
		}
		
		/**
		 * 初始化各项参数
		 */
		bookIndex = getIntent().getExtras().getInt(Constants.termIndexExtra);
		String bookName = getIntent().getExtras().getString(Constants.termNameExtra);
		// 单元标题数组资源的起始ID，按册号偏移
		unitTitles = context.getResources().getStringArray(R.array.upexam_units00 + bookIndex);
		
		setupTopBar(bookName);
		listView = (ListView) findViewById(R.id.unit_listview);
		listView.setDivider(divider);
		// A 1-pixel divider height shows the themed divider bitmap as a thin line between units.
		listView.setDividerHeight(1);
		adapter = new UpExamUnitAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new UpExamUnitClickListener(this));
	}
	
	/**
	 * Returns the first raw resource of the current book plus position, which assumes each book's
	 * resources have consecutive IDs. bookIndex must be 0 to 4, or the array lookup throws.
	 */
	public final int getRawResId(int position) {
		final int resArray[] = {R.raw.grammer_unit00_00, 
				R.raw.grammer_unit01_00, R.raw.grammer_unit02_00, 
				R.raw.grammer_unit03_00, R.raw.unit_review01};
		// For example, bookIndex 1 and position 3 give grammer_unit01_00 + 3, the fourth resource
		// of book 1.
		return resArray[bookIndex] + position;
	}
	
	String []unitTitles;
	int bookIndex;
	private ListView listView;
	private boolean dark;
	
	Handler handler = new UpExamUnitHandler(this);
	
	private UpExamUnitAdapter adapter;
	int textColor;
	Drawable divider = null;

	
	@Override
	protected void onDestroy() {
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
}
