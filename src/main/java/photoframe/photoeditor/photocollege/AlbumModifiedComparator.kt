/*
 * Orders entries by the last-modified time of the file at pathFile, newest first; a missing file
 * reads as 0 and sorts last.
 */
package photoframe.photoeditor.photocollege

import photoframe.photoeditor.model.ImageModel
import java.io.File

object AlbumModifiedComparator : Comparator<ImageModel> {
    override fun compare(o1: ImageModel, o2: ImageModel): Int {
        val file1 = File(o1.pathFile)
        val file2 = File(o2.pathFile)
        if (file1.lastModified() > file2.lastModified()) {
            return -1
        } else if (file1.lastModified() < file2.lastModified()) {
            return 1
        }
        return 0
    }
}
