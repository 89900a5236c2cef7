/*
 * Serializable holder for a promotion's title, image and package name. The constructor checks each
 * value for null, and the getters expose them read-only. equals and hashCode are not overridden,
 * so equality is by identity.
 */
package photoframe.photoeditor.model;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class PromoItem implements Serializable {
    private final  String title;
    private final String image ;
    private final String packageName;

    public PromoItem(int id, String title, String image, String pkg) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(image, "image");
        Intrinsics.checkParameterIsNotNull(pkg, "pkg");
        this.title = title;
        this.image = image;
        this.packageName = pkg;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getTitle() {
        return this.title;
    }



}
