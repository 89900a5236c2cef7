/*
 * Shows the currently chosen images, each row inflated from photo_selected_item with a picture and
 * a delete button. Tapping delete only reports the model to SelectedItemListener; the row stays
 * until the owner calls removeItem. addItem and removeItem change the held list in place and then
 * call notifyDataSetChanged, which rebinds every visible row so that counts and positions match
 * the list.
 */
package photoframe.photoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import photoframe.photoeditor.R;
import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.model.ImageModel;

public final class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedViewHolder> {

	private final Context context;
	/**
	 * Mutated in place by addItem and removeItem, so the caller's list sees the same changes.
	 */
	private final ArrayList<ImageModel> items;
	private final SelectedItemListener listener;

	public SelectedPhotoAdapter(Context context, ArrayList<ImageModel> items, SelectedItemListener listener) {
		super();
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(items, "items");
		Intrinsics.checkParameterIsNotNull(listener, "listener");
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(SelectedViewHolder holder, int position) {
		Intrinsics.checkParameterIsNotNull(holder, "holder");
		final ImageModel imageModel = this.items.get(position);
		Glide.with(this.context).load(new File(imageModel.getPathFile())).into(holder.getImageView());
		// Only the delete button is wired here; the picture itself gets no click handler.
		holder.getDeleteView().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				getListener().onDelete(imageModel);
			}
		});
	}

	public final SelectedItemListener getListener() {
		return this.listener;
	}

	@Override
	public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		View view = LayoutInflater.from(this.context).inflate(R.layout.photo_selected_item, parent, false);
		Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont…cted_item, parent, false)");
		return new SelectedViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	public interface SelectedItemListener {
		void onDelete(ImageModel imageModel);
	}

	public static final class SelectedViewHolder extends RecyclerView.ViewHolder {
		private final ImageView imageView;
		private final ImageView deleteView;

		public final ImageView getImageView() {
			return this.imageView;
		}

		public final ImageView getDeleteView() {
			return this.deleteView;
		}

		public SelectedViewHolder(View view) {
			super(view);
			Intrinsics.checkParameterIsNotNull(view, "view");
			// Both views are required: a missing image or delete view throws NullPointerException
			// while the holder is built.
			View findViewById = view.findViewById(ViewIds.appImage);
			if (findViewById != null) {
				this.imageView = (ImageView) findViewById;
				View findViewById2 = view.findViewById(ViewIds.deleteImage);
				if (findViewById2 != null) {
					this.deleteView = (ImageView) findViewById2;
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


	/**
	 * ArrayList.remove(Object) drops the first element equal to item under equals; if none
	 * matches, the list is unchanged but every row is still rebound.
	 */
	public final void removeItem(ImageModel item) {
		this.items.remove(item);
		this.notifyDataSetChanged();
	}

	/**
	 * Appends at the end, so the new picture becomes the last row.
	 */
	public final void addItem(ImageModel item) {
		this.items.add(item);
		this.notifyDataSetChanged();
	}
}
