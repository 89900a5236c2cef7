package photoframe.photoeditor.file

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import photoframe.photoeditor.R
import photoframe.photoeditor.ViewIds

/**
 * Expects context to be an AppCompatActivity, because the permission and launch calls cast it.
 * Results come back to that activity under the codes in RequestCodes.
 */
class ImagePicker(private val context: Context) {


    // Method to create a file object and return its uri
    private fun createImageUri():Uri? {
        val photoFile: File
        val cameraPath = context.externalCacheDir
        if (cameraPath != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                // Every capture writes to the same file name, so each new photo replaces the last
                // one.
                photoFile = File(cameraPath.path,"pickImageResult.jpeg")
                imageUri = FileProvider.getUriForFile(context,
                    "photoframe.photoeditor.provider",photoFile)
            }else{
                imageUri = Uri.fromFile(File(cameraPath.path, "pickImageResult.jpeg"))
            }
        }
        return imageUri
    }

    private fun requestCameraPermission() {
        // The explanation dialog appears only when the system asks for a rationale. The request is
        // sent only after OK, and cancelling the dialog requests nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale((context as AppCompatActivity),Manifest.permission.CAMERA)) {
            val builder = AlertDialog.Builder(context, R.style.DialogStyle)
            builder.setCancelable(true)
            builder.setMessage("${context.resources.getString(R.string.app_name)} requires camera access to open camera and save your photos")
            builder.setPositiveButton("OK") { dialog, _ ->
                ActivityCompat.requestPermissions((context as Activity), arrayOf(Manifest.permission.CAMERA), cameraPermissionCode)
                dialog.dismiss()
            }
            builder.show()
        } else {
            ActivityCompat.requestPermissions((context as Activity), arrayOf(Manifest.permission.CAMERA), cameraPermissionCode)
        }
    }

    private fun requestStoragePermission()
    {
        // The rationale is shown only when both storage permissions need one; otherwise the system
        // prompt comes up directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale((context as AppCompatActivity), android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
            ActivityCompat.shouldShowRequestPermissionRationale((context as Activity), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val builder = AlertDialog.Builder(context, R.style.DialogStyle)
            builder.setCancelable(true)
            builder.setMessage("${context.resources.getString(R.string.app_name)} requires storage access to open and save your photos")
            builder.setPositiveButton("OK") { dialog, _ ->
                ActivityCompat.requestPermissions((context as Activity),
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE), storagePermissionCode)
                dialog.dismiss()
            }
            builder.show()
        } else {
            ActivityCompat.requestPermissions((context as Activity),
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                storagePermissionCode)
        }
    }

    // Method to pick image from Gallery
    fun pickFromGallery()
    {
        // Permission is requested only when both read and write are denied, so either one being
        // granted opens the gallery. After a request, pickFromGallery must be called again.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestStoragePermission()
        } else {
            val pictureIntent = Intent(Intent.ACTION_PICK)
            pictureIntent.type = "image/*"
            (context as AppCompatActivity).startActivityForResult(pictureIntent, galleryRequestCode)
        }

    }

    /**
     * imageUri lives here, so every ImagePicker instance shares the URI set by the last openCamera
     * call.
     */
    companion object RequestCodes {
         private var imageUri:Uri? = null
         private var cameraPermissionCode = 101
         private var storagePermissionCode = 102
         private var cameraRequestCode = 103
         private var galleryRequestCode = 104

        fun getCameraPermissionCode():Int
        {
            return cameraPermissionCode
        }

        fun getStoragePermissionCode():Int
        {
            return storagePermissionCode
        }

        fun getCameraRequestCode():Int
        {
            return cameraRequestCode
        }

        fun getGalleryRequestCode():Int
        {
            return galleryRequestCode
        }
    }

    fun getImageUri():Uri?
    {
        return imageUri
    }

    @SuppressLint("InflateParams")
    fun showPickerDialog()
    {
        val dialogBuilder = AlertDialog.Builder(context, R.style.DialogStyle)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView  = inflater.inflate(R.layout.custom_dialog, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setTitle("Choose Your Photo")

        val dialog = dialogBuilder.create()
        // Showing a dialog for a finishing activity throws a window token error. The click
        // listeners below are still attached.
        if (!(context as AppCompatActivity).isFinishing) {
            dialog.show()
        }
        dialogView.findViewById<Button>(ViewIds.btn_camera).setOnClickListener {
            Log.e("Camera", "hi")
            openCamera()
            dialog.dismiss()
        }
        (dialogView.findViewById(ViewIds.btn_gallery) as Button).setOnClickListener {
            Log.e("Gallery", "hi")
            pickFromGallery()
            dialog.dismiss()
        }
    }


    // Method to open Camera and store the photo uri
    fun openCamera(){
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // This only asks for the permission; the camera is not opened here, so openCamera must
            // be called again once it is granted.
            requestCameraPermission()
        } else {
            // The URI is stored before launching so the result handler can read the saved photo
            // through getImageUri. When it is null, EXTRA_OUTPUT is left out and the camera is
            // still launched.
            imageUri = createImageUri()
            Log.e("set Uri", "$imageUri")
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            imageUri?.let { intent.putExtra(MediaStore.EXTRA_OUTPUT, it) }
            (context as AppCompatActivity).startActivityForResult(intent, cameraRequestCode)
        }
    }
}
