/*
 * Feeds a list of file items into an Android list view. getView reuses each row through a
 * ViewHolder kept in the row's tag and fills in the name and a detail line. It picks the icon from
 * the directory flag or the file extension, and hands jpg and png files to thumbnailLoader. Each
 * checkbox carries its row position as a tag, so the shared click listener can find the item,
 * store the checked state and refresh the list.
 */
package app.saf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.paths.DrawableRes;
import app.paths.IdRes;
import app.paths.LayoutRes;
import com.norritec.fm_saf.FileListItem;
import app.image.ThumbnailLoader;

public class FileListAdapter extends BaseAdapter {

    Context context;
    /**
     * Raw list whose elements are cast to FileListItem in getView and onCheckToggled, so any other
     * element type fails with ClassCastException.
     */
    ArrayList items ;
    private LayoutInflater inflater;
    public ThumbnailLoader thumbnailLoader;

    public FileListAdapter(Context context, ArrayList items)
    {
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.items = items;
        this.thumbnailLoader = new ThumbnailLoader(context, true);
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setItems(ArrayList items)
    {
        this.items = items;
    }

    static class ViewHolder {
        TextView nameText;
        TextView detailText;
        ImageView icon;
        CheckBox checkBox;
    }

    /**
     * The view must be a CheckBox whose tag getView set to an Integer position; the item's checked
     * flag is copied from the box before the adapter is refreshed.
     */
    public void onCheckToggled(View view) {
        CheckBox cb = (CheckBox) view;
        FileListItem fli;
        int position;

        position = (Integer) view.getTag();

        fli = (FileListItem) this.items.get(position);
        fli.setChecked(cb.isChecked());
        items.set(position, fli);
        notifyDataSetChanged();
    }

    /**
     * One listener is shared by every row, and the position is read from the clicked view's tag
     * rather than captured, so recycled rows still resolve to their current item.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCheckToggled(v);
        }
    };

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        int len = this.items.size();
        FileListItem item=null;
        // Out-of-range positions give null instead of throwing: with 3 items, position 3 or -1
        // returns null.
        if( position <0 || position> (len-1) ) {
            return item;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        FileListItem item;


        // No recycled row is available, so a new one is inflated and its child views are looked up
        // once and cached in a holder.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.fileRow, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(IdRes.ivIcon);
            holder.nameText = convertView.findViewById(IdRes.tvName);
            holder.detailText = convertView.findViewById(IdRes.tvDetail);

            holder.checkBox = convertView.findViewById(IdRes.cbSelect);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        item = (FileListItem) items.get(position);
        holder.nameText.setText(item.name);
        // The tag is reset on every bind because a recycled row may still hold the position of the
        // item it showed before.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(item.isChecked());
        holder.checkBox.setOnClickListener(clickListener);
        // The checkbox is bound but always hidden, so the click path cannot be reached from this
        // row as laid out.
        holder.checkBox.setVisibility(View.GONE);


        // Folders show "<count> items , <date>" and a fixed folder icon; files show size and date
        // instead.
        if (item.isDirectory) {
            holder.nameText.setText(item.name);
            String strCount = item.itemCount + " items";
            holder.detailText.setText(strCount + " , " + item.getDateString());
            holder.icon.setImageResource(DrawableRes.folder);
        } else {
            holder.nameText.setText(item.name);
            holder.detailText.setText(item.getSizeString() + " , " + item.getDateString());

            // With no dot, pos is -1 and substring(0) gives the whole name, so "README" is matched
            // as its own extension and falls through to the generic file icon; "photo.JPG" yields
            // "JPG".
            int pos = item.name.lastIndexOf(".");
            String extension = item.name.substring(pos + 1);

            // Matching ignores case, so "JPG" and "Png" also take this branch and load a thumbnail
            // from the item's uri string; "jpeg" is not matched here and gets the generic image
            // icon further down.
            if (extension.compareToIgnoreCase("jpg") == 0 || extension.compareToIgnoreCase("png") == 0) {
                thumbnailLoader.load(item.uri.toString(), holder.icon);
            } else if (extension.compareToIgnoreCase("CSV") == 0) {
                holder.icon.setImageResource(DrawableRes.csv);
            } else if (extension.compareToIgnoreCase("gpx") == 0) {
                holder.icon.setImageResource(DrawableRes.gpx);
            } else if (extension.compareToIgnoreCase("kml") == 0) {
                holder.icon.setImageResource(DrawableRes.kml);
            } else if (extension.compareToIgnoreCase("nmea") == 0) {
                holder.icon.setImageResource(DrawableRes.nmea);
            }else if (extension.compareToIgnoreCase("mp3") == 0) {
                holder.icon.setImageResource(DrawableRes.mp3);
            } else if (extension.compareToIgnoreCase("mp4") == 0) {
                holder.icon.setImageResource(DrawableRes.mp4);
            } else if (extension.compareToIgnoreCase("pdf") == 0) {
                holder.icon.setImageResource(DrawableRes.pdf);
            } else if (extension.compareToIgnoreCase("db") == 0) {
                holder.icon.setImageResource(DrawableRes.db);
            } else if(extension.compareToIgnoreCase("zip") == 0){
                holder.icon.setImageResource(DrawableRes.zip);
            } else if(extension.compareToIgnoreCase("json") == 0){
                holder.icon.setImageResource(DrawableRes.json);
            } else if(extension.compareToIgnoreCase("tsv") == 0){
                holder.icon.setImageResource(DrawableRes.tsv);
            } else if (extension.compareToIgnoreCase("jpg") == 0) {
                holder.icon.setImageResource(DrawableRes.image);
            } else if (extension.compareToIgnoreCase("jpeg") == 0) {
                holder.icon.setImageResource(DrawableRes.image);
            } else if (extension.compareToIgnoreCase("png") == 0) {
                holder.icon.setImageResource(DrawableRes.image);
            } else if (extension.compareToIgnoreCase("txt") == 0) {
                holder.icon.setImageResource(DrawableRes.txt);
            } else {
                // Any extension not listed above gets the generic file icon.
                holder.icon.setImageResource(DrawableRes.file);
            }
        }
        return convertView;
    }



}
