/*
 * Shows a list of PhotoType entries as cards, each with a Picasso-loaded image and a name. Tapping
 * a card hands that entry to the OnEffectClickListener given at construction. The adapter reads
 * the caller's list as given and uses a single view type.
 */
package photoframe.photoeditor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.model.PhotoType

class EffectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Typed as Any, but every element is cast to PhotoType when bound, so any other element type
     * fails with ClassCastException.
     */
    private var items: ArrayList<Any>
    private val listener: OnEffectClickListener

    constructor(context: Context, items: ArrayList<Any>, listener: OnEffectClickListener) : super() {
        this.items = items
        this.listener = listener

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return EffectViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.raw_effect_single, viewGroup, false))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val effectViewHolder = viewHolder as EffectViewHolder
        val item: PhotoType = items[i] as PhotoType
        // The noimg_frame placeholder shows until item.image has loaded.
        Picasso.get().load(item.image).placeholder(R.drawable.noimg_frame).into(effectViewHolder.image)
        effectViewHolder.name.text = item.name
        // The lambda captures the item bound at this position, so a recycled card reports the
        // entry it was last bound to.
        effectViewHolder.card.setOnClickListener { view -> listener.onItemSelected(item) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    interface OnEffectClickListener {
        fun onItemSelected(photoType: PhotoType)
    }

    class EffectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        public val name: TextView
        public val image: ImageView
        public val card: CardView

        init {
            this.name = view.findViewById(ViewIds.effect_name)
            this.image = view.findViewById(ViewIds.effect_image)
            this.card = view.findViewById(ViewIds.cv_normal_effect)
        }
    }
}
