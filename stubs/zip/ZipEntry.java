// Stand-in for the ZIP entry the app names zip.ZipEntry (an entry of a zip.ZipArchive, see
// there), which can't be had here. It wraps a net.lingala.zip4j file header.
package zip;

import net.lingala.zip4j.model.FileHeader;

public class ZipEntry {

    final FileHeader header;

    ZipEntry(FileHeader header) {
        this.header = header;
    }

    /** The entry's name (its path inside the archive). */
    public String getName() {
        return header.getFileName();
    }
}
