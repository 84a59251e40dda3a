package app.dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.o_2;

import java.util.ArrayList;

public class PageAdapter extends o_2 {
    ArrayList fragments = new ArrayList();

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Page count equals the number of fragments added so far.
     */
    @Override
    public int c() {
        return fragments.size();
    }

    /**
     * pos must be within 0..c()-1, or ArrayList.get throws.
     */
    @Override
    public Fragment p(int pos) {
        return (Fragment) fragments.get(pos);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
}
