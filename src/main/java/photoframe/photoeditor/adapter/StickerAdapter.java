/*
 * Shows sticker thumbnails decoded from ThumbnailData byte arrays, each shown at half width and
 * height, with an accent background behind the selected one. The selected index lives in a static
 * field reached through the shared state object, so every StickerAdapter instance reads and writes
 * the same selection. Clicking a sticker that is not selected stores its adapter position and
 * redraws all rows. It then passes a newly decoded full-size bitmap to the listener.
 * updateStickers swaps in a new list and resets the selection to 0.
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

public final class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * Public handle to the static selectedPosition, so other code can read or change the selection
     * without an adapter instance.
     */
    public static final StickerState state = new StickerState();
    // Selected position, shared by all instances of this adapter
    private static int selectedPosition;
    private final Context context;
    private final OnStickerSelectListener listener;
    /**
     * Not final: updateStickers replaces this list, and getItem, binding and click handling all
     * read whichever list is current.
     */
    private ArrayList<ThumbnailData> stickers;

    public interface OnStickerSelectListener {
        void onStickerSelected(Bitmap bitmap);
    }

    public StickerAdapter(Context context, ArrayList<ThumbnailData> ids, OnStickerSelectListener listener) {
        this.context = context;
        this.stickers = ids;
        this.listener = listener;
    }

    public static final class StickerState {
        private StickerState() {
        }

        public final int getSelectedPosition() {
            return selectedPosition;
        }

        public final void setSelectedPosition(int i) {
            selectedPosition = i;
        }
    }

    public final class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private LinearLayout selectedView;

        public StickerViewHolder(View view) {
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
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.sticker_list_item, viewGroup, false);
        return new StickerViewHolder(inflate);
    }

    public final ThumbnailData getItem(int i) {
        return this.stickers.get(i);
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder stickerViewHolder, final int i) {
        LinearLayout selectedView = stickerViewHolder.getSelectedView();
        int selected = selectedPosition;
        int backgroundColor = R.color.transparent;
        // The highlight compares the shared position with the holder's getAdapterPosition(), not with the
        // bind index i.
        if (selected == stickerViewHolder.getAdapterPosition()) {
            backgroundColor = R.color.colorAccent;
        }
        selectedView.setBackgroundResource(backgroundColor);
        // The same item's data is read twice, once as the bytes to decode and once for their
        // length. A null array skips binding and ends the method with NullPointerException.
        byte[] data = this.stickers.get(i).getData();
        byte[] data2 = this.stickers.get(i).getData();
        if (data2 != null) {
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data2.length);
            BitmapScaler bitmapScaler = BitmapScaler.INSTANCE;
            // Integer division halves each side, so a 301 x 200 sticker is requested at 150 x 100.
            Bitmap scale = bitmapScaler.scale(decodeByteArray, decodeByteArray.getWidth() / 2, decodeByteArray.getHeight() / 2);
            stickerViewHolder.getImageView().setImageBitmap(scale);
            stickerViewHolder.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // This compares the bind index i with the stored position, so clicking the
                    // sticker that is already selected does nothing.
                    if (i != state.getSelectedPosition()) {
                        // The stored value is the holder's current adapter position, which the
                        // highlight check during binding compares against.
                        state.setSelectedPosition(stickerViewHolder.getAdapterPosition());
                        // Rebinding every row clears the old highlight and draws the new one,
                        // since each bind resets the background from the stored position.
                        StickerAdapter.this.notifyDataSetChanged();
                        OnStickerSelectListener selectListener = listener;
                        byte[] clickedData = stickers.get(i).getData();
                        byte[] clickedData2 = stickers.get(i).getData();
                        if (clickedData2 == null) {
                            throw new NullPointerException();
                        }
                        // The listener receives a new decode of the raw bytes at full size, not
                        // the half-size bitmap shown in the row.
                        Bitmap clickedBitmap = BitmapFactory.decodeByteArray(clickedData, 0, clickedData2.length);
                        selectListener.onStickerSelected(clickedBitmap);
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
        // Resetting to 0 marks the first sticker of the new list as selected on the next bind,
        // even before any click.
        selectedPosition = 0;
        this.stickers = arrayList;
        notifyDataSetChanged();
    }
}
