/*
 * Keeps the photo editor's shared choices in one companion object: indices, the chosen photo type,
 * layout, filter, bitmap and paths. Each property is JvmStatic, so Java code uses static accessors
 * on PhotoState and Kotlin code uses the companion, and both read and write one copy per process.
 * openAppSettings only builds an intent for the app's system settings page.
 */
package photoframe.photoeditor.gallery

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import java.io.File
import java.util.ArrayList

import photoframe.photoeditor.R
import photoframe.photoeditor.model.ImageModel
import photoframe.photoeditor.model.PhotoType

/**
 * This class holds process-wide editing state in static fields, and instances carry none of it.
 * The static setters and the Companion setters write the same fields, so either path changes what
 * every getter returns.
 */
class PhotoState {

    /**
     * Companion gives instance-style access to the same static fields. PhotoState's static getters
     * all delegate to it.
     */
    companion object {

        /**
         * Points at the companion object itself, published as a static field for Java callers.
         */
        @JvmField
        val companion = this

        /**
         * The int and string properties start at 0 and at the empty string.
         */
        @JvmStatic
        var selectedIndex = 0
        @JvmStatic
        var downloadingPhotoId = 0
        @JvmStatic
        var frameIndex = 0
        @JvmStatic
        var photoName = ""
        /**
         * The list starts empty rather than null, but setImageModels can replace it with any list,
         * including null.
         * This returns the stored list itself, not a copy, so a caller's edits change the shared state
         * directly.
         * This stores the caller's list reference. Later changes the caller makes to that list show up
         * through getImageModels.
         */
        @JvmStatic
        var imageModels: ArrayList<ImageModel>? = ArrayList()
        /**
         * outputFile, photoType and bitmap start as null until a setter assigns them.
         */
        @JvmStatic
        var outputFile: File? = null
        /**
         * The default layout is R.layout.one until setLayoutId replaces it.
         */
        @JvmStatic
        var layoutId = R.layout.one
        @JvmStatic
        var photoType: PhotoType? = null
        /**
         * StickerThumbAdapter sets this to the empty string on every sticker tap.
         */
        @JvmStatic
        var filterName = ""
        @JvmStatic
        var colorIndex = 0
        @JvmStatic
        var bitmap: Bitmap? = null
        @JvmStatic
        var filePath = ""
        @JvmStatic
        var stickerIndex = 0

        /**
         * This only builds an intent; the caller has to start it. The data URI is the literal
         * "package:" prefix followed by the given name.
         */
        @JvmStatic
        fun openAppSettings(packageName: String): Intent {
            try {
                // This is the action string that Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // names; once started, it opens the given package's detail page.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.setData(Uri.parse("package:" + packageName))
                return intent
            } catch (e: ActivityNotFoundException) {

                return Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS")
            }
        }
    }


}
