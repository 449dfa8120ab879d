/*
 * Long-pressing a line row saves that row through saveWord and reports the outcome in a toast.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class JtbPlayerBooksItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final JtbPlayerBooksActivity activity;

  JtbPlayerBooksItemLongClickListener(JtbPlayerBooksActivity parent) {
    this.activity = parent;
  }
  
  @Override
  public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // A result of 200 means the word is already saved, any other positive value means it was
    // added, and 0 or less means it failed. 200 is tested first, so it is never reported as added.
    long result = activity.saveWord(position);
    if (result == 200L) {
      activity.showToast("生词本内已经有拉");
    } else if (result > 0L) {
      activity.showToast("添加成功");
    } else {
      activity.showToast("添加失败");
    }
    // Returning true consumes the long press, so the item click listener does not also seek.
    return true;
  }
}
