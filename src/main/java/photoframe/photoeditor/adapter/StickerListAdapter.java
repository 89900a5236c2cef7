/*
 * Lists sticker thumbnails from ThumbnailData byte arrays, drawn at half size, and highlights the
 * chosen one. Its selection is a static field shared by every StickerListAdapter instance, reached
 * through the public state object. This field is separate from the one StickerAdapter uses. A
 * click on an unselected sticker records the holder's adapter position and rebinds all rows. It
 * then delivers a full-size bitmap decoded from the same bytes to the OnStickerClickListener.
 * updateStickers replaces the list and sets the selection back to the first item.
 */
package photoframe.photoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photoframe.photoeditor.R;
import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.model.ThumbnailData;
import photoframe.photoeditor.file.BitmapScaler;

public final class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerListViewHolder> {
    /**
     * Gives outside code static access to this adapter's selectedPosition. Setting it only takes
     * effect on rows bound afterwards.
     */
    public static final StickerListState state = new StickerListState();
    // Selected position, shared by all instances of this adapter
    private static int selectedPosition;
    private final Context context;
    private final OnStickerClickListener listener;
    /**
     * Replaced wholesale by updateStickers. Every index lookup, including those inside click
     * handlers, reads the current list.
     */
    private ArrayList<ThumbnailData> stickers;

    public interface OnStickerClickListener {
        void onStickerClicked(Bitmap bitmap);
    }

    public StickerListAdapter(Context context, ArrayList<ThumbnailData> ids, OnStickerClickListener listener) {
        this.context = context;
        this.stickers = ids;
        this.listener = listener;
    }

    public static final class StickerListState {
        private StickerListState() {
        }

        public final int getSelectedPosition() {
            return selectedPosition;
        }

        public final void setSelectedPosition(int i) {
            selectedPosition = i;
        }
    }

    public final class StickerListViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private LinearLayout selectedView;

        public StickerListViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(ViewIds.image_item);
            if (findViewById == null) {
                throw new NullPointerException();
            }
            this.imageView = (ImageView) findViewById;
            View findViewById2 = view.findViewById(ViewIds.selected_view);
            if (findViewById2 == null) {
                throw new NullPointerException();
            }
            this.selectedView = (LinearLayout) findViewById2;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final LinearLayout getSelectedView() {
            return this.selectedView;
        }
    }

    @Override
    public StickerListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.sticker_list_item, viewGroup, false);
        return new StickerListViewHolder(inflate);
    }

    public final ThumbnailData getItem(int i) {
        return this.stickers.get(i);
    }

    @Override
    public void onBindViewHolder(final StickerListViewHolder stickerListViewHolder, final int i) {
        LinearLayout selectedView = stickerListViewHolder.getSelectedView();
        int selected = selectedPosition;
        int backgroundColor = R.color.transparent;
        // Only the holder whose getAdapterPosition() equals the stored position gets colorAccent. Every other
        // holder is reset to transparent, which clears a stale highlight left on a recycled view.
        if (selected == stickerListViewHolder.getAdapterPosition()) {
            backgroundColor = R.color.colorAccent;
        }
        selectedView.setBackgroundResource(backgroundColor);
        // The data is fetched twice, as decode source and as length. If it is null the method
        // binds nothing and throws NullPointerException at its end.
        byte[] data = this.stickers.get(i).getData();
        byte[] data2 = this.stickers.get(i).getData();
        if (data2 != null) {
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data2.length);
            BitmapScaler bitmapScaler = BitmapScaler.INSTANCE;
            // The requested size is half of each decoded side by integer division, for example 120
            // x 81 becomes 60 x 40.
            Bitmap scale = bitmapScaler.scale(decodeByteArray, decodeByteArray.getWidth() / 2, decodeByteArray.getHeight() / 2);
            stickerListViewHolder.getImageView().setImageBitmap(scale);
            stickerListViewHolder.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The guard uses the bind index i, so tapping the currently selected sticker
                    // neither redraws nor calls the listener.
                    if (i != state.getSelectedPosition()) {
                        // Stores the holder's live adapter position, which binding compares
                        // against to pick the highlighted row.
                        state.setSelectedPosition(stickerListViewHolder.getAdapterPosition());
                        // A full rebind is needed because both the old and the new row must
                        // repaint their backgrounds from the updated position.
                        StickerListAdapter.this.notifyDataSetChanged();
                        OnStickerClickListener clickListener = listener;
                        byte[] clickedData = stickers.get(i).getData();
                        byte[] clickedData2 = stickers.get(i).getData();
                        if (clickedData2 == null) {
                            throw new NullPointerException();
                        }
                        // Decodes the original bytes again, so the listener gets the full-size
                        // image rather than the scaled thumbnail.
                        Bitmap clickedBitmap = BitmapFactory.decodeByteArray(clickedData, 0, clickedData2.length);
                        clickListener.onStickerClicked(clickedBitmap);
                    }
                }
            });
            return;
        }
        throw new NullPointerException();
    }

    @Override
    public int getItemCount() {
        return this.stickers.size();
    }

    public final void updateStickers(ArrayList<ThumbnailData> arrayList) {
        // Setting 0 before the rebind means the first sticker of the new list appears selected
        // straight away.
        selectedPosition = 0;
        this.stickers = arrayList;
        notifyDataSetChanged();
    }
}
