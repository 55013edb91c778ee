// Stand-in for the ZIP reader the app names zip.ZipArchive (the one StartupCheckTask opens the
// downloaded, password-protected frame archives with), which can't be had here. A small
// replacement that hands the reading and the decryption on to net.lingala.zip4j.
//
// The caller gives the file name encoding to the constructor and the password as bytes through
// setPassword; setEncrypted(true) says the entries are encrypted, so the password is used when an
// entry is read. The password bytes are handed to zip4j as UTF-8 text (zip4j encodes passwords
// as UTF-8 again), so the bytes zip4j checks are the bytes the caller gave.
package zip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZipArchive implements Closeable {

    private final ZipFile zipFile;
    private byte[] password;
    private boolean encrypted;

    public ZipArchive(String path, String encoding) throws IOException {
        this.zipFile = new ZipFile(path);
        this.zipFile.setCharset(Charset.forName(encoding));
    }

    public void setPassword(byte[] password) {
        this.password = password == null ? null : password.clone();
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /** The archive's entries, in the archive's order. */
    public Iterator<ZipEntry> getEntries() throws IOException {
        List<ZipEntry> entries = new ArrayList<>();
        for (FileHeader header : zipFile.getFileHeaders()) {
            entries.add(new ZipEntry(header));
        }
        return entries.iterator();
    }

    /** The entry's contents, decrypted with the password when the archive is set encrypted. */
    public InputStream getInputStream(ZipEntry entry) throws IOException {
        if (encrypted && password != null) {
            zipFile.setPassword(new String(password, StandardCharsets.UTF_8).toCharArray());
        }
        return zipFile.getInputStream(entry.header);
    }

    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
