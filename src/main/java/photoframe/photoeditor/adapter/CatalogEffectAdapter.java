/*
 * Lists PhotoType effects in a RecyclerView. onCreateViewHolder inflates raw_effect_single, the
 * holder caches its image and name views, and onBindViewHolder fills them from the list entry and
 * sets the tap handler. The list is shared with the caller, so changes to it reach the screen when
 * the adapter is notified.
 */
package photoframe.photoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import photoframe.photoeditor.R;
import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.model.PhotoType;

/**
 * Adapter for an effect list. Each row shows a PhotoType's name and its image loaded through
 * Picasso, and a tap hands that PhotoType to the listener.
 */
public final class CatalogEffectAdapter extends RecyclerView.Adapter<CatalogEffectAdapter.EffectViewHolder> {
    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private final Context context;
    /**
     * The list is the one passed in, not a copy. Its size decides the item count.
     */
    private final ArrayList<PhotoType> effects;
    /**
     * Called from every row's image tap and not null-checked here, so it has to be set.
     */
    private final OnEffectClickListener listener;

    public interface OnEffectClickListener {
        void onEffectClicked(PhotoType photoType);
    }

    public CatalogEffectAdapter(Context context, ArrayList<PhotoType> arrayList, OnEffectClickListener onEffectClickListener) {
        this.context = context;
        this.effects = arrayList;
        this.listener = onEffectClickListener;
    }

    /**
     * Looks up both child views once per inflated row, so binding does not search the view tree
     * again.
     */
    public static final class EffectViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;

        /**
         * effect_image and effect_name are required in raw_effect_single. If either is absent,
         * construction throws NullPointerException.
         */
        public EffectViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(ViewIds.effect_image);
            if (findViewById == null) {
                throw new NullPointerException();
            }
            this.imageView = (ImageView) findViewById;
            View findViewById2 = view.findViewById(ViewIds.effect_name);
            if (findViewById2 == null) {
                throw new NullPointerException();
            }
            this.nameView = (TextView) findViewById2;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.raw_effect_single, viewGroup, false);
        return new EffectViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder effectViewHolder, int i) {
        // Declared final so the click handler reports the PhotoType bound here, without reading
        // the list again at tap time.
        final PhotoType photoType = this.effects.get(i);
        effectViewHolder.getNameView().setText(photoType.getName());
        // Picasso loads asynchronously and cancels any earlier request for the same ImageView, so
        // a recycled row does not end up with the previous row's image.
        RequestCreator request = Picasso.get().load(photoType.getImage());
        request.placeholder(R.drawable.noimg_frame);
        request.into(effectViewHolder.getImageView());
        // There is no selection state, so every tap, including a repeat on the same row, reaches
        // the listener.
        effectViewHolder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only the image is clickable; taps on the name view do not reach the listener.
                listener.onEffectClicked(photoType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.effects.size();
    }
}
