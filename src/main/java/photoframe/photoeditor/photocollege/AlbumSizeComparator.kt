/*
 * Orders entries by the byte length of the file at pathFile, largest first; a missing file has
 * length 0 and sorts last.
 */
package photoframe.photoeditor.photocollege

import photoframe.photoeditor.model.ImageModel
import java.io.File

object AlbumSizeComparator : Comparator<ImageModel> {
    override fun compare(o1: ImageModel, o2: ImageModel): Int {
        val file1 = File(o1.pathFile)
        val file2 = File(o2.pathFile)
        val size1 = file1.length()
        val size2 = file2.length()
        if (size1 > size2) {
            return -1
        } else if (size1 < size2) {
            return 1
        }
        return 0
    }
}
