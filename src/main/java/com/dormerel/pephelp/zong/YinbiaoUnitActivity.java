/*
 * Shows the list of unit names from unitNameArray_yinbiao under a title taken from the intent,
 * using night or day colours for the background, divider and tip text. YinbiaoUnitAdapter fills
 * the rows, and taps go to YinbiaoUnitClickListener, which is given this activity. No state is
 * kept beyond what onCreate sets.
 */
package com.dormerel.pephelp.zong;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.CommonUtils;

public class YinbiaoUnitActivity extends BaseActivity {

	private ListView listView;
	private TextView tipTextView;
	int termIndex;
	String[] unitNames;
	private YinbiaoUnitAdapter adapter;
	private boolean isDarkMode;
	int textColor;
	Drawable lineDrawable = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_yinbiao);
		isDarkMode = CommonUtils.isNightMode(this);
		View contentLayout = findViewById(R.id.content_layout);
		
		// In night mode the text colour is the dark select colour; in day mode it is the common
		// text colour. The chosen colour is applied to the tip text.
		if (isDarkMode) {
			Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			lineDrawable = new BitmapDrawable(lineBitmap);
			textColor = this.getResources().getColor(
					R.color.dark_select_text_color);	
			contentLayout.setBackgroundColor(this.getResources().getColor(
					R.color.dark_bg_color));
		} else {
			Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			lineDrawable = new BitmapDrawable(lineBitmap);
			textColor = this.getResources().getColor(
					R.color.common_txt_color);
			contentLayout.setBackgroundColor(this.getResources().getColor(
					R.color.commonbg_color));
		}
		// termIndex is read from the term index extra and the title from the term name extra, not
		// from the unit keys.
		termIndex = getIntent().getExtras().getInt(Constants.termIndexExtra);
		String title = getIntent().getExtras().getString(Constants.termNameExtra);
		// Every term shows the same unit names; termIndex does not affect which array is loaded.
		unitNames = context.getResources().getStringArray(R.array.unitNameArray_yinbiao);
		setupTopBar(title);
		listView = (ListView) findViewById(R.id.unit_listview);
		// The divider bitmap is shown one pixel high.
		listView.setDivider(lineDrawable);
		listView.setDividerHeight(1);
		adapter = new YinbiaoUnitAdapter(this);
		listView.setAdapter(adapter);
		tipTextView = (TextView) findViewById(R.id.unit_tiptv);
		tipTextView.setTextColor(textColor);
		listView.setOnItemClickListener(new YinbiaoUnitClickListener(this));
	}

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
