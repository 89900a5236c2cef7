/*
 * Lists PhotoType packages, each with an image and a name. The remove button on each row forwards
 * that package to the OnPackageClickListener, and setItems replaces the list and redraws every
 * row.
 */
package photoframe.photoeditor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.model.PhotoType

class PackageAdapter(private val context: Context, items: ArrayList<Any>, listener: OnPackageClickListener) : RecyclerView.Adapter<PackageAdapter.PackageViewHolder>() {

    private var items: ArrayList<Any> = items
    private val listener: OnPackageClickListener = listener

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PackageViewHolder {
        // Inflates with the context passed to the constructor rather than the parent's, with
        // attachToRoot false so the RecyclerView adds the row itself.
        return PackageViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_package_single, viewGroup, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(vh: PackageViewHolder, i: Int) {
        // Every element must be a PhotoType; anything else fails this cast.
        val item: PhotoType = items[i] as PhotoType
        Picasso.get().load(item.image).placeholder(R.drawable.noimg_frame).into(vh.image)
        vh.name.text = item.name
        vh.removeButton.setOnClickListener { view -> listener.onItemSelected(item) }
    }

    fun setItems(items: ArrayList<Any>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position and creates a new one for every distinct row.
     */
    override fun getItemViewType(i: Int): Int {
        return i
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    interface OnPackageClickListener {
        fun onItemSelected(photoType: PhotoType)
    }

    class PackageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView
        val image: ImageView
        val removeButton: ImageView

        init {
            this.name = view.findViewById(ViewIds.txt_pack_name)
            this.image = view.findViewById(ViewIds.img_pac)
            this.removeButton = view.findViewById(ViewIds.btn_remove)
        }
    }
}
