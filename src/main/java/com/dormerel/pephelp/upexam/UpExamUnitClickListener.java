/*
 * Click listener for the exam unit list that builds the extras and opens ExplainActivity. Each tap
 * resolves the unit's raw text resource through getRawResId at click time.
 */
package com.dormerel.pephelp.upexam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.zong.ExplainActivity;

final class UpExamUnitClickListener implements AdapterView.OnItemClickListener {

	final UpExamUnitActivity activity;

	UpExamUnitClickListener(UpExamUnitActivity upExamUnitActivity) {
		this.activity = upExamUnitActivity;
	}

	/**
	 * Opens the explanation page for the tapped unit, passing the book index, unit position, title
	 * and raw text ID. position also indexes unitTitles, so it must be below that array's length.
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Bundle extras = new Bundle();
		// bookIndex is stored under the term key, so ExplainActivity receives it as the term
		// index.
		extras.putInt(Constants.termIndexExtra, activity.bookIndex);
		extras.putInt(Constants.unitIndexExtra, position);
		extras.putString(Constants.unitNameExtra, activity.unitTitles[position]);
		final int rawId = activity.getRawResId(position);
		extras.putInt(Constants.rawIdExtra, rawId);
		activity.startPage(extras, ExplainActivity.class);
	}
}
