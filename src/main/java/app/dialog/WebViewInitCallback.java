/*
 * Pre-init callback for the QbSdk web view core that ignores core-init completion and logs, under
 * the tag app, whether the X5 view was used.
 */
package app.dialog;

import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public final class WebViewInitCallback implements QbSdk.PreInitCallback {
    @Override
    public final void onCoreInitFinished() {
    }

    @Override
    public final void onViewInitFinished(boolean isX5) {
        Log.d("app", " onViewInitFinished is " + isX5);
    }
}
