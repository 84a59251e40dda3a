/*
 * Backs a list view with a raw list whose elements must be ListEntry objects. getCount and getItem
 * read the list directly. getView inflates one row layout per new view, caches its name TextView
 * in a ViewHolder tag, and fills it from the entry title. The constructor keeps the caller's list
 * itself, so later calls see any changes the caller makes to it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.nmeatools.R;

import java.util.ArrayList;

public class EntryAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  ArrayList entries;
  Context context;
  public EntryAdapter(Context context, Activity activity, ArrayList entries) {
    super();
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.entries = entries;

  }

  public int getCount() {

    return entries.size();
  }

  public Object getItem(int position) {
    return entries.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    if (convertView == null) {

      convertView = inflater.inflate(R.layout.listadapter_a, null);
      holder = new ViewHolder();

      holder.nameView = convertView.findViewById(R.id.tv_name);

      convertView.setTag(holder);
    } else {

      holder = (ViewHolder) convertView.getTag();
    }

    // The cast throws ClassCastException if the list holds anything other than a ListEntry.
    ListEntry entry = (ListEntry) entries.get(position);
    holder.nameView.setText(entry.title);

    return convertView;
  }

  static class ViewHolder {

    TextView nameView;
  }
}
