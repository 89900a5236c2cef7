/*
 * Binds PromoItem entries into RecyclerView rows inflated from more_app_item. Each row shows the
 * item's title and an icon that Picasso loads from the item's image, with a placeholder while the
 * load runs. Tapping a row hands that row's PromoItem to the listener given at construction. The
 * adapter keeps the caller's list itself rather than a copy, so row lookups and the count read
 * whatever that list holds at the time.
 */
package photoframe.photoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import photoframe.photoeditor.R;
import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.model.PromoItem;

public final class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {
    /**
     * Rows are looked up by index in this list, and getItemCount returns its size, so an empty
     * list shows no rows.
     */
    private final ArrayList<PromoItem> apps;
    private final Context context;
    private final OnMoreAppClickListener listener;

    public interface OnMoreAppClickListener {
        void onMoreAppClicked(PromoItem promoItem);
    }

    public MoreAppsAdapter(Context context, ArrayList<PromoItem> arrayList, OnMoreAppClickListener onMoreAppClickListener) {
        this.context = context;
        this.apps = arrayList;
        this.listener = onMoreAppClickListener;
    }

    public static final class MoreAppsViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final RelativeLayout layoutView;
        private final TextView nameView;

        /**
         * Each lookup throws NullPointerException when the inflated view lacks the id. A layout
         * missing any of the three views therefore fails when the holder is created, not later at
         * bind time.
         */
        public MoreAppsViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(ViewIds.appName);
            if (findViewById == null) {
                throw new NullPointerException();
            }
            this.nameView = (TextView) findViewById;
            View findViewById2 = view.findViewById(ViewIds.appImage);
            if (findViewById2 == null) {
                throw new NullPointerException();
            }
            this.iconView = (ImageView) findViewById2;
            View findViewById3 = view.findViewById(ViewIds.moreAppsItemLayout);
            if (findViewById3 == null) {
                throw new NullPointerException();
            }
            this.layoutView = (RelativeLayout) findViewById3;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final RelativeLayout getLayout() {
            return this.layoutView;
        }
    }

    @Override
    public MoreAppsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
        // row still gets layout params from the parent.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.more_app_item, viewGroup, false);
        return new MoreAppsViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(MoreAppsViewHolder moreAppsViewHolder, int i) {
        final PromoItem promoItem = this.apps.get(i);
        moreAppsViewHolder.getNameView().setText(promoItem.getTitle());
        // The placeholder must be set on the request before into(), because into() starts the
        // load. The noimg_frame drawable shows until the image arrives.
        RequestCreator request = Picasso.get().load(promoItem.getImage());
        request.placeholder(R.drawable.noimg_frame);
        request.into(moreAppsViewHolder.getIconView());
        // A fresh listener replaces the one from the view's previous item on each bind. A recycled
        // row therefore reports the PromoItem it currently displays, which the listener has
        // captured as promoItem.
        moreAppsViewHolder.getLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MoreAppsAdapter.this.getListener().onMoreAppClicked(promoItem);
            }
        });
    }

    public final OnMoreAppClickListener getListener() {
        return this.listener;
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }
}
