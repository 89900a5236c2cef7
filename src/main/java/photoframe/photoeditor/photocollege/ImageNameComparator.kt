/*
 * Orders by name with case-sensitive String.compareTo; a null name throws.
 */
package photoframe.photoeditor.photocollege

import photoframe.photoeditor.model.ImageModel

object ImageNameComparator : Comparator<ImageModel> {
    override fun compare(o1: ImageModel, o2: ImageModel): Int {
        return o1.name!!.compareTo(o2.name!!)
    }
}
