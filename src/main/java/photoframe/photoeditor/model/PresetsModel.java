/*
 * Serializable record of a preset: id, thumbnail string, category id, file id, file name, status
 * and photo type. equals, hashCode and toString use all seven fields. Getters expose only four of
 * them: file name, file id, photo type and thumb. Nothing in the class reassigns a field after
 * construction.
 */
package photoframe.photoeditor.model;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class PresetsModel implements Serializable {
   private  int presetId;
    private final String thumb;
    private final int photoCategoryId;
    private final int photoFileId ;
    private final String fileName;
    private final int status ;
    private final int photoType;

    /**
     * thumb and file_name must be non-null, and the int arguments are taken as given.
     */
    public PresetsModel( int preset_id,  String thumb, int photo_category_id, int photo_file_id, String file_name, int status, int photo_type) {
        Intrinsics.checkParameterIsNotNull(thumb, "thumb");
        Intrinsics.checkParameterIsNotNull(file_name, "file_name");
        this.presetId = preset_id;
        this.thumb = thumb;
        this.photoCategoryId = photo_category_id;
        this.photoFileId = photo_file_id;
        this.fileName = file_name;
        this.status = status;
        this.photoType = photo_type;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final int getPhotoFileId() {
        return this.photoFileId;
    }

    public final int getPhotoType() {
        return this.photoType;
    }

    public final String getThumb() {
        return this.thumb;
    }


    public  boolean equals( Object other) {
        if (this != other) {
            if (other instanceof PresetsModel) {
                PresetsModel otherPreset = (PresetsModel) other;
                // Two presets are equal only when all seven fields match, with strings compared
                // null-safely.
                if (this.presetId == otherPreset.presetId && Intrinsics.areEqual(this.thumb, otherPreset.thumb) && this.photoCategoryId == otherPreset.photoCategoryId && this.photoFileId == otherPreset.photoFileId && Intrinsics.areEqual(this.fileName, otherPreset.fileName) && this.status == otherPreset.status && this.photoType == otherPreset.photoType) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Starts the 31-multiplier fold with presetId. The fold then adds thumb, photoCategoryId,
        // photoFileId, fileName, status and photoType in that order.
        int headHash = this.presetId * 31;
        int bodyHash = ((((headHash + (this.thumb != null ? this.thumb.hashCode() : 0)) * 31 + this.photoCategoryId) * 31 + this.photoFileId) * 31 + (this.fileName != null ? this.fileName.hashCode() : 0)) * 31;
        // With presetId 2 and every other field contributing 0, the result is 2*31^6 = 1775007362,
        // which still fits in an int. Larger ids wrap silently.
        return (bodyHash + this.status) * 31 + this.photoType;
    }

    /**
     * Labels use constructor parameter names such as photo_file_id and file_name.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PresetsModel(id=");
        sb.append(this.presetId);
        sb.append(", thumb=");
        sb.append(this.thumb);
        sb.append(", photo_category_id=");
        sb.append(this.photoCategoryId);
        sb.append(", photo_file_id=");
        sb.append(this.photoFileId);
        sb.append(", file_name=");
        sb.append(this.fileName);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", photo_type=");
        sb.append(this.photoType);
        sb.append(")");
        return sb.toString();
    }





}
