package app.paths;

import com.norritec.nmeatools.R;

/**
 * The view ids that the file manager adapters and dialogs look up.
 */
public abstract class IdRes {
    public static final int tx_filename = R.id.tx_filename;
    public static final int tx_filesize = R.id.tx_filesize;
    public static final int aui_iv_logo = R.id.aui_iv_logo;
    public static final int textview = R.id.textview;
    public static final int ivIcon = R.id.ivIcon;
    public static final int tvName = R.id.tvName;
    public static final int tvDetail = R.id.tvDetail;
    public static final int cbSelect = R.id.cbSelect;
}
