/*
 * Helpers for image files: they build timestamped JPEG paths, share an image through a chooser,
 * set a wallpaper, and copy a content Uri into a local temp file. Copying a Uri runs in a chain:
 * getDisplayName gets a name, splitExtension splits it into prefix and suffix for
 * File.createTempFile, renameTempFile gives the file the display name, and copyStream fills it.
 * Setting a wallpaper from Lollipop on goes through findMediaUri, which finds or inserts a
 * MediaStore row for the file. The class keeps no state apart from the fixed copy buffer size.
 */
package photoframe.photoeditor.file

import android.app.WallpaperManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import photoframe.photoeditor.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileUtil {

    /**
     * Returns true if external storage for photos is available
     */
    private val isExternalStorageMounted: Boolean
        get() =  Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * Names the file from the current time down to the second in the pattern yyyyMMdd_HHmmss.jpg,
     * so two calls in the same second give the same path. Only a File object is returned; nothing
     * is created on disk.
     */
    fun createImageFile(context: Context, folderName: String): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        var imgPathString: String? = null
        if (isExternalStorageMounted) {
            // Uses the shared external folder when storage is mounted and the folder can be made,
            // otherwise the app-private filesDir.
            imgPathString = (getOrCreateFolder(folderName) ?: context.filesDir).toString() + "/" + timeStamp + ".jpg"
        } else {
            imgPathString = context.filesDir.path + "/" + timeStamp + ".jpg"
        }
        return if (TextUtils.isEmpty(imgPathString)) {
            null
        } else File(imgPathString!!)
    }

    fun shareImage(context: Context, filePath: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        val appname = context.resources.getString(R.string.app_name)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appname)
        val shareMessage = "Hey!\n" +
                "Try this awesome app '" + appname + "' at\n" +
                "https://play.google.com/store/apps/details?id=" + context.packageName + " \n" +
                "This photos Frame has been shared with you..\n"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        // Below Android N the stream is a plain file Uri. From N on it is a content Uri from
        // FileProvider, whose authority string has to match a provider declared for the app, or
        // getUriForFile throws.
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                    Uri.fromFile(File(filePath))
                }else {
                    FileProvider.getUriForFile(context, "photoframe.photoeditor.provider",
                             File(filePath))
                })
        context.startActivity(Intent.createChooser(shareIntent, "Share Via"))
    }

    /**
     * Returns the named folder under the external storage root and creates any missing parents.
     * Returns null only when the folder is missing and mkdirs fails. exists() is also true for a
     * plain file with that name, and such a file is returned unchanged.
     */
    fun getOrCreateFolder(folderName: String): File? {
        val path = Environment.getExternalStorageDirectory()
        var folder: File? = File(path, folderName)
        if (!folder!!.exists() && !folder.mkdirs()) {
            folder = null
        }
        return folder
    }

    fun scanFileForMedia(context: Context, imgPathString: String) {
        MediaScannerConnection.scanFile(context, arrayOf(imgPathString), null)
        { _, outUri ->
            if (outUri != null) {
                context.contentResolver.delete(outUri, null, null)
            }
        }
    }

    /**
     * Finds the MediaStore images row whose DATA column equals the file's absolute path and builds
     * a content Uri with that row's id as the last path segment. If no row matches and the file
     * exists, it inserts a new row for the path and returns the insert result. If the file does
     * not exist, it returns null.
     */
    private fun findMediaUri(context: Context, file: File): Uri? {
        val filePath = file.absolutePath
        val cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.MediaColumns._ID),
                MediaStore.MediaColumns.DATA + "=? ",
                arrayOf(filePath), null)
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            val baseUri = Uri.parse("content://media/external/images/media")
            return Uri.withAppendedPath(baseUri, "" + id)
        } else {
            cursor?.close()
            if (file.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                return context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                return null
            }
        }
    }

    fun setAsWallpaper(context: Context, imageUri: Uri) {
        val wallpaperManager = WallpaperManager.getInstance(context)
        // Only the path part of the Uri is used, so the Uri is treated as a path to a local file.
        val file = File(imageUri.path)
        // From Lollipop on, the system crop-and-set activity handles the image. Failures are only
        // logged, and when no MediaStore Uri is found nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val uri = findMediaUri(context, file)
            if (uri != null) {
                try {
                    val intent = Intent(wallpaperManager.getCropAndSetWallpaperIntent(uri))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("Error IllegalArgE", e.message)
                }
            }

        } else {
            try {

                // Before Lollipop, the file is decoded at full ARGB_8888 quality and set directly.
                // The bitmap's own size is suggested as the desired wallpaper size.
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                val wallpaper = BitmapFactory.decodeFile(file.toString(), options)
                wallpaperManager.setBitmap(wallpaper)
                wallpaperManager.suggestDesiredDimensions(wallpaper.width, wallpaper.height)
                Toast.makeText(context, "Wallpaper set successfully",
                        Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * For content Uris, the name comes from the DISPLAY_NAME column of the first row. Otherwise,
     * or if that is null, the Uri path is used. Everything up to the last separator is removed, so
     * a path ending in /a/b/pic.jpg gives pic.jpg.
     */
    private fun getDisplayName(context: Context, uri: Uri): String {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
        }

        if (result == null) {
            result = uri.path
        }
        val cut = result!!.lastIndexOf(File.separator)
        if (cut != -1) {
            result = result.substring(cut + 1)
        }

        return result

    }

    /**
     * Splits at the last dot and keeps the dot in the suffix: "pic.v2.jpg" gives ["pic.v2",
     * ".jpg"], and "pic" gives ["pic", ""].
     */
    private fun splitExtension(name: String): Array<String> {
        val index = name.lastIndexOf(".")
        return if (index != -1) {
            arrayOf(name.substring(0, index), name.substring(index))
        } else {
            arrayOf(name, "")
        }
    }


    fun copyUriToTempFile(context: Context, uri: Uri?): File? {
        if (uri == null) return null
        var `is`: InputStream? = null
        var os: FileOutputStream? = null
        try {
            `is` = context.contentResolver.openInputStream(uri)
            val displayName = getDisplayName(context, uri)
            val split = splitExtension(displayName)
            // File.createTempFile throws IllegalArgumentException when the prefix is shorter than
            // three characters, such as "ab.png". The outer catch then makes this method return
            // null.
            var file = File.createTempFile(split[0], split[1])
            file = renameTempFile(file, displayName)
            // Only asks for the file to be deleted when the JVM exits. The file stays usable until
            // then.
            file.deleteOnExit()
            try {
                os = FileOutputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            // If openInputStream returned null, the file is returned empty.
            if (`is` != null) {
                copyStream(`is`, os!!)
            }
            return file
        } catch (e: Exception) {
            // Any failure while opening, naming or copying gives null. The finally block closes
            // both streams either way.
            return null
        } finally {
            `is`?.close()
            os?.close()
        }

    }

    /**
     * Renames the temp file to the display name in the same directory. If the name resolves to a
     * different canonical parent, for example because it contains "..", the temp name is kept. An
     * existing file with the target name is deleted first.
     */
    private fun renameTempFile(file: File, name: String): File {
        val newFile = File(file.parent, name)
        if (newFile.canonicalFile.parentFile != file.canonicalFile.parentFile) {
            return file
        }
        if (newFile != file) {
            if (newFile.exists() && newFile.delete()) {
                Log.d("FileUtil", "Delete old $name file")
            }
            if (file.renameTo(newFile)) {
                Log.d("FileUtil", "Rename file to $name")
            }
        }
        return newFile
    }

    private val bufferSize = 8192

    /**
     * Copies in chunks of bufferSize bytes until read returns -1. Neither stream is closed here;
     * the caller closes them.
     */
    private fun copyStream(`is`: InputStream, os: FileOutputStream) {
        val buffer = ByteArray(bufferSize)
        var n = `is`.read(buffer)
        while (n != -1) {
            os.write(buffer, 0, n)
            n = `is`.read(buffer)
        }
    }
}
