/*
 * Row taps in the book player's list seek playback through playFrom, using the tapped row's
 * timeList entry, which is in the same ms units as message 1000's position.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class JtbPlayerBooksItemClickListener
  implements AdapterView.OnItemClickListener
{
  final JtbPlayerBooksActivity activity;

  JtbPlayerBooksItemClickListener(JtbPlayerBooksActivity parent) {
    this.activity = parent;
  }
  
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Tapping a row seeks to that line's start time. timeList needs an entry for every row
    // position.
    activity.playFrom(((Integer)activity.timeList.get(position)).intValue());
  }
}
