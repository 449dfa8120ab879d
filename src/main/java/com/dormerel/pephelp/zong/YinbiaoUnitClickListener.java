/*
 * Opens YinbiaoPlayerActivity for the tapped unit. It passes the position as unitIndexExtra and
 * the name from unitNames as unitNameExtra through startPage.
 */
package com.dormerel.pephelp.zong;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;

final class YinbiaoUnitClickListener implements AdapterView.OnItemClickListener {

	final YinbiaoUnitActivity activity;

	YinbiaoUnitClickListener(YinbiaoUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle extras = new Bundle();
		// This list has no header, so the position is used as the unit index unchanged.
		extras.putInt(Constants.unitIndexExtra, position);
		extras.putString(Constants.unitNameExtra, activity.unitNames[position]);
		activity.startPage(extras, YinbiaoPlayerActivity.class);
	}
}
