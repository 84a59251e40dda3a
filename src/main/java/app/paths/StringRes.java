package app.paths;

import com.norritec.nmeatools.R;

/**
 * The app's string resources that the path helpers show.
 */
public abstract class StringRes {
    public static final int ok = R.string.OK;
    public static final int files = R.string.files;
}
