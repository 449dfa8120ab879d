/*
 * Tapping a unit row opens JjbPlayerBooksActivity if the unit is downloaded, or starts download
 * confirmation if it is missing. The choice depends on the activity's current term and the row
 * position.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;

final class JjbUnitItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	
	final JjbUnitActivity activity;
	
	JjbUnitItemClickListener(JjbUnitActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Downloaded units open the player with term, unit, name and page type 700. Others go to
		// download confirmation with false, while the reload icon passes true.
		if (activity.isUnitDownloaded(activity.termIndex, position)) {
			
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, activity.termIndex);
			bundle.putInt(Constants.unitIndexExtra, position);
			// unitNames is indexed by the same position the adapter used, so the name matches the
			// tapped row.
			bundle.putString(Constants.unitNameExtra, activity.unitNames[position]);
			bundle.putInt(Constants.termAddValueExtra, 700);
			activity.startPage(bundle, JjbPlayerBooksActivity.class);
		
		} else {
			
			activity.confirmDownload(position, false);
		}
	}
}
