/*
 * Shows preset thumbnails in a RecyclerView with a single row layout. The URL prefix is read from
 * PhotoDatabase once, when the adapter is built. Each bind appends that preset's thumb name to the
 * prefix, and a tap on the thumbnail passes the preset to OnPresetClickListener.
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
import java.util.ArrayList
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds
import photoframe.photoeditor.database.PhotoDatabase
import photoframe.photoeditor.model.PresetsModel

class PresetsAdapter(private val context: Context, private val items: ArrayList<Any>,
                     private val listener: OnPresetClickListener
) : RecyclerView.Adapter<PresetsAdapter.PresetViewHolder>() {

    private val configHelper = PhotoDatabase(context)
    /**
     * Because this is read at construction, a later change to the setting is not seen. Example:
     * prefix "p/" and thumb "x.png" load "p/x.png".
     */
    private val baseUrl = configHelper.getSetting("presets-thumb-url")


    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) {
        // The list is typed Any, but every element is cast to PresetsModel, so any other class
        // throws here.
        val preset = items[position] as PresetsModel
        // The shared row layout has a name label, but presets show the image only.
        holder.nameText.visibility = View.GONE

        holder.thumbnail.let {
            val imgCreator = Picasso.get().load(baseUrl + preset.thumb)
            imgCreator.placeholder(R.drawable.noimg_frame).into(it)
        }

        // Only the thumbnail takes taps; the listener is replaced on each bind so recycled rows
        // report their current preset.
        holder.thumbnail.setOnClickListener {
            listener.onPresetClick(preset)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.raw_effect_single, parent, false)
        return PresetViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }


    class PresetViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(ViewIds.effect_image)
        val nameText: TextView = view.findViewById(ViewIds.effect_name)
    }

    interface OnPresetClickListener {
        fun onPresetClick(preset: PresetsModel)
    }

}
