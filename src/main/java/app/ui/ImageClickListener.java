/*
 * Downloads url to the public Downloads folder when its view is clicked. onClick cancels any
 * earlier download, then submits a FileNameTask that runs call() off the main thread and answers
 * onResult through the main Handler. The Future is kept in StateHolder.running, so
 * StateHolder.clear() can interrupt it. call() posts progress to statusView for each chunk, and
 * onResult offers to open the finished file.
 */
package app.ui;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.R;
import app.browser.StartupApplication;
import app.browser.WebViewActivity;
import app.dialog.ScanUtils;
import app.dialog.UiUtils;
import app.state.StateHolder;
import app.worker.DispatchTask;

/**
 * Downloads url into the Downloads folder, showing its progress in the overlay. A finished file is
 * offered to open; StateHolder.clear() stops the download.
 */
public final class ImageClickListener implements View.OnClickListener, TaskUtils.CallableTask, TaskUtils.TaskResultHolder {
    public final WebViewActivity activity;
    public final String url;
    public final int kind;

    public ImageClickListener(WebViewActivity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // The two buttons swap their enabled states while a download runs, and onResult swaps them
        // back.
        activity.leftButton.setEnabled(false);
        activity.rightButton.setEnabled(true);
        activity.statusView.setText(url);
        FileNameTask task = new FileNameTask();
        task.activity = this;
        task.path = this;
        task.owner = StartupApplication.mainHandler;
        // Cancelling first leaves only the new download tracked in StateHolder.
        StateHolder.clear();
        StateHolder.running = UiUtils.getRequestCallback().submit(task);
    }

    @Override
    public final Object call() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        long length = connection.getContentLengthLong();
        // A name cached in ScanUtils.cache for this exact url takes priority over the url's last
        // path segment.
        String name = ScanUtils.cache != null && ScanUtils.cache.containsKey(url)
                ? (String) ScanUtils.cache.get(url) : Uri.parse(url).getLastPathSegment();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        // getName keeps only the last part of the name, so "x/y.pdf" is saved as y.pdf directly in
        // Downloads; when there is no name at all, the file is called download.
        File file = new File(folder, name == null ? "download" : new File(name).getName());
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                // cancel(true) interrupts this thread. The flag is checked once per chunk of up to
                // 8192 bytes, and a cancelled download deletes its partial file and returns null.
                if (Thread.currentThread().isInterrupted()) {
                    out.close();
                    file.delete();
                    return null;
                }
                out.write(buffer, 0, count);
                done += count;
                // A length of -1 (unknown) or 0 switches to a byte count; otherwise, for example,
                // 8192 of 40960 bytes gives 819200 / 40960 = 20%.
                String progress = length > 0 ? done * 100 / length + "%" : done + " B";
                // Views may only be touched on the main thread, so each update is posted to the
                // main Handler rather than set here.
                StartupApplication.mainHandler.post(() -> activity.statusView.setText(progress));
            }
        }
        return file;
    }

    @Override
    public final void onResult(Object result) {
        activity.leftButton.setEnabled(true);
        activity.rightButton.setEnabled(false);
        // Anything but a File, such as the null that a cancelled download returns, shows the
        // failure text.
        if (!(result instanceof File)) {
            activity.statusView.setText(R.string.download_failed);
            return;
        }
        String path = ((File) result).getPath();
        activity.statusView.setText(path);
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.file_path_notification, path))
                .setPositiveButton(R.string.open, new DialogClickListener(1, new DispatchTask(activity, result, 1, false)))
                .setNegativeButton(R.string.cancel, new DismissOrExitListener(2))
                .show();
    }
}
