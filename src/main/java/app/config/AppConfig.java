/*
 * Holds the app's settings as mutable static fields with defaults, so any code can read or change
 * them without an instance. The abstract class also implements the cube-views pull-to-refresh
 * handler by passing both of the library's callbacks on to two abstract methods that a subclass
 * must supply, and it keeps no state of its own for refreshing.
 */
package app.config;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The app's settings, read by the code as static fields, and the base of the pull-to-refresh
 * handler: a pull may start where isAtTop allows it, and starts reloadPage.
 */
public abstract class AppConfig implements PtrHandler {
    // Start
    public static String homeUrl = "http://127.0.0.1:8080/";
    public static boolean useX5 = true;
    public static boolean startPageEnabled = true;
    public static boolean showCountdown = true;
    public static boolean privacyDialogEnabled = false;
    public static boolean busy = false;

    // Window and bars
    public static boolean fullscreen = false;
    public static boolean fullscreenAfterHide = false;
    public static String statusBarColor = "";
    public static String themeColor = "";
    public static String orientation = "";
    public static String expectedValue = "landscape";
    public static boolean allowScreenshots = true;
    public static boolean showTopBar = true;
    public static boolean showBottomBar = true;

    // Browsing
    public static String allowedUrlParts = "";
    public static String injectedScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean extraScriptEnabled = false;
    public static boolean extraSetupDisabled = false;
    public static boolean pullToRefresh = false;
    public static boolean longPressEnabled = true;
    public static boolean downloadsEnabled = true;
    public static boolean backKeyNavigates = true;
    public static boolean confirmExit = false;
    public static boolean skipCustomView = false;
    public static boolean showPopupOnCustom = true;

    // Start-up checks
    public static boolean showNotice = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeDismissible = true;
    public static boolean checkUpdate = false;
    public static String updateUrl = "http://127.0.0.1:8080/update.xml";
    public static boolean forceUpdate = false;
    public static boolean activationEnabled = true;
    public static String activationServer = "";
    public static String activationAppKey = "";
    public static String umengAppKey = "";
    public static boolean requestPermissions = false;
    // Four groups, in order: location, camera, microphone, storage
    public static String permissionFlags = "false,false,false,false";

    /**
     * Called on each pull attempt before a refresh may begin; returning false blocks that pull.
     */
    public abstract boolean isAtTop(View content);

    /**
     * Reached only through onRefreshBegin, once the library has started a refresh.
     */
    public abstract void reloadPage(PtrFrameLayout frame);

    /**
     * The header view is ignored; only the content view decides whether a refresh may start.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return isAtTop(content);
    }

    /**
     * The frame is passed on unchanged so the subclass can act on the refresh it belongs to.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        reloadPage(frame);
    }
}
