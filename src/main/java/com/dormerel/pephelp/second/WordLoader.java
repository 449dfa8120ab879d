/*
 * Runs the word query for the activity's book and unit off the main thread and posts the result to
 * the activity's handler as message 0, or as message -1 if the query throws.
 */
package com.dormerel.pephelp.second;

import java.util.ArrayList;

final class WordLoader implements Runnable {
    final NewWordsActivity activity;

    WordLoader(final NewWordsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            ArrayList dbWords = activity.dataHelper.queryWords(activity.bookId, activity.unitId);
            activity.handler.obtainMessage(0, dbWords).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.obtainMessage(-1).sendToTarget();
        }
    }
}
