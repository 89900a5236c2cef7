/*
 * Shows a scrolling set of image entries, one row per ImageModel, each inflated from
 * photo_album_item. AlbumViewHolder looks up each row's picture, label and clickable container
 * once, when the row is created. onBindViewHolder then loads the picture from the model's file
 * path with Glide, sets the name text, and sends a tap on the container to the
 * AlbumItemClickListener given at construction.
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

public final class PhotoAlbumAdapter extends RecyclerView.Adapter<PhotoAlbumAdapter.AlbumViewHolder> {

	private final Context context;
	/**
	 * The caller's list object itself is kept, not a copy, so getItemCount and binding read its
	 * current contents; this adapter never changes it.
	 */
	private final ArrayList<ImageModel> items;
	private final AlbumItemClickListener listener;

	public PhotoAlbumAdapter(Context context, ArrayList<ImageModel> items, AlbumItemClickListener listener) {
		super();
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(items, "items");
		Intrinsics.checkParameterIsNotNull(listener, "listener");
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(AlbumViewHolder holder, int position) {
		Intrinsics.checkParameterIsNotNull(holder, "holder");
		final ImageModel imageModel = items.get(position);
		// Glide loads the file off the main thread and replaces whatever a previous, recycled
		// binding put into this image view.
		Glide.with(context).load(new File(imageModel.getPathFile())).into(holder.getImageView());
		holder.getNameView().setText(imageModel.getName());
		// A fresh listener is set on every bind, so a recycled row reports the model it now shows;
		// the model is captured here rather than looked up again when the tap happens.
		holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				listener.onItemClick(imageModel);
			}
		});
	}

	@Override
	public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		View view = LayoutInflater.from(context).inflate(R.layout.photo_album_item, parent, false);
		Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont…lbum_item, parent, false)");
		return (new AlbumViewHolder(view));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static final class AlbumViewHolder extends RecyclerView.ViewHolder {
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

		public AlbumViewHolder(View view) {
			super(view);
			Intrinsics.checkParameterIsNotNull(view, "view");
			// Views are found once per holder, in the order image, name, container; a missing one
			// throws NullPointerException, and a view of the wrong type fails the cast.
			View findViewById = view.findViewById(ViewIds.appImage);
			if (findViewById != null) {
				imageView = (SquareImageView) findViewById;
				View findViewById1 = view.findViewById(ViewIds.appName);
				if (findViewById1 != null) {
					nameView = (TextView) findViewById1;
					View findViewById2 = view.findViewById(ViewIds.photoFrameItemLayout);
					if (findViewById2 != null) {
						itemLayout = (RelativeLayout) findViewById2;
						return;
					}
					Intrinsics.throwNpe();
					throw null;
				}
				Intrinsics.throwNpe();
				throw null;
			} else {
				Intrinsics.throwNpe();
				throw null;
			}
		}
	}


	/**
	 * Called on the main thread with the model of the tapped row.
	 */
	public interface AlbumItemClickListener {
		void onItemClick(ImageModel imageModel);
	}
}
