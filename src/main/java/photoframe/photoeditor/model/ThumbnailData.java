/*
 * Serializable pair of raw byte data and a name. The constructor requires non-null name and
 * orientation but does not check data, so getData may return null. getData returns the stored
 * array itself, so every caller shares it.
 */
package photoframe.photoeditor.model;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailData implements Serializable {

    private final byte[] data;
    private final String name;

    public ThumbnailData (int id,int photoFileId,byte[] data,String name,String orientation)
    {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(orientation, "orientation");
        this.data = data;
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
    public final  byte[] getData(){ return this.data;}


}
