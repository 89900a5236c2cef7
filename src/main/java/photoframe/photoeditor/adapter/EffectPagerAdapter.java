/*
 * Supplies the fragments for a pager whose page count is fixed when the adapter is built. Position
 * 0 gets a MainFragment, 1 a HomeFragment, 2 a PackageListFragment, and any other position an
 * AlbumFragment. Each call builds a new fragment.
 */
package photoframe.photoeditor.adapter;

import photoframe.photoeditor.fragment.AlbumFragment;
import photoframe.photoeditor.fragment.HomeFragment;
import photoframe.photoeditor.fragment.MainFragment;
import photoframe.photoeditor.fragment.PackageListFragment;

public final class EffectPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final int pageCount;

    public EffectPagerAdapter(androidx.fragment.app.FragmentManager fm, int count) {
        super(fm);
        this.pageCount = count;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public int getItemPosition(Object obj) {
        // Returning POSITION_NONE makes the pager treat every page as stale, so a data-set change
        // rebuilds all pages.
        return POSITION_NONE;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int i) {
        androidx.fragment.app.Fragment fragment;
        if (i == 0) {
            fragment = new MainFragment();
        } else if (i == 1) {
            fragment = new HomeFragment();
        } else if (i != 2) {
            fragment = new AlbumFragment();
        } else {
            fragment = new PackageListFragment();
        }
        return fragment;
    }
}
