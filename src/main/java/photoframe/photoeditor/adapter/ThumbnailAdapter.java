/*
 * Shows filter thumbnails decoded from ThumbnailData bytes at half size and highlights one row.
 * Two sources decide the highlight. While PhotoState's filter name is non-empty, the row whose
 * name equals it is highlighted and its position is written into the static selectedPosition. When
 * the name is empty, the stored position alone decides. Clicking a different row clears the filter
 * name, stores that row's position, rebinds every row and hands a full-size bitmap to the
 * listener. updateThumbnails replaces the list and resets the selection to 0.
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
import java.util.Objects;

import photoframe.photoeditor.R;
import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.model.ThumbnailData;
import photoframe.photoeditor.file.BitmapScaler;

public final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
    // Selected position, shared by all instances of this adapter
    private static int selectedPosition;
    private final Context context;
    private final OnThumbnailSelectListener listener;
    /**
     * Swapped by updateThumbnails. Binding and click handlers index into whichever list is
     * current.
     */
    private ArrayList<ThumbnailData> thumbnails;

    static {
        new ThumbnailCompanion();
    }

    public interface OnThumbnailSelectListener {
        void onThumbnailSelected(Bitmap bitmap);
    }

    public ThumbnailAdapter(Context context, ArrayList<ThumbnailData> arrayList, OnThumbnailSelectListener onThumbnailSelectListener) {
        this.context = context;
        this.thumbnails = arrayList;
        this.listener = onThumbnailSelectListener;
    }

    public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private LinearLayout selectedView;

        public ThumbnailViewHolder(View view) {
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

        public final LinearLayout getSelectedView() {
            return this.selectedView;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.thumbnail_list_item, viewGroup, false);
        return new ThumbnailViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final ThumbnailViewHolder thumbnailViewHolder, final int i) {
        int selectedColor = R.color.colorAccent;
        // A recycled row may still show another item's highlight, so every row starts clear.
        thumbnailViewHolder.getSelectedView().setBackgroundResource(R.color.transparent);
        // Highlight the thumbnail whose name matches the current filter
        if (!Objects.equals(PhotoState.getFilterName(), "") && Objects.equals(PhotoState.getFilterName(), this.thumbnails.get(i).getName())) {
            // Binding a matching row moves the stored selection to it. With filter name X on the
            // row at position 3, selectedPosition becomes 3 whatever it held before.
            selectedPosition = thumbnailViewHolder.getAdapterPosition();
            LinearLayout selectedView = thumbnailViewHolder.getSelectedView();
            int selected = selectedPosition;
            int position = thumbnailViewHolder.getAdapterPosition();
            // selectedPosition was just set from the same getAdapterPosition() value, so this branch always applies
            // colorAccent.
            selectedView.setBackgroundResource(selected == position ? selectedColor : R.color.transparent);
        }
        // With no active filter name only the stored position counts. After a click on the row at
        // position 2, only that row turns colorAccent and the rest keep the transparent reset.
        if (Objects.equals(PhotoState.getFilterName(), "")) {
            LinearLayout selectedView2 = thumbnailViewHolder.getSelectedView();
            if (selectedPosition != thumbnailViewHolder.getAdapterPosition()) {
                selectedColor = R.color.transparent;
            }
            selectedView2.setBackgroundResource(selectedColor);
        }
        // The bytes are decoded three times and every read of null data throws
        // NullPointerException. The first bitmap is scaled to half the width of the second decode
        // and half the height of the third. Since all three come from the same bytes, a 200 x 100
        // image is requested at 100 x 50.
        BitmapScaler bitmapScaler = BitmapScaler.INSTANCE;
        byte[] data = this.thumbnails.get(i).getData();
        byte[] data2 = this.thumbnails.get(i).getData();
        if (data2 != null) {
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data2.length);
            byte[] data3 = this.thumbnails.get(i).getData();
            byte[] data4 = this.thumbnails.get(i).getData();
            if (data4 != null) {
                Bitmap decodeByteArray2 = BitmapFactory.decodeByteArray(data3, 0, data4.length);
                int width = decodeByteArray2.getWidth() / 2;
                byte[] data5 = this.thumbnails.get(i).getData();
                byte[] data6 = this.thumbnails.get(i).getData();
                if (data6 != null) {
                    Bitmap decodeByteArray3 = BitmapFactory.decodeByteArray(data5, 0, data6.length);
                    Bitmap scale = bitmapScaler.scale(decodeByteArray, width, decodeByteArray3.getHeight() / 2);
                    thumbnailViewHolder.getImageView().setImageBitmap(scale);
                    thumbnailViewHolder.getImageView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Compares the holder's adapter position with the stored one, so
                            // tapping the highlighted row does nothing.
                            if (thumbnailViewHolder.getAdapterPosition() != selectedPosition) {
                                // Clearing the filter name before the rebind stops the name match
                                // from moving the selection back to the previously filtered row.
                                // Without it, the click's position would be overwritten during
                                // binding.
                                PhotoState.setFilterName("");
                                selectedPosition = thumbnailViewHolder.getAdapterPosition();
                                // Every row is rebound so backgrounds repaint from the new
                                // position.
                                ThumbnailAdapter.this.notifyDataSetChanged();
                                OnThumbnailSelectListener selectListener = listener;
                                byte[] clickedData = thumbnails.get(i).getData();
                                byte[] clickedData2 = thumbnails.get(i).getData();
                                if (clickedData2 == null) {
                                    throw new NullPointerException();
                                }
                                // The listener gets a fresh full-size decode, not the scaled
                                // bitmap shown in the row.
                                Bitmap clickedBitmap = BitmapFactory.decodeByteArray(clickedData, 0, clickedData2.length);
                                selectListener.onThumbnailSelected(clickedBitmap);
                            }
                        }
                    });
                    return;
                }
                throw new NullPointerException();
            }
            throw new NullPointerException();
        }
        throw new NullPointerException();
    }

    @Override
    public int getItemCount() {
        return this.thumbnails.size();
    }

    public final void updateThumbnails(ArrayList<ThumbnailData> arrayList) {
        // With no filter name set, resetting to 0 highlights the first thumbnail of the new list
        // on the next bind.
        selectedPosition = 0;
        this.thumbnails = arrayList;
        notifyDataSetChanged();
    }

    /**
     * Holds no state, with only a private constructor and no members.
     */
    public static final class ThumbnailCompanion {
        private ThumbnailCompanion() {
        }
    }
}
