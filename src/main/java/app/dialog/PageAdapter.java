/*
 * Serves fragments to a pager in the order they were added, with the page count equal to the
 * number added so far.
 */
package app.dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class PageAdapter extends FragmentPagerAdapter {
    ArrayList fragments = new ArrayList();

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * pos must be within 0..getCount()-1, or ArrayList.get throws.
     */
    @Override
    public Fragment getItem(int pos) {
        return (Fragment) fragments.get(pos);
    }

    /**
     * Appends, so the new fragment becomes the last page.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
}
