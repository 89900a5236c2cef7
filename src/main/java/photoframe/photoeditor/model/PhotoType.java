/*
 * Serializable record of a photo type: two ids, name, image and file strings, a new flag, a
 * mutable download state and a type id. equals, hashCode and toString cover all eight fields,
 * including the download state. Calling setDownloadState therefore changes the hash, and an
 * instance already stored as a HashSet element or HashMap key will no longer be found there.
 */
package photoframe.photoeditor.model;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoType implements Serializable {
   private int photoTypeId;
    private final int photoCategoryId;
    private final  String name ;
    private final  String image;
   private final  String file;
    private final int isNew ;
    private int downloadState ;
    private int typeId;

    /**
     * name, image and file must be non-null. The int arguments are stored as given, and
     * is_download becomes the only field with a setter.
     */
    public PhotoType(int id, int photo_cat_id, String name, String image, String file, int is_new, int is_download, int type_id) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(image, "image");
        Intrinsics.checkParameterIsNotNull(file, "file");
        this.photoTypeId = id;
        this.photoCategoryId = photo_cat_id;
        this.name = name;
        this.image = image;
        this.file = file;
        this.isNew = is_new;
        this.downloadState = is_download;
        this.typeId = type_id;
    }

    public final int getPhotoTypeId() {
        return this.photoTypeId;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getFile() {
        return this.file;
    }

    public final String getName() {
        return this.name;
    }

    public final int getTypeId() {
        return this.typeId;
    }

    public final int getDownloadState() {
        return this.downloadState;
    }

    /**
     * Also changes what equals and hashCode return for this instance.
     */
    public final void setDownloadState( int is_download) {
        this.downloadState = is_download;
    }




    public boolean equals( Object other) {
        if (this != other) {
            if (other instanceof PhotoType) {
                PhotoType otherType = (PhotoType) other;
                // All eight fields must match: ints by value and strings null-safely through
                // areEqual.
                if (this.photoTypeId == otherType.photoTypeId && this.photoCategoryId == otherType.photoCategoryId && Intrinsics.areEqual(this.name, otherType.name) && Intrinsics.areEqual(this.image, otherType.image) && Intrinsics.areEqual(this.file, otherType.file) && this.isNew == otherType.isNew && this.downloadState == otherType.downloadState && this.typeId == otherType.typeId) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Folds fields in declaration order with multiplier 31. headHash covers both ids and name,
        // and is already multiplied by 31 to receive image.
        int headHash = ((this.photoTypeId * 31 + this.photoCategoryId) * 31 + (this.name != null ? this.name.hashCode() : 0)) * 31;
        // Adds image, file, isNew and downloadState, then ends multiplied by 31 for typeId. With
        // photoTypeId 1 and every other field contributing 0, the total is 31^7, which exceeds the
        // int range and wraps to 1742810335.
        int bodyHash = ((((headHash + (this.image != null ? this.image.hashCode() : 0)) * 31 + (this.file != null ? this.file.hashCode() : 0)) * 31 + this.isNew) * 31 + this.downloadState) * 31;
        return bodyHash + this.typeId;
    }

    /**
     * Labels use the constructor parameter names such as photo_cat_id, is_new, is_download and
     * type_id, not the field names.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PhotoType(id=");
        sb.append(this.photoTypeId);
        sb.append(", photo_cat_id=");
        sb.append(this.photoCategoryId);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", image=");
        sb.append(this.image);
        sb.append(", file=");
        sb.append(this.file);
        sb.append(", is_new=");
        sb.append(this.isNew);
        sb.append(", is_download=");
        sb.append(this.downloadState);
        sb.append(", type_id=");
        sb.append(this.typeId);
        sb.append(")");
        return sb.toString();
    }




}
