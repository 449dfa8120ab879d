/*
 * A screen that shows the activity_othersoft layout. Its only wired view is othersoft_tv_more,
 * whose taps go to ShowMoreAdsClickListener.
 */
package com.dormerel.pephelp.more;

import android.os.Bundle;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;

public class OtherSoftActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_othersoft);
		setupTopBar("其他软件");
		findViewById(R.id.othersoft_tv_more).setOnClickListener(new ShowMoreAdsClickListener(this));
	}
}
