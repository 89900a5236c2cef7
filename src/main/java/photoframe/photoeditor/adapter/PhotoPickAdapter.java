/*
 * Shows image entries with the same photo_album_item row layout as the album list, but hides the
 * name label so each row is only a picture. Binding loads each picture from its file path with
 * Glide. A tap on a row hands the PickItemClickListener the row's model together with the whole
 * backing list and the row's index. The list passed in is held by reference and is never modified
 * here.
 */
package photoframe.photoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import photoframe.photoeditor.R;
import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.custom.SquareImageView;
import photoframe.photoeditor.model.ImageModel;

public final class PhotoPickAdapter extends RecyclerView.Adapter<PhotoPickAdapter.PickViewHolder> {

	private final Context context;
	private final ArrayList<ImageModel> items;
	/**
	 * Receives every tap; the adapter passes it the same list object it holds, not a copy.
	 */
	private final PickItemClickListener listener;

	public PhotoPickAdapter(Context context, ArrayList<ImageModel> items, PickItemClickListener listener) {
		super();
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(items, "items");
		Intrinsics.checkParameterIsNotNull(listener, "listener");
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(PickViewHolder holder, int position) {
		Intrinsics.checkParameterIsNotNull(holder, "holder");
		final ImageModel imageModel = this.items.get(position);
		Glide.with(this.context).load(new File(imageModel.getPathFile())).into(holder.getImageView());
		// The shared layout includes a name view; GONE hides it and frees its space. It is set on
		// each bind because this adapter never makes it visible again.
		holder.getNameView().setVisibility(View.GONE);
		holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// position is the value given at bind time, captured by this listener and not read
				// again at tap time; a row bound at position 3 reports 3 together with the model
				// that items held at index 3 then.
				listener.onItemClick(imageModel, items, position);
			}
		});
	}

	@Override
	public PickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		View view = LayoutInflater.from(this.context).inflate(R.layout.photo_album_item, parent, false);
		Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont…lbum_item, parent, false)");
		return new PickViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}


	public interface PickItemClickListener {
		/**
		 * Gets the tapped model, the adapter's own list and the row's bound index.
		 */
		void onItemClick(ImageModel imageModel, ArrayList<ImageModel> arrayList, int i);
	}

	public static final class PickViewHolder extends RecyclerView.ViewHolder {
		private final TextView nameView;
		private final SquareImageView imageView;
		private final RelativeLayout itemLayout;

		public final TextView getNameView() {
			return this.nameView;
		}

		public final SquareImageView getImageView() {
			return this.imageView;
		}

		public final RelativeLayout getItemLayout() {
			return this.itemLayout;
		}

		public PickViewHolder(View view) {
			super(view);
			Intrinsics.checkParameterIsNotNull(view, "view");
			// All three views must exist in the row; any missing one throws NullPointerException
			// while the holder is being built.
			View findViewById = view.findViewById(ViewIds.appImage);
			if (findViewById != null) {
				this.imageView = (SquareImageView) findViewById;
				View findViewById2 = view.findViewById(ViewIds.appName);
				if (findViewById2 != null) {
					this.nameView = (TextView) findViewById2;
					View findViewById3 = view.findViewById(ViewIds.photoFrameItemLayout);
					if (findViewById3 != null) {
						this.itemLayout = (RelativeLayout) findViewById3;
					} else {
						Intrinsics.throwNpe();
						throw null;
					}
				} else {
					Intrinsics.throwNpe();
					throw null;
				}
			} else {
				Intrinsics.throwNpe();
				throw null;
			}
		}
	}
}
