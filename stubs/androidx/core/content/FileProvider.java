// Stand-in for androidx.core's FileProvider, which no registry here serves: only the member
// the app calls, building the content address under which a provider would share a file.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("root").appendEncodedPath(Uri.encode(file.getAbsolutePath(), "/").substring(1)).build();
    }
}
