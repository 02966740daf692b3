package app.storage;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/** Writes what a page hands over as Base64 into a file. */
public final class FileSaver {
    public static void saveBase64(String base64, String path) throws IOException {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
