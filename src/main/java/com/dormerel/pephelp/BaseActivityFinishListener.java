/*
 * Click listener that ends the activity it was built with by calling finish, whatever view was
 * clicked.
 */
package com.dormerel.pephelp;

import android.view.View;

final class BaseActivityFinishListener implements View.OnClickListener
{
  final BaseActivity activity;

  BaseActivityFinishListener(BaseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.finish();
  }
}
