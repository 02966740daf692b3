package app.worker;

import android.content.Context;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;

import app.browser.WebViewActivity;
import app.ui.DownloadStarter;
import app.ui.TaskUtils;

/**
 * One piece of work handed to a thread: 1 carries a Context and a finished File for
 * DialogClickListener, 3 runs a javascript: command in the page, 5 hands a download address to
 * handleUrl, 7 grants a page's PermissionRequest, 9 shows a toast, 11 hands a task's result on.
 */
public final class DispatchTask implements Runnable {
    public final Object argument;
    public final Object target;
    public final int kind;

    public DispatchTask(Object argument, int kind, Object target) {
        this.argument = argument;
        this.kind = kind;
        this.target = target;
    }

    public DispatchTask(Object argument, Object target, int kind, boolean unused) {
        this(argument, kind, target);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                ((WebViewActivity) argument).loadUrl((String) target);
                return;
            case 5:
                WebViewActivity host = ((DownloadStarter) argument).host;
                host.handleUrl(host, (String) target);
                return;
            case 7:
                PermissionRequest request = (PermissionRequest) target;
                request.grant(request.getResources());
                return;
            case 9:
                Toast.makeText((Context) argument, (String) target, Toast.LENGTH_LONG).show();
                return;
            case 11:
                ((TaskUtils.TaskResultHolder) argument).onResult(target);
                return;
            default:
        }
    }
}
