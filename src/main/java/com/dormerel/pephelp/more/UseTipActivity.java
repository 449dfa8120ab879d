/*
 * A static help screen that sets the activity_usetip layout and a top bar title, with no other
 * behaviour.
 */
package com.dormerel.pephelp.more;

import android.os.Bundle;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;

public class UseTipActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usetip);
		setupTopBar("使用帮助");
	}
}
