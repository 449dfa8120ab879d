/*
 * Word search screen. Each button tap reads the trimmed text, runs queryWords against the SQLite
 * file in the backup directory and refreshes the list, then shows a toast when nothing matched.
 * The database file is created through DbInitializer when missing, and it is opened read-only for
 * each search and closed afterwards.
 */
package com.dormerel.pephelp.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.DbInitializer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Looks up a typed word in the word store (table newword of pefc_en_db.db) and lists the matching
 * entries, English and Chinese.
 */
public class QueryActivity extends BaseActivity implements View.OnClickListener {

    ArrayList results;
    private EditText queryEdit;
    private QueryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        setupTopBar("单词查询");
        queryEdit = (EditText) findViewById(R.id.query_edittext);
        findViewById(R.id.query_button).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.query_listview);
        adapter = new QueryAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        results = queryWords(queryEdit.getText().toString().trim());
        adapter.notifyDataSetChanged();
        if (results.size() == 0) {
            showToast("没有找到相关单词");
        }
    }

    /**
     * Entries whose word or explanation contains text. Entries of term 100 and up keep their word
     * URL-encoded, so the encoded text is matched too and such words are decoded for display.
     */
    final ArrayList queryWords(String text) {
        ArrayList<QueryWord> list = new ArrayList<QueryWord>();
        File file = new File(Constants.backupDir + "/pefc_en_db.db");
        if (!file.exists()) {
            DbInitializer.initDatabase(this);
        }
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            // Matching is a substring LIKE. The text goes in as bound arguments, so quotes in it
            // do not break the SQL, though % and _ still act as wildcards.
            String like = "%" + text + "%";
            Cursor cursor = database.rawQuery(
                    "select term, word, explain from newword where word like ? or word like ? or explain like ?",
                    new String[] { like, "%" + URLEncoder.encode(text, "UTF-8") + "%", like });
            while (cursor.moveToNext()) {
                String word = cursor.getString(1);
                if (cursor.getInt(0) >= 100) {
                    word = URLDecoder.decode(word, "UTF-8");
                }
                list.add(new QueryWord(word, cursor.getString(2)));
            }
            cursor.close();
            database.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return list;
    }
}
