/*
 * Shows sticker thumbnails decoded from byte arrays. onCreateViewHolder inflates
 * sticker_list_item, and onBindViewHolder decodes the row's ThumbnailData bytes and shows them at
 * half size. A tap clears the shared filter name, rebinds all rows and passes a full-size decode
 * of the same bytes to the listener. setStickers swaps in a new list, and nothing is cached, so
 * every bind and every tap decodes again.
 */
package photoframe.photoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import photoframe.photoeditor.R;
import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.file.BitmapScaler;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.model.ThumbnailData;

/**
 * Sticker strip built from ThumbnailData byte arrays. Each row decodes its bytes for display, and
 * a tap hands a freshly decoded bitmap to the listener.
 */
public final class StickerThumbAdapter extends RecyclerView.Adapter<StickerThumbAdapter.StickerViewHolder> {
	private final Context context;
	/**
	 * Not final, since setStickers replaces the reference; binding and the tap handler read
	 * whichever list is current.
	 */
	private ArrayList<ThumbnailData> stickers;
	private final StickerListener listener;

	static {
		new Companion(null);
	}

	@Override
	public void onBindViewHolder(StickerViewHolder holder, int position) {
		// Rejects a null holder with an exception naming "holder".
		Intrinsics.checkParameterIsNotNull(holder, "holder");
		// The data is read twice: once as the source and once for its length. Only the second read
		// is null-checked.
		byte[] bytes = this.stickers.get(position).getData();
		byte[] bytes1 = this.stickers.get(position).getData();
		if(bytes1 == null){
			Intrinsics.throwNpe();
			throw null;
		}
		// Decodes the whole array, from offset 0 to its full length. Bytes that can't be decoded
		// give null, which fails the check below.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes1.length);
		BitmapScaler scaler = BitmapScaler.INSTANCE;
		// Throws if decoding returned null, before the half-size scaling uses the bitmap.
		Intrinsics.checkExpressionValueIsNotNull(bitmap, "bitmap");
		// The row shows a half-size copy, with integer division per side; for example 200x120
		// becomes 100x60.
		Bitmap bitmap1 = scaler.scale(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2));
		((ImageView)(holder.getImageView())).setImageBitmap(bitmap1);
		// The tap decodes the bytes again at full size, so the listener gets a separate bitmap
		// from the half-size one on screen.
		holder.getImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Every sticker tap clears the filter name shared in PhotoState for every screen
				// that reads it.
				PhotoState.setFilterName("");
				resetSelection(holder.getAdapterPosition());
				// Rebinds every row, which decodes every visible sticker again.
				notifyDataSetChanged();
				// The static accessors read the enclosing adapter's current fields at tap time.
				StickerThumbAdapter.StickerListener listener = getListener(StickerThumbAdapter.this);
				// Reads the entry at the position captured when the row was bound.
				byte[] bytes2 = ((ThumbnailData)(getStickers(StickerThumbAdapter.this).get(position))).getData();
				byte[] bytes3 = ((ThumbnailData)(getStickers(StickerThumbAdapter.this).get(position))).getData();
				if(bytes3 == null){
					Intrinsics.throwNpe();
					throw null;
				}
				Bitmap bitmap2 = BitmapFactory.decodeByteArray(bytes2, 0, bytes3.length);
				// Throws if the full-size decode returned null, so the listener never receives
				// null.
				Intrinsics.checkExpressionValueIsNotNull(bitmap2, "BitmapFactory.decodeByte…ds[position].path!!.size)");
				listener.onStickerSelected2(bitmap2);
			}
		});
	}

	@Override
	public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		// attachToRoot is false; RecyclerView adds the row itself.
		View view = LayoutInflater.from(this.context).inflate(R.layout.sticker_list_item, parent, false);
		Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont…list_item, parent, false)");
		return new StickerViewHolder(view);
	}

	/**
	 * Replaces the list reference and rebinds all rows. A null list is rejected.
	 */
	public final void setStickers(ArrayList<ThumbnailData> stickers) {
		Intrinsics.checkParameterIsNotNull(stickers, "pd");
		this.stickers = stickers;
		// Refreshes the whole list, since the new list may differ in any row.
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The list comes from the constructor or setStickers, and both reject null.
		return this.stickers.size();
	}

	/**
	 * Declared as an inner class, so each holder keeps a reference to its adapter.
	 */
	public  final class StickerViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;

		public final ImageView getImageView() {
			return this.imageView;
		}

		/**
		 * A missing image view id throws a NullPointerException here.
		 */
		public StickerViewHolder(View view) {
			super(view);
			Intrinsics.checkParameterIsNotNull(view, "view");
			// image_item must exist in sticker_list_item; the cast also throws if that view is not
			// an ImageView.
			View findViewById = view.findViewById(ViewIds.image_item);
			if (findViewById != null) {
				this.imageView = (ImageView) findViewById;
			} else {
				Intrinsics.throwNpe();
				throw null;
			}
		}
	}

	/**
	 * All three arguments are null-checked, and a null throws naming the parameter as written in
	 * the check, for example "mIds" for stickers.
	 */
	public StickerThumbAdapter(Context context, ArrayList<ThumbnailData> stickers, StickerListener listener) {
		super();
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(stickers, "mIds");
		Intrinsics.checkParameterIsNotNull(listener, "listener");
		this.context = context;
		this.stickers = stickers;
		this.listener = listener;
	}

	/**
	 * Static accessors that the click listener uses to read the adapter's fields.
	 */
	public static final StickerListener getListener(StickerThumbAdapter adapter) {
		return adapter.listener;
	}

	public static final ArrayList<ThumbnailData> getStickers(StickerThumbAdapter adapter) {
		return adapter.stickers;
	}


	/**
	 * Called on every sticker tap with a full-size bitmap decoded from that sticker's bytes,
	 * including repeated taps on the same row.
	 */
	public interface StickerListener {
		void onStickerSelected2(Bitmap bitmap);
	}

	public static final void resetSelection(int position) {
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
