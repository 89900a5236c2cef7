/*
 * Serializable value that holds an item's numeric id and type plus name, image, file and
 * downloaded-state strings, exposed only through getters. Because the constructor rejects null for
 * every string argument, each string getter returns non-null.
 */
package photoframe.photoeditor.model;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only itemId, photoType and name are final. Nothing in this class reassigns image, file or
 * downloaded after construction, though.
 */
public final class DownloadableItem implements Serializable {
    private final int itemId;
    private final int photoType;
    private final String name;
    private String image;
    private String file ;
    private String downloaded;

    /**
     * is_downloaded is stored as a string rather than a boolean, and getDownloaded returns it
     * unchanged.
     */
    public DownloadableItem(int id,int photoType, String name, String image, String file, String is_downloaded) {
        // All four string checks run before any field is assigned. id and photoType are not
        // checked because primitives cannot be null.
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(image, "image");
        Intrinsics.checkParameterIsNotNull(file, "file");
        Intrinsics.checkParameterIsNotNull(is_downloaded, "is_downloaded");
        this.itemId=id;
        this.photoType = photoType;
        this.name = name;
        this.image = image;
        this.file = file;
        this.downloaded = is_downloaded;
    }
    public final String getFile()
    {
        return file;
    }
    public final int getItemId()
    {
        return this.itemId;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getName() {
        return this.name;
    }

    public final int getPhotoType() { return this.photoType; }

    public final String getDownloaded() {
        return downloaded;
    }


}
