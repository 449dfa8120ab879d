/*
 * Lists saved new words for one book and unit, taken from the intent's term and unit extras.
 * onCreate opens WordDatabase, applies night or day colors and divider, and wires the list to
 * NewWordsAdapter and a long-click listener. It then shows a loading dialog and queries on a
 * background WordLoader thread. Results return through NewWordsHandler on the main thread, which
 * fills words; removals go through confirmRemove and DeleteWordDialog.
 */
package com.dormerel.pephelp.second;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.WordDatabase;

import java.util.ArrayList;

public class NewWordsActivity extends BaseActivity {
    WordDatabase dataHelper;
    NewWordsAdapter adapter;
    /**
     * These fields are package-visible so the adapter, handler, loader and dialog can read and
     * change them; words stays null until the handler receives the query result.
     */
    ArrayList words;
    int bookId;
    int unitId;
    /**
     * Chosen in onCreate from the night-mode check and applied to each newly inflated row by
     * NewWordsAdapter.
     */
    int textColor;
    /**
     * Built while the activity is constructed on the main thread, so it posts to the main looper
     * even when WordLoader sends from its own thread.
     */
    final Handler handler = new NewWordsHandler(NewWordsActivity.this);
    private ListView wordListView;
    private boolean nightMode;
    Drawable divider = null;

    /**
     * The position is passed as is and used only when the user confirms.
     */
    public final void confirmRemove(int position) {
        new DeleteWordDialog(this, NewWordsActivity.this.context, position).showCommonDialog("确定要移除吗？", "确定",
                "取消", true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newword);
        dataHelper = new WordDatabase();
        dataHelper.openDatabase(this);
        nightMode = CommonUtils.isNightMode(this);
        View contentView = findViewById(R.id.content_layout);

        if (nightMode) {
            Bitmap bitmap = BitmapFactory
                    .decodeResource(getResources(), R.drawable.line_dark);
            divider = new BitmapDrawable(bitmap);
            this.textColor = getResources().getColor(R.color.dark_normal_text_color);
            contentView.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
        } else {
            Bitmap bitmap = BitmapFactory
                    .decodeResource(getResources(), R.drawable.bg_line);
            divider = new BitmapDrawable(bitmap);
            this.textColor = getResources().getColor(R.color.common_txt_color);
            contentView.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
        }

        this.setupTopBar("生词本");
        this.context = NewWordsActivity.this;
        Bundle bundle = getIntent().getExtras();
        // getExtras must return a bundle, so the activity has to be started with extras; a missing
        // key reads as 0.
        bookId = bundle.getInt(Constants.termIndexExtra);
        unitId = bundle.getInt(Constants.unitIndexExtra);
        wordListView = (ListView) findViewById(R.id.newword_listview);
        wordListView.setDivider(divider);
        wordListView.setDividerHeight(1);
        wordListView.setOnItemLongClickListener(new WordLongClickListener(this));
        adapter = new NewWordsAdapter(this);
        wordListView.setAdapter(adapter);
        // The adapter is already attached with words still null, so the list stays empty until the
        // handler delivers results.
        this.showCancelableLoading("数据查询中，请稍候...");
        new Thread(new WordLoader(this)).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
