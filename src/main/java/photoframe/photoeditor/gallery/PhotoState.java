package photoframe.photoeditor.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import e.m.b.DefaultConstructorMarker;
import e.m.b.Intrinsics;

import java.io.File;
import java.util.ArrayList;

import photoframe.photoeditor.R;
import photoframe.photoeditor.model.ImageModel;
import photoframe.photoeditor.model.PhotoType;

/**
 * This class holds process-wide editing state in static fields, and instances carry none of it.
 * The static setters and the Companion setters write the same fields, so either path changes what
 * every getter returns.
 */
public final class PhotoState {

    private static int selectedIndex = 0;
    private static int selectedPosition = 0;
    private static int frameIndex = 0;
    private static String photoName = "";
    /**
     * The list starts empty rather than null, but setImageModels can replace it with any list,
     * including null.
     */
    private static ArrayList<ImageModel> imageModels = new ArrayList<>();
    /**
     * outputFile, photoType and bitmap start as null until a setter assigns them.
     */
    private static File outputFile;
    /**
     * The default layout is R.layout.one until setLayoutId replaces it.
     */
    private static int layoutId = R.layout.one;
    private static PhotoType photoType;
    private static String filterName = "";
    private static int colorIndex = 0;
    private static Bitmap bitmap;
    private static String filePath = "";
    private static int stickerIndex;

    /**
     * Companion gives instance-style access to the same static fields. PhotoState's static getters
     * all delegate to it.
     */
    public static final Companion companion = new Companion(null);

    public PhotoState() {
    }


    public static final int getSelectedIndex() {
        return companion.getSelectedIndex();
    }

    public static final int getSelectedPosition() {
        return companion.getSelectedPosition();
    }

    public static final int getFrameIndex() {
        return companion.getFrameIndex();
    }

    public static final String getPhotoName() {
        return companion.getPhotoName();
    }

    /**
     * This returns the stored list itself, not a copy, so a caller's edits change the shared state
     * directly.
     */
    public static final ArrayList getImageModels() {
        return companion.getImageModels();
    }

    public static final File getOutputFile() {
        return companion.getOutputFile();
    }

    public static final int getLayoutId() {
        return companion.getLayoutId();
    }

    public static final PhotoType getPhotoType() {
        return companion.getPhotoType();
    }

    public static final String getFilterName() {
        return companion.getFilterName();
    }

    public static final int getColorIndex() {
        return companion.getColorIndex();

    }

    public static final Bitmap getBitmap() {
        return companion.getBitmap();
    }

    public static final String getFilePath() {
        return companion.getFilePath();
    }

    public static final int getStickerIndex() {
        return companion.getStickerIndex();
    }

    public static final void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static final void setSelectedPosition(int index) {
        selectedPosition = index;
    }

    public static final void setFrameIndex(int index) {
        frameIndex = index;
    }

    public static final void setLayoutId(int index) {
        layoutId = index;
    }

    public static final void setColorIndex(int index) {
        colorIndex = index;
    }

    public static final void setStickerIndex(int index) {
        stickerIndex = index;
    }

    /**
     * Unlike Companion.setPhotoName, this assigns directly without passing the value through
     * Intrinsics.b first. The same difference applies to setFilterName and setFilePath.
     */
    public static final void setPhotoName(String name) {
        photoName = name;
    }

    public static final void setFilterName(String name) {
        filterName = name;
    }

    public static final void setFilePath(String s) {
        filePath = s;
    }

    /**
     * This stores the caller's list reference. Later changes the caller makes to that list show up
     * through getImageModels.
     */
    public static final void setImageModels(ArrayList arr) {
        imageModels = arr;
    }

    public static final void setOutputFile(File file) {
        outputFile = file;
    }

    public static final void setPhotoType(PhotoType type) {
        photoType = type;
    }

    public static final void setBitmap(Bitmap image) {
        bitmap = image;
    }

    public static final class Companion {

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final int getSelectedIndex() {
            return selectedIndex;
        }

        public final int getSelectedPosition() {
            return selectedPosition;
        }

        public final int getFrameIndex() {
            return frameIndex;
        }

        public final String getPhotoName() {
            return photoName;
        }

        public final ArrayList<ImageModel> getImageModels() {
            return imageModels;
        }

        public final File getOutputFile() {
            return outputFile;
        }

        public final int getLayoutId() {
            return layoutId;
        }

        public final PhotoType getPhotoType() {
            return photoType;
        }

        public final String getFilterName() {
            return filterName;
        }

        public final int getColorIndex() {
            return colorIndex;
        }

        public final Bitmap getBitmap() {
            return bitmap;
        }

        public final String getFilePath() {
            return filePath;
        }

        public final int getStickerIndex() {
            return stickerIndex;
        }

        public final void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public final void setSelectedPosition(int index) {
            selectedPosition = index;
        }

        public final void setFrameIndex(int index) {
            frameIndex = index;
        }

        public final void setPhotoName(String photoName) {
            Intrinsics.b(photoName, "<set-?>");
            PhotoState.photoName = photoName;

        }

        public final void setImageModels(ArrayList<ImageModel> arr) {
            imageModels = arr;
        }

        public final void setOutputFile(File file) {
            outputFile = file;
        }

        public final void setLayoutId(int index) {
            layoutId = index;
        }

        public final void setPhotoType(PhotoType photoType) {
            PhotoState.photoType = photoType;

        }

        public final void setFilterName(String filterName) {
            Intrinsics.b(filterName, "<set-?>");
            PhotoState.filterName = filterName;
        }

        public final void setColorIndex(int index) {
            colorIndex = index;
        }

        public final void setBitmap(Bitmap bitmap) {
            PhotoState.bitmap = bitmap;
        }

        public final void setFilePath(String s) {
            Intrinsics.b(s, "<set-?>");
            filePath = s;
        }

        public final void setStickerIndex(int index) {
            stickerIndex = index;
        }

        /**
         * This only builds an intent; the caller has to start it. The data URI is the literal
         * "package:" prefix followed by the given name.
         */
        public final Intent openAppSettings(String packageName) {
            Intrinsics.b(packageName, "packageName");
            try {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + packageName));
                return intent;
            } catch (ActivityNotFoundException e) {

                return new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
            }
        }
    }


}
