/*
 * Runs on the main thread and applies WordLoader's results to NewWordsActivity. Message 0 carries
 * the word list: it replaces words, refreshes the adapter and toggles the empty tip. The first
 * time a non-empty list arrives, it shows a hint and stores a preference so the hint is not shown
 * again. Message -1 only closes the loading dialog and reports the failure.
 */
package com.dormerel.pephelp.second;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

import java.util.ArrayList;

final class NewWordsHandler extends Handler {
    final NewWordsActivity activity;

    NewWordsHandler(final NewWordsActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                activity.dismissLoading();
                // A null obj leaves words as it was and just shows the tip.
                if (message.obj != null) {
                    activity.words = (ArrayList) message.obj;
                    activity.adapter.notifyDataSetChanged();
                    if (activity.words == null || activity.words.size() == 0) {
                        activity.findViewById(R.id.newword_tip).setVisibility(View.VISIBLE);
                    } else {
                        activity.findViewById(R.id.newword_tip).setVisibility(View.GONE);
                        boolean firstLaunch = activity.prefs.getBoolean(Constants.newWordHasDataKey, true);
                        if (firstLaunch) {
                            activity.showAlert(activity.getResources().getString(R.string.newword_move_tip));
                            // Writing false means the default of true applies only until the hint
                            // has been shown once.
                            activity.prefs.edit().putBoolean(Constants.newWordHasDataKey, false).commit();
                        }
                    }
                } else {
                    activity.findViewById(R.id.newword_tip).setVisibility(View.VISIBLE);
                }
                break;
            case -1:
                activity.dismissLoading();
                activity.showToast("加载失败");
                break;
            default:
                break;
        }
    }
}
