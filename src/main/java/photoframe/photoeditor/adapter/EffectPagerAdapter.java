package photoframe.photoeditor.adapter;

import photoframe.photoeditor.fragment.AlbumFragment;
import photoframe.photoeditor.fragment.HomeFragment;
import photoframe.photoeditor.fragment.MainFragment;
import photoframe.photoeditor.fragment.PackageListFragment;

public final class EffectPagerAdapter extends b.k.a.n {
    private final int pageCount;

    public EffectPagerAdapter(b.k.a.i fm, int count) {
        super(fm);
        this.pageCount = count;
    }

    @Override
    public int a() {
        return this.pageCount;
    }

    @Override
    public int a(Object obj) {
        return -2;
    }

    /**
     * Page 0 is MainFragment, 1 is HomeFragment and 2 is PackageListFragment. Any other index,
     * such as 3, gets AlbumFragment. Every call builds a new fragment.
     */
    @Override
    public b.k.a.d_2 c(int i) {
        Object obj;
        if (i == 0) {
            obj = new MainFragment();
        } else if (i == 1) {
            obj = new HomeFragment();
        } else if (i != 2) {
            obj = new AlbumFragment();
        } else {
            obj = new PackageListFragment();
        }
        return (b.k.a.d_2) obj;
    }
}
