/*
 * Binds the query results held by QueryActivity to list rows, showing each QueryWord's English and
 * Chinese text. The adapter keeps no data of its own and reads activity.results on every call. The
 * activity must change or replace that list and then notify the adapter before the rows update.
 */
package com.dormerel.pephelp.query;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class QueryAdapter extends BaseAdapter {
    final QueryActivity activity;

    QueryAdapter(final QueryActivity activity) {
        this.activity = activity;
    }

    public int getCount() {
        // A null result list counts as empty, so the list can be attached before any query has
        // run.
        return activity.results == null ? 0 : activity.results.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        QueryViewHolder holder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_query, parent, false);
            holder = new QueryViewHolder();
            holder.chineseText = (TextView) convertView.findViewById(R.id.item_query_tv_chinese);
            holder.englishText = (TextView) convertView.findViewById(R.id.item_query_tv_english);
            convertView.setTag(holder);
        } else {
            holder = (QueryViewHolder) convertView.getTag();
        }

        QueryWord word = (QueryWord) activity.results.get(position);

        holder.englishText.setText(word.getEnglish());
        holder.chineseText.setText(word.getChinese());

        return convertView;
    }
}
