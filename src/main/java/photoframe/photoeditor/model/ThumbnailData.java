package photoframe.photoeditor.model;

import java.io.Serializable;

import e.m.b.Intrinsics;

public final class ThumbnailData implements Serializable {

    private final byte[] data;
    private final String name;

    public ThumbnailData (int id,int foldername,byte[] data,String name,String orientation)
    {
        Intrinsics.b(name, "name");
        Intrinsics.b(orientation, "orientation");
        this.data = data;
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
    /**
     * This returns the stored array itself, not a copy. Writes to it change this object's data.
     */
    public final  byte[] getData(){ return this.data;}


}
