package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * A small working stand-in for the cropper's screen (Android-Image-Cropper), which can't be had
 * here. It shows nothing: it reads the source image (turned upright by its EXIF orientation), cuts
 * out the largest centred region of the asked aspect ratio, writes it as a JPEG file in the cache
 * and finishes with RESULT_OK and that file's Uri (CropImage.getActivityResult(data).getUri()).
 * If the image can't be read or written it finishes with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        int aspectX = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_Y, 0);
        try {
            Bitmap image = readUpright(source);
            Bitmap cropped = cropCentre(image, aspectX, aspectY);
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            Intent result = new Intent();
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(out));
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            Log.e("CropImageActivity", "Failed to crop " + source, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }

    private Bitmap readUpright(Uri source) throws IOException {
        Bitmap image;
        try (InputStream is = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(is);
        }
        if (image == null) {
            throw new IOException("Not an image: " + source);
        }
        int degrees = 0;
        try (InputStream is = getContentResolver().openInputStream(source)) {
            switch (new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: break;
            }
        } catch (IOException e) {
            Log.w("CropImageActivity", "No EXIF orientation for " + source);
        }
        if (degrees == 0) {
            return image;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /** The largest region of aspect x:y centred in the image; the whole image when x or y is 0. */
    static Bitmap cropCentre(Bitmap image, int aspectX, int aspectY) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return image;
        }
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * aspectY > (long) height * aspectX) {
            cropWidth = Math.max(1, (int) Math.round((double) height * aspectX / aspectY));
        } else {
            cropHeight = Math.max(1, (int) Math.round((double) width * aspectY / aspectX));
        }
        return Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
    }
}
