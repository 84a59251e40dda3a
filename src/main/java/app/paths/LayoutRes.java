package app.paths;

import com.norritec.nmeatools.R;

/**
 * The app's layouts that the file manager adapters and dialogs inflate.
 */
public abstract class LayoutRes {
    public static final int list_item = R.layout.list_item;
    public static final int template_textview = R.layout.template_textview;
    public static final int fileRow = R.layout.file_row;
}
