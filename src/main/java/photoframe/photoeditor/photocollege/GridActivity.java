/*
 * Offers a four-column grid of collage thumbnails listed from the app's "grid" asset folder. When
 * one is tapped, the activity finishes with RESULT_OK and an extra holding the matching collage
 * layout resource id. onCreate wires the toolbar, lists the assets and hands them to
 * PhotoGridAdapter with this activity as click listener. The adapter calls onItemClick with the
 * tapped position, which Companion.getLayoutId turns into a layout after adding one. Views are
 * looked up through findCachedViewById, and any failure during setup, checked or not, is rethrown
 * unchanged through sneakyThrow.
 */
package photoframe.photoeditor.photocollege;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import photoframe.photoeditor.R;
import photoframe.photoeditor.ViewIds;

public final class GridActivity extends AppCompatActivity implements PhotoGridAdapter.OnItemClickListener {
    /**
     * Single shared instance through which onItemClick reaches getLayoutId.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Lazily created map from view id to View; stays null until the first findCachedViewById call.
     */
    private HashMap viewCache;

    /**
     * Holds the grid-number to layout table and keeps no state, so one instance can serve every
     * caller.
     */
    public static final class Companion {
        private Companion() {
        }

        // Maps a 1-based grid number to its collage layout; unknown numbers fall back to the first one.
        public final int getLayoutId(int number) {
            switch (number) {
                case 1:
                    return R.layout.one;
                case 2:
                    return R.layout.two;
                case 3:
                    return R.layout.three;
                case 4:
                    return R.layout.four;
                case 5:
                    return R.layout.five;
                case 6:
                    return R.layout.six;
                case 7:
                    return R.layout.seven;
                case 8:
                    return R.layout.eight;
                case 9:
                    return R.layout.nine;
                case 10:
                    return R.layout.ten;
                case 11:
                    return R.layout.eleven;
                case 12:
                    return R.layout.twelve;
                case 13:
                    return R.layout.thrteen;
                case 14:
                    return R.layout.fourteen;
                case 15:
                    return R.layout.fifteen;
                case 16:
                    return R.layout.sixteen;
                case 17:
                    return R.layout.seventeen;
                case 18:
                    return R.layout.eighteen;
                case 19:
                    return R.layout.nineteen;
                case 20:
                    return R.layout.twenty;
                case 21:
                    return R.layout.twenty_one;
                case 22:
                    return R.layout.twenty_two;
                case 23:
                    return R.layout.twenty_three;
                case 24:
                    return R.layout.twenty_four;
                case 25:
                    return R.layout.twenty_five;
                case 26:
                    return R.layout.twenty_six;
                case 27:
                    return R.layout.twenty_seven;
                case 28:
                    return R.layout.twenty_eight;
                case 29:
                    return R.layout.twenty_nine;
                case 30:
                    return R.layout.thirty;
                case 31:
                    return R.layout.thirty_one;
                case 32:
                    return R.layout.thirty_two;
                case 33:
                    return R.layout.thirty_three;
                case 34:
                    return R.layout.thirty_four;
                case 35:
                    return R.layout.thirty_five;
                case 36:
                    return R.layout.thirty_six;
                case 37:
                    return R.layout.thirty_seven;
                case 38:
                    return R.layout.thirty_eight;
                case 39:
                    return R.layout.thirty_nine;
                case 40:
                    return R.layout.fourty;
                case 41:
                    return R.layout.fourty_one;
                case 42:
                    return R.layout.fourty_two;
                case 43:
                    return R.layout.fourty_three;
                case 44:
                    return R.layout.fourty_four;
                case 45:
                    return R.layout.fourty_five;
                case 46:
                    return R.layout.fourty_six;
                case 47:
                    return R.layout.fourty_seven;
                case 48:
                    return R.layout.fourty_eight;
                case 49:
                    return R.layout.fourty_nine;
                case 50:
                    return R.layout.fifty;
                case 51:
                    return R.layout.fifty_one;
                case 52:
                    return R.layout.fifty_two;
                case 53:
                    return R.layout.fifty_three;
                case 54:
                    return R.layout.fifty_four;
                case 55:
                    return R.layout.fifty_five;
                case 56:
                    return R.layout.fifty_six;
                case 57:
                    return R.layout.fifty_seven;
                case 58:
                    return R.layout.fifty_eight;
                case 59:
                    return R.layout.fifty_nine;
                case 60:
                    return R.layout.sixty;
                case 61:
                    return R.layout.sixty_one;
                case 62:
                    return R.layout.sixty_two;
                case 63:
                    return R.layout.sixty_three;
                case 64:
                    return R.layout.sixty_four;
                case 65:
                    return R.layout.sixty_five;
                case 66:
                    return R.layout.sixty_six;
                case 67:
                    return R.layout.sixty_seven;
                case 68:
                    return R.layout.sixty_eight;
                case 69:
                    return R.layout.sixty_nine;
                case 70:
                    return R.layout.seventy;
                // Zero, negative numbers and anything above 70 arrive here; for example, the 71st
                // thumbnail (position 70) asks for number 71 and gets layout one.
                default:
                    return R.layout.one;
            }
        }

        /**
         * This marker-taking constructor only delegates to the private one; the static field above
         * is created through it.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Every step sits inside one try so that sneakyThrow can rethrow whatever escapes,
        // including the checked IOException from listing assets, without a throws clause on
        // onCreate.
        try {
            super.onCreate(bundle);
            setContentView(R.layout.activity_grid);
            // Installs the toolbar as the action bar; if getSupportActionBar still returns null,
            // setup stops at the throwNpe branches below.
            setSupportActionBar((Toolbar) findCachedViewById(ViewIds.toolbar));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The up arrow enabled here is handled in onOptionsItemSelected, which finishes
                // the activity.
                actionBar.setDisplayHomeAsUpEnabled(true);
                ActionBar supportActionBar = getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setHomeButtonEnabled(true);
                    ArrayList assetNames = new ArrayList();
                    // Lists the file names directly under the "grid" asset folder; their order
                    // decides which position, and so which layout number, each thumbnail gets.
                    String[] gridFiles = getAssets().list("grid");
                    if (gridFiles != null) {
                        Collections.addAll(assetNames, gridFiles);
                        RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.rv_gride);
                        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rv_gride");
                        // Four columns, vertical scrolling, not reversed.
                        recyclerView.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
                        // This second lookup returns the same RecyclerView from the cache rather
                        // than searching the layout again.
                        RecyclerView gridRecyclerView = (RecyclerView) findCachedViewById(ViewIds.rv_gride);
                        Intrinsics.checkExpressionValueIsNotNull(gridRecyclerView, "rv_gride");
                        // The activity serves as both Context and click listener, so taps arrive
                        // at onItemClick.
                        gridRecyclerView.setAdapter(new PhotoGridAdapter(this, assetNames, this));
                        return;
                    }
                    // A null asset list ends setup with a NullPointerException instead of showing
                    // an empty grid.
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        // Items other than the home (up) button go to the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Finishing without setResult leaves the caller the default RESULT_CANCELED, so no layout
        // is chosen.
        finish();
        return true;
    }

    /**
     * Returns the view for id, searching the layout only on a cache miss. A null result is stored
     * too, but get then returns null again, so the next call searches once more and a view added
     * later is still found.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onItemClick(int position) {
        // Logs the raw zero-based position at error level for each tap.
        Log.e("Grid Pos", String.valueOf(position));
        // Positions are zero-based and grid numbers one-based: tapping the third thumbnail
        // (position 2) asks for number 3 and yields R.layout.three.
        int layoutId = Companion.getLayoutId(position + 1);
        // Despite the key name, the extra carries a layout resource id, not the
        // grid number.
        setResult(RESULT_OK, new Intent().putExtra("grid_item_no", layoutId));
        // Closing right after setResult hands the layout id back to the activity that started this
        // one for a result.
        finish();
    }

    // Rethrows checked exceptions (such as the IOException of AssetManager.list) unwrapped.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and the original throwable
        // leaves unchanged; the call never returns, and the RuntimeException return type only lets
        // callers write throw before it.
        throw (T) thrown;
    }
}
