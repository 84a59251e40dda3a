/*
 * Shows each JoinItem as one list row with its file name, taken through AppUtils.getFileName, and
 * a hidden view holding its URI. Rows are recycled through a ViewHolder stored in the row's tag,
 * so the layout is inflated only when no old view is passed in.
 */
package com.norritec.act_joiner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.nmeatools.R;

import java.util.ArrayList;

import app.util.AppUtils;

public class JoinerListAdapter extends BaseAdapter {
    Context context;
    ArrayList<JoinItem> items;
    LayoutInflater inflater;

    public JoinerListAdapter(Context c, ArrayList<JoinItem> array) {
        context = c;
        items = array;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns null for every position; getView reads each row's data straight from items by
        // index.
        return null;
    }

    @Override
    public long getItemId(int index) {
        // The row id is the position itself, so ids shift when items are added or removed.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        final ViewHolder holder;
        View rowView;

        if (view == null) {
            rowView = inflater.inflate(R.layout.listadapter_joiner, null);
            // configure view holder
            holder = new ViewHolder();

            holder.fileNameView = rowView.findViewById(R.id.tv_file);
            holder.uriView = rowView.findViewById(R.id.tv_uri);
            // The holder is kept in the tag so the reuse branch can fetch both TextViews without
            // calling findViewById again.
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        JoinItem item = items.get(index);
        holder.fileNameView.setText(AppUtils.getFileName(item.fileName));
        holder.uriView.setText(item.fileUri.toString());
        // The URI text is set but the view is hidden on every bind, so the row shows only the file
        // name.
        holder.uriView.setVisibility(View.GONE);
        return rowView;
    }


    static class ViewHolder {
        TextView fileNameView;
        TextView uriView;
    }

}
