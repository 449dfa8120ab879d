/*
 * Screen that reads a path from its intent extras and derives targetDir from it by adding a
 * trailing slash. MoveClickListener is wired to the button, and MoveResultHandler is reachable
 * through the handler field.
 */
package com.dormerel.pephelp.more;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;

public class MoveSdcardActivity extends BaseActivity {
	private Button moveButton;
	String path;
	String targetDir;
	Handler handler = new MoveResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_tosdcard);

		// The extras must be present, or this line throws. A missing path key gives null, which
		// String.valueOf turns into the text null/ in targetDir.
		Bundle bundle = getIntent().getExtras();
		path = bundle.getString("path");
		targetDir = (new StringBuilder(String.valueOf(path))).append("/")
				.toString();
		setupTopBar("下载路径更改");
		moveButton = (Button) findViewById(R.id.move_btn);
		moveButton.setOnClickListener(new MoveClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
