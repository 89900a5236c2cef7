package photoframe.photoeditor.photocollege;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import photoframe.photoeditor.R;
import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.custom.SquareImageView;

public final class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.GridViewHolder> {
    private final Context context;
    private final ArrayList<String> assetNames;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Context and list must be non-null; the listener is not checked and may be null, in which
     * case taps do nothing.
     */
    public PhotoGridAdapter(Context context, ArrayList<String> assetNames, OnItemClickListener listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(assetNames, "mIds");
        this.context = context;
        this.assetNames = assetNames;
        this.listener = listener;
    }

    /**
     * Static accessor through which the anonymous click handler reads the listener.
     */
    public static final OnItemClickListener getListener(PhotoGridAdapter photoGridAdapter) {
        return photoGridAdapter.listener;
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Each bind loads the image for the holder's current adapter position into its thumbnail.
        Glide.with(this.context).load(Uri.parse("file:///android_asset/grid/" + this.assetNames.get(holder.getAdapterPosition()))).into(holder.getThumbnail());
        // A fresh click handler replaces the one from the view's previous bind, so a recycled
        // thumbnail reports the position it was last bound to.
        holder.getThumbnail().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OnItemClickListener clickListener = PhotoGridAdapter.getListener(PhotoGridAdapter.this);
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_grid_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(itemView, "LayoutInflater.from(pare…grid_item, parent, false)");
        return new GridViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.assetNames.size();
    }

    public final class GridViewHolder extends RecyclerView.ViewHolder {
        private SquareImageView thumbnail;

        /**
         * The item layout must contain the thumbnail view; without it, creating the holder throws
         * a NullPointerException.
         */
        public GridViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            View found = view.findViewById(ViewIds.thumbnail);
            if (found != null) {
                this.thumbnail = (SquareImageView) found;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }

        public final SquareImageView getThumbnail() {
            return this.thumbnail;
        }
    }
}
