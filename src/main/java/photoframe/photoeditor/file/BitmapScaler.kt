/*
 * Resizes a bitmap to exactly the given width and height with bilinear filtering; keeping the
 * aspect ratio is up to the caller.
 */
package photoframe.photoeditor.file

import android.graphics.Bitmap

/**
 * Scales a bitmap to the given width and height (filtered), for the sticker and thumbnail rows.
 */
object BitmapScaler {

    fun scale(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
