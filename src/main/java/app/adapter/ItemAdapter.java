package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.nmeatools.R;

import java.util.ArrayList;

import app.billing.ItemUtil;

/**
 * Rows of the in-app purchase list: the item title, and a mark when the item is bought.
 */
public class ItemAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  ArrayList<ItemUtil> items;
  Context context;

  public ItemAdapter(Context context, ArrayList<ItemUtil> items) {
    super();
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.items = items;
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.listadapter_item, null);
      holder = new ViewHolder();
      holder.titleView = convertView.findViewById(R.id.tv_item_title);
      holder.boughtView = convertView.findViewById(R.id.tv_inapp_item_bought);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    ItemUtil item = items.get(position);
    holder.titleView.setText(item.title);
    holder.boughtView.setVisibility(item.info.purchased ? View.VISIBLE : View.GONE);

    return convertView;
  }

  static class ViewHolder {
    TextView titleView;
    TextView boughtView;
  }
}
