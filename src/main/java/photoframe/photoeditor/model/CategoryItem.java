/*
 * Parcelable holder of three ints (category id, position and count) for passing between Android
 * components. writeToParcel writes them in the order categoryId, position, count. The private
 * Parcel constructor reads them back in the same order, so the two must change together. CREATOR
 * builds instances through the marker constructor.
 */
package photoframe.photoeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CategoryItem implements Parcelable {
    private int categoryId;
    private int position;
    private int count;

    /**
     * The marker argument is ignored. It only gives the nested creator a non-private path to the
     * private Parcel constructor.
     */
    public CategoryItem(Parcel source, DefaultConstructorMarker marker) {
        this(source);
    }

    /**
     * Leaves all three fields at zero.
     */
    public CategoryItem() {
    }

    public CategoryItem(int category_id, int position, int count) {
        this.categoryId = category_id;
        this.position = position;
        this.count = count;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public final void setPosition( int position) {
        this.position = position;
    }

    public final int getCategoryId() {
        return this.categoryId;
    }

    public final void setCategoryId( int category_id) {
        this.categoryId = category_id;
    }

    public final void setCount( int count) {
        this.count = count;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        dest.writeInt(this.categoryId);
        dest.writeInt(this.position);
        dest.writeInt(this.count);
    }

    private CategoryItem(Parcel source) {
        // Java evaluates arguments left to right, so the first readInt fills category_id, the
        // second position and the third count, matching writeToParcel.
        this(source.readInt(), source.readInt(), source.readInt());
    }

    public static final class CategoryItemCreator implements Creator<CategoryItem> {
        private CategoryItemCreator() {
        }

        public CategoryItemCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public CategoryItem createFromParcel( Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "parcel");
            return new CategoryItem(source, null);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    }

    /**
     * Android looks up a public static field named exactly CREATOR when unparcelling. Renaming it
     * breaks reading these objects back.
     */
    public static final CategoryItemCreator CREATOR = new CategoryItemCreator(null);
}
