package app.paths;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.norritec.nmeatools.R;

/**
 * The sort options menu of both file screens; the choice is kept in SortingPrefs.
 */
public abstract class SortMenu {

    public static void inflate(Activity activity, Menu menu) {
        activity.getMenuInflater().inflate(R.menu.menu_file_manager, menu);
        int sortBy = SortingPrefs.getSortingPref(activity);
        int checkedId = (sortBy == 1) ? R.id.menu_fm_sort_date : (sortBy == 2) ? R.id.menu_fm_sort_size : R.id.menu_fm_sort_name;
        menu.findItem(checkedId).setChecked(true);
        menu.findItem(R.id.menu_fm_sort_ascending).setChecked(SortingPrefs.isSortingAscending(activity));
    }

    /**
     * Stores the choice of a sort item and refreshes the menu; false for any other item.
     */
    public static boolean select(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_fm_sort_name) {
            SortingPrefs.setSortingPref(activity, 0);
        } else if (id == R.id.menu_fm_sort_date) {
            SortingPrefs.setSortingPref(activity, 1);
        } else if (id == R.id.menu_fm_sort_size) {
            SortingPrefs.setSortingPref(activity, 2);
        } else if (id == R.id.menu_fm_sort_ascending) {
            SortingPrefs.setSortingAscending(activity, !item.isChecked());
        } else {
            return false;
        }
        activity.invalidateOptionsMenu();
        return true;
    }
}
