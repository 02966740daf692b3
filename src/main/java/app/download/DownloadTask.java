/*
 * Saves a data URL handed over from page script as a file in local storage, then shows its path in
 * a toast and passes the file to the media scanner. run() first refuses a supplied name whose path
 * would leave the target folder, requests the storage permission above API 21, and continues only
 * if WebViewActivity.checkStoragePermission() returns true. With no name it builds one from a
 * prefix, four random characters and the extension MimeTypeMap gives for the URL's MIME type. The
 * base64 text after the first comma is written out, and a placeholder suffix is swapped for an
 * extension detected from the written file. Both mode branches run the same steps.
 */
package app.download;

import app.R;
import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.dialog.ScanUtils;
import app.files.FileExtensions;
import app.permission.PermissionChecker;
import app.request.PermissionRequester;
import app.storage.FileSaver;
import app.ui2.MediaScanner;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public final class DownloadTask implements Runnable {

    /**
     * Context for toasts, permission calls, extension detection and media scanning; run() casts it
     * to WebViewActivity inside the try, so any other Activity ends in the generic error toast.
     */
    public final Activity activity;
/**
 * fileName may be empty, in which case run() invents one; dataUrl is expected as
 * scheme:type;...,payload because the type is cut between ':' and ';' and the data taken after
 * ','.
 */
public final String fileName;public final String dataUrl;
    /**
     * Chooses a switch branch in run(); both branches perform the same steps, so a change must be
     * made in each.
     */
    public final int mode;

    public DownloadTask(Activity activity, String name, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        fileName = name;
        dataUrl = url;
        emptyText();
    }

    @Override public final void run() {
        // Each message, path and character set used below comes from decodeText followed by
        // UrlCodec.decodeUrl.
        String directoryName = UrlCodec.decodeUrl(decodeText(""));
        String outOfMemoryText = UrlCodec.decodeUrl(decodeText(""));
        String pathPrefix = UrlCodec.decodeUrl(decodeText(""));
        String permissionPackage = UrlCodec.decodeUrl(decodeText(""));
        String requiredPermission = UrlCodec.decodeUrl(decodeText(""));
        String namePrefix = UrlCodec.decodeUrl(decodeText(""));
        String randomCharacters = UrlCodec.decodeUrl(decodeText(""));
        String placeholderSuffix = UrlCodec.decodeUrl(decodeText(""));
        String effectiveFileName = fileName;
        String payload = dataUrl;

        String invalidNameText = UrlCodec.decodeUrl(decodeText(""));

        // Empty names skip this test because a generated name is built from fixed parts; a
        // supplied name such as ../x.bin, whose canonical path escapes the folder, is refused
        // before any permission request or write.
        if (!effectiveFileName.equals("") && !isInsideFolder(pathPrefix, effectiveFileName)) {
            ScanUtils.showToast(activity, invalidNameText);
            return;
        }

        switch (mode) {
            case 0:
                try {
                    // Runtime permissions are requested only above API 21; if
                    // checkStoragePermission() then returns false, the save is skipped with no
                    // toast.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        if (PermissionChecker.checkSelfPermission(activity, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionRequester.requestPermissions(
                              activity, new String[] {permissionPackage, requiredPermission});
                        }
                    }

                    if (((WebViewActivity) activity).checkStoragePermission()) {
                        String extension;
                        if (effectiveFileName.equals("")) {
                            // No name given: build one from the data URL's MIME type
                            MimeTypeMap typeMap = MimeTypeMap.getSingleton();
                            // For data:image/png;base64,AAAA the first substring stops at index 14
                            // giving data:image/png, and cutting after the ':' at index 4 leaves
                            // image/png. A URL with no ';' makes substring throw, which ends in
                            // the catch-all toast.
                            String extractedContentType =
                              payload.substring(0, payload.indexOf(";")).substring(
                                payload.indexOf(":") + 1);
                            // Null for a type MimeTypeMap does not know, which is refused with a
                            // toast just below.
                            extension = typeMap.getExtensionFromMimeType(extractedContentType);

                            if (extension == null) {
                                ScanUtils.showToast(activity, invalidNameText);
                                return;
                            }
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder text = new StringBuilder(4);
                            // Picks four characters by index 0 to 35, so randomCharacters needs at
                            // least 36 characters or charAt throws; the result is prefix, four
                            // characters, a dot and the extension, such as prefix + k3x9.png.
                            for (int i = 0; i < 4; i++) {
                                text.append(randomCharacters.charAt(random.nextInt(36)));
                            }
                            builder.append(namePrefix);
                            builder.append(text);
                            builder.append(".");
                            builder.append(extension);
                            effectiveFileName = builder.toString();
                        }
                        // A generated name always passes here since it contains a dot; only a
                        // supplied name without one is refused.
                        if (!effectiveFileName.contains(".")) {
                            ScanUtils.showToast(activity, invalidNameText);
                        } else {

                            // Only the text after the first comma is the base64 data; a payload
                            // without a comma is passed on whole. A very large data URL can
                            // exhaust memory when the substring is taken, and that case gets its
                            // own toast.
                            if (payload.contains(",")) {
                                try {
                                    payload = payload.substring(payload.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    ScanUtils.showToast(activity, outOfMemoryText);
                                    return;
                                }
                            }

                            File directory = new File(directoryName);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            // The prefix is joined to the name with no separator added, so it has
                            // to end with one for the file to land inside the folder.
                            String pathToFile = pathPrefix + effectiveFileName;

                            FileSaver.saveBase64(payload, pathToFile);

                            // Swap the placeholder suffix for the extension detected from the file
                            if (pathToFile.endsWith(placeholderSuffix)) {
                                new FileExtensions(activity);
                                // The extension is read from the file just written, so this step
                                // must come after saveBase64.
                                String renamedPath = pathToFile.replace(placeholderSuffix,
                                  "." + FileExtensions.getExtension(new File(pathToFile)));
                                new File(pathToFile).renameTo(new File(renamedPath));
                                pathToFile = renamedPath;
                            }

                            // Uses the final path, so after a rename the toast shows the new name.
                            ScanUtils.showToast(
                              activity, String.format(activity.getString(R.string.file_path_notification),
                                pathToFile));

                            MediaScanner.scanFile(activity, new File(pathToFile));
                        }
                    }
                } catch (Exception e) {
                    // Any exception above, such as a failed cast, a malformed data URL or a short
                    // character set, ends here in a generic toast instead of leaving run().
                    ScanUtils.showToast(activity, UrlCodec.decodeUrl(decodeText("")));
                }
                return;
            default:
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        if (PermissionChecker.checkSelfPermission(activity, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionRequester.requestPermissions(
                              activity, new String[] {permissionPackage, requiredPermission});
                        }
                    }

                    if (((WebViewActivity) activity).checkStoragePermission()) {
                        String extension;
                        if (effectiveFileName.equals("")) {
                            // No name given: build one from the data URL's MIME type
                            MimeTypeMap typeMap = MimeTypeMap.getSingleton();
                            String extractedContentType =
                              payload.substring(0, payload.indexOf(";")).substring(
                                payload.indexOf(":") + 1);
                            extension = typeMap.getExtensionFromMimeType(extractedContentType);

                            if (extension == null) {
                                ScanUtils.showToast(activity, invalidNameText);
                                return;
                            }
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder text = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                text.append(randomCharacters.charAt(random.nextInt(36)));
                            }
                            builder.append(namePrefix);
                            builder.append(text);
                            builder.append(".");
                            builder.append(extension);
                            effectiveFileName = builder.toString();
                        }
                        if (!effectiveFileName.contains(".")) {
                            ScanUtils.showToast(activity, invalidNameText);
                        } else {

                            if (payload.contains(",")) {
                                try {
                                    payload = payload.substring(payload.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    ScanUtils.showToast(activity, outOfMemoryText);
                                    return;
                                }
                            }

                            File directory = new File(directoryName);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            String pathToFile = pathPrefix + effectiveFileName;

                            FileSaver.saveBase64(payload, pathToFile);

                            // Swap the placeholder suffix for the extension detected from the file
                            if (pathToFile.endsWith(placeholderSuffix)) {
                                new FileExtensions(activity);
                                String renamedPath = pathToFile.replace(placeholderSuffix,
                                  "." + FileExtensions.getExtension(new File(pathToFile)));
                                new File(pathToFile).renameTo(new File(renamedPath));
                                pathToFile = renamedPath;
                            }

                            ScanUtils.showToast(
                              activity, String.format(activity.getString(R.string.file_path_notification),
                                pathToFile));

                            MediaScanner.scanFile(activity, new File(pathToFile));
                        }
                    }
                } catch (Exception e) {
                    ScanUtils.showToast(activity, UrlCodec.decodeUrl(decodeText("")));
                }
                return;
        }
    }


    /**
     * Takes the folder as the parent of prefix + x, so a prefix of /data/files/ gives /data/files.
     * Canonical paths collapse .. segments and symbolic links before the startsWith test, and a
     * missing parent or an I/O error counts as outside.
     */
    private static boolean isInsideFolder(String prefix, String name) {
        try {
            File base = new File(prefix + "x").getAbsoluteFile().getParentFile();
            if (base == null) {
                return false;
            }
            String basePath = base.getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/files2 from matching
            // /data/files.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return new File(prefix + name).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public static void noteTrace(String key, String value) {

    }

    public static String emptyText() {
        return "";
    }

    /**
     * Base64-decodes the argument, keeps element 1 of a split on the literal passed to split, then
     * applies three replace steps; any failure while decoding or indexing hands back the argument
     * unchanged.
     */
    public static String decodeText(String encodedText) {
        String decodedText;
        try {
            byte[] encodedTextBytes = Base64.decode(encodedText, Base64.DEFAULT);
            String rawText = new String(encodedTextBytes);
            emptyText();
            // Throws when the split yields fewer than two parts, and the catch then returns the
            // input as given.
            decodedText = rawText.split("")[1];
        } catch(Exception e) {
            emptyText();
            return encodedText;
        }
        emptyText();
        emptyText();
        noteTrace("'", "'");
        // Turns backslash-escaped quotes back into plain quotes.
        decodedText = decodedText.replace("\\'", "'");
        emptyText();
        emptyText();
        noteTrace("\n", "\n");
        decodedText = decodedText.replace("", "\n");
        emptyText();
        emptyText();
        decodedText = decodedText.replace("", "");
        emptyText();
        return decodedText;
    }

}
