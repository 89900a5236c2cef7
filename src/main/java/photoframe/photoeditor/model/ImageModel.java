/*
 * Value object for an image's name, file path and folder path, with equality, hash code and text
 * form over all three fields. Any field may be null. equals treats two nulls as equal and hashCode
 * counts a null as 0, so instances behave consistently as hash keys.
 */
package photoframe.photoeditor.model;

import kotlin.jvm.internal.Intrinsics;

public final class ImageModel {
    private String name;
    private String pathFile;
    private String pathFolder;

    public ImageModel(String name, String pathFile, String pathFolder) {
        this.name = name;
        this.pathFile = pathFile;
        this.pathFolder = pathFolder;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPathFile() {
        return this.pathFile;
    }

    public final String getPathFolder() {
        return this.pathFolder;
    }

    public boolean equals( Object other) {
        // Identity returns true at once. Otherwise the other object must be an ImageModel whose
        // three fields all match, compared null-safely.
        if (this != other) {
            if (other instanceof ImageModel) {
                ImageModel otherModel = (ImageModel) other;
                if (Intrinsics.areEqual(this.name, otherModel.name) && Intrinsics.areEqual(this.pathFile, otherModel.pathFile) && Intrinsics.areEqual(this.pathFolder, otherModel.pathFolder)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int nameHash = this.name != null ? this.name.hashCode() : 0;
        int pathFileHash = this.pathFile != null ? this.pathFile.hashCode() : 0;
        int pathFolderHash = this.pathFolder != null ? this.pathFolder.hashCode() : 0;
        // Uses the usual 31-multiplier fold. For example, field hashes 1, 2 and 3 give
        // (1*31+2)*31+3 = 1026. Large values wrap silently on int overflow.
        return (nameHash * 31 + pathFileHash) * 31 + pathFolderHash;
    }


    /**
     * Produces ImageModel(name=..., pathFile=..., pathFolder=...), with null fields printed as
     * null.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ImageModel(name=");
        sb.append(this.name);
        sb.append(", pathFile=");
        sb.append(this.pathFile);
        sb.append(", pathFolder=");
        sb.append(this.pathFolder);
        sb.append(")");
        return sb.toString();
    }
}
