/*
 * Confirmation dialog that removes one word from the new-words list. When the action is chosen, it
 * deletes the database row keyed by the entry's book id, removes the entry at the stored position
 * and refreshes the adapter. It shows the empty tip once no entries remain, then closes the dialog
 * and shows a toast.
 */
package com.dormerel.pephelp.second;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.CommonDialogHelper;
import com.dormerel.pephelp.model.BookInfo;

final class DeleteWordDialog extends CommonDialogHelper {
    final NewWordsActivity activity;
    private final int position;

    DeleteWordDialog(final NewWordsActivity activity, Context context, int position) {
        super(context);
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onDialogAction(Dialog dialog) {
        activity.dataHelper.deleteWord(((BookInfo) activity.words.get(position)).getBookId());
        activity.words.remove(position);
        activity.adapter.notifyDataSetChanged();
        if (activity.words.size() == 0) {
            activity.findViewById(R.id.newword_tip).setVisibility(View.VISIBLE);
        }

        dialog.cancel();
        Toast.makeText(activity.context, "移除成功", 2000).show();
    }
}
