/*
 * Handles taps on HjbUnitActivity's unit rows. Downloaded units open a player screen with the
 * term, unit and name in a bundle. Other units go to the activity's download confirmation without
 * the re-download flag.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;

final class HjbUnitItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final HjbUnitActivity activity;


    HjbUnitItemClickListener( HjbUnitActivity activity)
    { 
    	
        this.activity  = activity;
    }

    /**
     * A unit that is on disk opens the player with term, unit and name; otherwise the download
     * prompt is shown.
     */
    public final void onItemClick(AdapterView parent, View view, int position,
        long id)
    {

    	if (activity.isUnitDownloaded(activity.termIndex, position)) {
    		
    		Bundle bundle = new Bundle();
            bundle.putInt(Constants.termIndexExtra, activity.termIndex);
            bundle.putInt(Constants.unitIndexExtra, position);
            bundle.putString(Constants.unitNameExtra, activity.unitNames[position]);
            // termAddValueExtra is always 800 from this screen.
            bundle.putInt(Constants.termAddValueExtra, 800);
            
            Class<?> intentClass = null;
            // The grade check decides which player screen opens.
            if (activity.isHigherGrade()) {
            	intentClass = HjbPlayerBooksActivity.class;
			}else {
				intentClass = HjbPlayerBooksActivity_san.class;
			}
            activity.startPage(bundle, intentClass);
            
		}else {
            // false here, while the reload icon passes true to the same call.
            activity.confirmDownload(position, false);
		}
    }
}
