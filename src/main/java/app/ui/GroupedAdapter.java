/*
 * Flattens a list of ItemGroups into one scrolling list in which each group's first row also shows
 * the group name as a header. getCount sums the item counts. getItem and getView map a flat
 * position to a group and item index through ItemGroup.findPosition, storing the result in the
 * shared position field. Every row comes from a single layout that holds both a header part and an
 * item part, and getView shows the header part only for an item at index 0 of its group, so no
 * separate view types are needed.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritec.nmeatools.R;

import java.util.ArrayList;

public class GroupedAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    ArrayList<ItemGroup>groups = new ArrayList<ItemGroup>();
    ItemPosition position;


    public GroupedAdapter(Context context, ArrayList groups) {

        position = new ItemPosition();
        inflater = LayoutInflater.from(context);
        this.groups = groups;
    }
    /**
     * Recomputed on every call by summing group sizes; for groups of 3, 0 and 2 items it returns
     * 5.
     */
    public int getCount() {
        int count=0;
        for(int i=0;i<groups.size();i++)
        {
            count = count+ groups.get(i).getItems().size();
        }
        return count;
    }
    public Object getItem(int position) {
        this.position = null;
        this.position = ItemGroup.findPosition(groups,position);
        return  groups.get(this.position.groupIndex).getItems().get(this.position.itemIndex);
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(app.ui.LayoutIds.layoutItem, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            holder.subtitleView = convertView.findViewById(R.id.subtitle);
            holder.iconView = convertView.findViewById(R.id.icon);
            holder.headerLayout = convertView.findViewById(R.id.header_layout);
            holder.itemLayout = convertView.findViewById(R.id.item_layout);
            holder.groupLabel = convertView.findViewById(R.id.group_label);

            // Store the holder with the view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        //group header
        this.position = null;
        this.position = ItemGroup.findPosition(groups,position);
        ListItem item= (ListItem) groups.get(this.position.groupIndex).getItems().get(this.position.itemIndex);

        // Example: with groups of sizes 2 and 3, flat position 2 maps to group 1, item 0, so its
        // row shows the header; position 3 maps to item 1 and hides it.
        if (this.position.itemIndex==0)
        {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.VISIBLE);

            holder.titleView.setText(item.title);
            holder.subtitleView.setText(item.subtitle);
            holder.iconView.setImageResource(item.iconRes);
            holder.groupLabel.setText( groups.get(this.position.groupIndex).getName());
        }
        else
        {
            // A recycled view may come from a header row, so the header must be hidden explicitly
            // here.
            holder.headerLayout.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);

            holder.titleView.setText(item.title);
            holder.subtitleView.setText(item.subtitle);
            holder.iconView.setImageResource(item.iconRes);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        LinearLayout headerLayout;
        LinearLayout itemLayout;
        TextView groupLabel;
    }
}
