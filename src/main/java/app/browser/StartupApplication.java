package app.browser;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tencent.smtt.sdk.QbSdk;

import app.dialog.WebViewInitCallback;

/** The app's Application: keeps the main thread's handler and id, and starts the X5 core. */
public class StartupApplication extends Application {
    public static boolean enabled;
    public static boolean debugMode;
    public static Handler mainHandler;
    public static int mainThreadId;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        mainThreadId = Process.myTid();
        QbSdk.initX5Environment(this, new WebViewInitCallback());
    }
}
