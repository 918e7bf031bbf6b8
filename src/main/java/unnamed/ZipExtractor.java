package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip stream into a folder, keeping the entries' relative paths.
 */
public class ZipExtractor {

    private static final String TAG = ZipExtractor.class.getSimpleName();

    /**
     * Returns false when the stream can't be read; files written before the failure stay.
     */
    public static boolean extract(InputStream zip, String destDir) {
        // A single buffer is reused for every entry.
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(zip)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries need not be preceded by their directory entry, so the parent folders are
                // created here.
                file.getParentFile().mkdirs();
                // An existing file at the path is overwritten.
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // read returns data of the current entry only and stops at that entry's end.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // A failure on any entry stops the whole extraction.
            Log.e(TAG, "extract " + e);
            return false;
        }
    }
}
