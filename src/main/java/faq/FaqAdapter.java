/*
 * Binds a list of FaqItem objects to list rows, showing each item's 1-based position and its
 * title. A ViewHolder stored in each row's tag keeps the two TextView lookups, so recycled rows
 * skip findViewById.
 */
package faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norritec.nmeatools.R;

import java.util.ArrayList;

public class FaqAdapter extends ArrayAdapter {
    final String tag = "nmea";
    Context context;
    ArrayList items;
    private LayoutInflater inflater;

    public FaqAdapter(Context context, int resource, ArrayList items) {
        super(context, R.layout.listadapter_faq, items);
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // The same list is passed to the superclass, so the count and the rows read the same
        // items.
        return items.size();
    }

    static class ViewHolder {
        TextView titleView;
        TextView numberView;

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.tv_title);
            numberView = view.findViewById(R.id.tv_num);
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder = null;
        // Only freshly inflated rows build a holder. Recycled rows must already carry one in their
        // tag, or the cast below yields null.
        if (v == null) {
            v = inflater.inflate(R.layout.listadapter_faq, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        FaqItem item = (FaqItem) (items.get(position));

        // Position 0 is shown as "1.", position 4 as "5.".
        holder.numberView.setText((position+1) + ".");
        holder.titleView.setText(item.title);


        return v;
    }
}
