/*
 * Backs a list view of FileEntry rows, each showing a name, a size or file-count line with a date,
 * and an icon. getView reuses row views through a ViewHolder kept in the view's tag and gives
 * folders a folder icon. It loads a thumbnail from basePath plus the name for jpg and png files
 * through ThumbnailLoader, and otherwise maps the extension to a fixed drawable. The items list is
 * stored as passed, so the adapter reads the caller's later changes to it.
 */
package app.paths;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ThumbnailLoader;

import com.norritec.fm.FileEntry;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    ArrayList<FileEntry> items;
    Context context;
    /**
     * The folder path is placed before file names when thumbnails are loaded. Set it with
     * setBasePath before rows are drawn; left empty, "a.jpg" becomes the path "/a.jpg".
     */
    String basePath = "";

    // image loader
    public ThumbnailLoader imageLoader;

    private LayoutInflater inflater;

    public FileListAdapter(Context ctx, ArrayList<FileEntry> items) {
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        this.items = items;
        imageLoader = new ThumbnailLoader(ctx);
    }

    /**
     * Returns null instead of throwing for an index outside 0 to size-1.
     */
    public FileEntry getFileItem(int position) {
        int count = items.size();
        if (position >= 0 && position < count) {
            return items.get(position);
        } else return null;
    }

    public void setBasePath(String path) {
        basePath = path;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        int count = items.size();
        if (position >= 0 && position < count) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // three child views are looked up once and kept in the holder.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.list_item, null);
            // create the holder for the row
            holder = new ViewHolder();
            holder.nameText = convertView.findViewById(IdRes.tx_filename);
            holder.sizeText = convertView.findViewById(IdRes.tx_filesize);
            holder.iconView = convertView.findViewById(IdRes.aui_iv_logo);

            // save view into class Tag
            convertView.setTag(holder);
        } else {
            // use existing view as in convertView , and just need to get the holder from Tag
            holder = (ViewHolder) convertView.getTag();
        }


        FileEntry list_item = this.getFileItem(position);
        String name = list_item.name;
        // The extension is the text after the last dot. With no dot, lastIndexOf gives -1 and the
        // whole name is used, so "README" gets the generic file icon. The comparisons below ignore
        // case, so "PHOTO.JPG" matches jpg.
        int index = name.lastIndexOf(".");
        String ext = name.substring(index + 1);
        // case 1. if it is a folder record, show the folder icon.
        if (list_item.isFolder) {
            holder.nameText.setText(list_item.name);
            long num = list_item.fileCount;
            holder.sizeText.setText("" + num + " " + context.getString(StringRes.files) + " , " + list_item.getDateText());
            holder.iconView.setImageResource(DrawableRes.ic_folder);
            return convertView;
        }


        holder.nameText.setText(list_item.name);
        holder.sizeText.setText(list_item.getSizeText() + " , " + list_item.getDateText());


        // Only jpg and png go to the thumbnail loader; jpeg files fall through to the fixed image
        // icon.
        if (ext.compareToIgnoreCase("jpg") == 0 || ext.compareToIgnoreCase("png") == 0) {
            final String fullpath = this.basePath + "/" + list_item.name;
            imageLoader.load(fullpath, holder.iconView);
        } else {
            if (ext.compareToIgnoreCase("CSV") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_csv);
            } else if (ext.compareToIgnoreCase("gpx") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_gpx);
            } else if (ext.compareToIgnoreCase("kml") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_kml);
            } else if (ext.compareToIgnoreCase("nmea") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_nmea);
            } else if (ext.compareToIgnoreCase("mp3") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_mp3);
            } else if (ext.compareToIgnoreCase("mp4") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_mp4);
            } else if (ext.compareToIgnoreCase("pdf") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_pdf);
            } else if (ext.compareToIgnoreCase("db") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_db);
            } else if (ext.compareToIgnoreCase("zip") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_zip);
            } else if (ext.compareToIgnoreCase("json") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_json);
            } else if (ext.compareToIgnoreCase("tsv") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_tsv);
            } else if (ext.compareToIgnoreCase("jpg") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_image);
            } else if (ext.compareToIgnoreCase("jpeg") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_image);
            } else if (ext.compareToIgnoreCase("png") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_image);
            } else if (ext.compareToIgnoreCase("txt") == 0) {
                holder.iconView.setImageResource(DrawableRes.ic_txt);
            } else {
                holder.iconView.setImageResource(DrawableRes.ic_file);
            }
        }


        return convertView;
    }

    /**
     * Keeps the row's child views so a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        TextView nameText;
        TextView sizeText;
        ImageView iconView;
    }


}
