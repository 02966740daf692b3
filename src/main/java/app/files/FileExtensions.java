/*
 * Reads up to the first 8 bytes of a file and returns the extension of the first SIGNATURES entry
 * whose bytes open the file, or "bin" when the file can't be read or no entry matches. Each entry
 * pairs an extension with the int values its leading bytes must equal, one int per byte.
 */
package app.files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Names a file's type from its leading bytes. */
public final class FileExtensions {
    private static final Object[][] SIGNATURES = {
            {"png", new int[]{0x89, 'P', 'N', 'G'}},
            {"jpg", new int[]{0xFF, 0xD8, 0xFF}},
            {"gif", new int[]{'G', 'I', 'F', '8'}},
            {"bmp", new int[]{'B', 'M'}},
            {"pdf", new int[]{'%', 'P', 'D', 'F'}},
            {"zip", new int[]{'P', 'K', 3, 4}},
            {"mp3", new int[]{'I', 'D', '3'}},
    };

    public FileExtensions(Context context) {
    }

    /** The extension, without its dot, that the file's leading bytes call for; "bin" when none does. */
    public static String getExtension(File file) {
        byte[] head = new byte[8];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            read = in.read(head);
        } catch (IOException e) {
            return "bin";
        }
        for (Object[] signature : SIGNATURES) {
            int[] bytes = (int[]) signature[1];
            // A signature longer than what was read can't match; an empty file makes read return
            // -1, so every entry fails here and the result is "bin".
            boolean matches = read >= bytes.length;
            for (int i = 0; matches && i < bytes.length; i++) {
                // Java bytes are signed, so a 0xFF byte reads as -1; masking with 0xFF gives 255,
                // which compares equal to the table's 0xFF.
                matches = (head[i] & 0xFF) == bytes[i];
            }
            if (matches) {
                return (String) signature[0];
            }
        }
        return "bin";
    }
}
