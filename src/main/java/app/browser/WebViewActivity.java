/*
 * Runs the in-app browser: one activity hosts either an X5 web view (when webHost is a
 * BaseWebView, the x5WebView field is used) or a system web view (sysWebHolder), and nearly every
 * method branches on that test before acting. onCreate configures the window, reads the stored
 * privacy answer from ValueCache, registers with EventBus, wires toolbar and start-page listeners,
 * runs activation checks and posts message 1 to uiHandler. Later calls such as loadStartUrl,
 * loadUrl and updateNavButtons rely on the views found there. The three ValueCallback fields hold
 * pending file-chooser requests; each one is answered once and then set to null.
 */
package app.browser;

import app.R;

import app.config.AppConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import app.ui.ActionDialogListener;
import app.ui.ButtonClickListener;
import app.ui.CancelListener;
import app.ui.ClickRetryListener;
import app.ui.DismissCountdownTimer;
import app.ui.DismissOrExitListener;
import app.ui.FileNameTask;
import app.ui.FocusChangeHandler;
import app.ui.MessageDialog;
import app.ui.NoOpTouchListener;
import app.ui.SearchKeyListener;
import app.ui.SearchTextWatcher;

import app.webview.ClickableWebView;
import app.webview.TouchWebView;
import app.webview.base.BaseWebView;

import app.dialog.CustomDialog;
import app.dialog.DialogParams;

import app.permission.PermissionChecker;

import app.dialog.ExitOnClickListener;
import app.dialog.ScanUtils;
import app.dialog.SettingsClickListener;
import app.dialog.TextHolder;
import app.dialog.UiUtils;
import app.dialog.UpdateChecker;
import app.dialog.ValueCache;
import app.dialog.WebMessageHandler;

import app.worker.DispatchTask;
import app.download.GeoPermissionListener;
import app.ui2.MediaScanner;
import app.alert.DialogBuilder;
import app.request.PermissionRequester;

public class WebViewActivity extends Activity {

    /**
     * Built once when the class loads, by passing each encoded literal through decodeText and then
     * UrlCodec.decodeUrl, the same two steps used for every other string in this class.
     */
    public static final String[] urlPrefixes = new String[]{
            UrlCodec.decodeUrl(decodeText("")),
            UrlCodec.decodeUrl(decodeText(""))
    };

    /**
     * Static and set when the class loads, so the two-second double-press window in handleExit
     * counts from class load until the first toast stamps a new time.
     */
    public static long lastBackPressTime = System.currentTimeMillis();
    /**
     * Shared main-thread handler from the application object, so work posted here runs on the UI
     * thread.
     */
    public final Handler mainHandler = StartupApplication.mainHandler;
    public WebView systemWebView;
    public ClickableWebView sysWebHolder;
    public TouchWebView x5WebView;
    /**
     * Its runtime type chooses the engine: a BaseWebView means the X5 path, anything else means
     * the system path through sysWebHolder.
     */
    public ViewGroup webHost;
    public ViewGroup startPage;
    public LinearLayout toolbarLayout;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton homeButton;
    public ImageButton menuButton;
    public EditText urlInput;
    public ImageView logoView;
    /**
     * Filled by loadStartUrl with the chosen home address plus the appended query and device key.
     */
    public String currentUrl = "";
    /**
     * Taken from the launching intent's data in onCreate; when non-null, loadStartUrl loads it
     * instead of the home address.
     */
    public URL startUrl;
    public ProgressBar loadProgress = null;
    /**
     * X5 multi-file chooser callback, answered by onActivityResult, handleFileChooserResult or
     * cancelFileCallbacks and then nulled.
     */
    public ValueCallback filePathsCallback;
    public ValueCallback singleFileCallback;
    /**
     * System web view chooser callback, used only when webHost is not a BaseWebView.
     */
    public android.webkit.ValueCallback systemFilePathsCallback;
    /**
     * Delivered as the result for request code 11 in onActivityResult, whichever callback is
     * pending.
     */
    public Uri pendingImageUri;
    /**
     * Written by checkStoragePermission and by onRequestPermissionsResult for request code 1.
     */
    public boolean storagePermissionGranted = false;
    public CustomDialog loadingDialog;
    public TextView statusView, hintView;
    public Button leftButton, rightButton, bottomButton;
    public View overlayView;
    /**
     * Set to this at the start of onCreate; handleExit and setFullscreenUi reach strings and the
     * window through it.
     */
    public WebViewActivity activityRef;
    public PopupWindow menuPopup;
    public FrameLayout privacyFrame;
    public FrameLayout webFrame;

    /**
     * Base64-decodes the argument with flags 0, splits the text and keeps the second piece, then
     * applies three replacements. Any failure, such as invalid Base64 or fewer than two pieces
     * after the split, returns the argument unchanged instead of throwing.
     */
    public static String decodeText(String base64) {
        String part;
        try {
            part = new String(Base64.decode(base64, 0)).split("")[1];
        } catch (Exception e) {
            return base64;
        }
        return part.replace("\\'", "'")
                .replace("", "\n")
                .replace("", "");
    }

    /**
     * Bound to this activity; onCreate schedules message 1 on it and onDestroy drops every pending
     * message.
     */
    public final WebMessageHandler uiHandler = new WebMessageHandler(this);

    private static String escapeForScript(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ':' || c == '/' || c == '.' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }


    /**
     * True when the url starts with any of four decoded prefixes; the checks stop at the first
     * match.
     */
    public static boolean hasKnownPrefix(WebViewActivity activity, String url) {
        return url.startsWith(UrlCodec.decodeUrl(decodeText("")))
                || url.startsWith(UrlCodec.decodeUrl(decodeText("")))
                || url.startsWith(UrlCodec.decodeUrl(decodeText("")))
                || url.startsWith(UrlCodec.decodeUrl(decodeText("")));
    }

    /**
     * Parses an intent-scheme URI and starts an activity for it, with a decoded fallback intent
     * when nothing resolves.
     */
    public static void openIntentUri(WebViewActivity activity, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Web content must not be able to target arbitrary components
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // When no activity resolves, the parsed intent is replaced: urls containing the
            // decoded marker get an intent with a decoded action and the url as data, and all
            // others get a decoded action with the url.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                if (url.contains(UrlCodec.decodeUrl(decodeText("")))) {
                    intent = new Intent(UrlCodec.decodeUrl(decodeText("")));
                    intent.setData(Uri.parse(url));
                } else {
                    intent = new Intent(UrlCodec.decodeUrl(decodeText("")), Uri.parse(url));
                }
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Parse errors and a missing activity both land here; the exception is logged and
            // nothing is started.
            Log.e("==", e.getMessage());
        }
    }

    /**
     * Lists activities matching a decoded action and category, then explicitly launches the first
     * one whose application label contains one of three decoded words. If none matches, it shows a
     * chooser for a view-style intent, and does nothing when no app can handle the url.
     */
    public static void openInBrowser(Activity activity, String url) {
        PackageManager packageManager = activity.getPackageManager();
        Intent queryIntent = new Intent(UrlCodec.decodeUrl(decodeText("")), null);
        queryIntent.addCategory(UrlCodec.decodeUrl(decodeText("")));
        List<ResolveInfo> list = packageManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String action = UrlCodec.decodeUrl(decodeText(""));
        if (list != null && list.size() > 0) {
            for (ResolveInfo info : list) {
                // Labels are lower-cased with Locale.ROOT so the substring tests do not change
                // with the device language.
                String label = packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString()
                        .toLowerCase(Locale.ROOT);
                if (!label.contains(UrlCodec.decodeUrl(decodeText("")))
                        && !label.contains(UrlCodec.decodeUrl(decodeText("")))
                        && !label.contains(UrlCodec.decodeUrl(decodeText("")))) {
                    continue;
                }
                Intent intent = new Intent();
                intent.setAction(action);
                intent.setData(Uri.parse(url));
                ActivityInfo activityInfo = info.activityInfo;
                intent.setClassName(activityInfo.packageName, activityInfo.name);
                activity.startActivity(intent);
                // Only the first matching app is launched, so the order returned by
                // queryIntentActivities decides which app opens.
                return;
            }
        }
        // No preferred app found: fall back to a chooser
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setData(Uri.parse(url));
        // The chooser is shown only when at least one activity resolves; startActivity would
        // otherwise throw.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.open_with)));
        }
    }


    /**
     * Delivered on the main thread by EventBus. Type 33221 loads holder.label and type 332341
     * starts DismissCountdownTimer in mode 1; the two tests are independent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(TextHolder holder) {
        if (holder.type == 33221) {
            loadUrl(holder.label);
        }
        if (holder.type == 332341) {
            new DismissCountdownTimer(this, 1).start();
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs request code, result code and returned intent under the tag "==" for every result.
        Log.e("==", UrlCodec.decodeUrl(decodeText("")) + requestCode + UrlCodec.decodeUrl(decodeText("")) + resultCode + UrlCodec.decodeUrl(decodeText("")) + data);
        // On success with request code 11, the image URI prepared before the request is handed
        // back. On the X5 path the multi-file callback takes precedence over the single-file one.
        if (resultCode == RESULT_OK) {
            if (this.webHost instanceof BaseWebView) {
                if (requestCode == 11) {
                    if (this.filePathsCallback != null) {
                        this.filePathsCallback.onReceiveValue(new Uri[]{this.pendingImageUri});
                        this.filePathsCallback = null;
                    } else if (this.singleFileCallback != null) {
                        this.singleFileCallback.onReceiveValue(this.pendingImageUri);
                        this.singleFileCallback = null;
                    }
                }
            } else if (requestCode == 11 && this.systemFilePathsCallback != null) {
                this.systemFilePathsCallback.onReceiveValue(new Uri[]{this.pendingImageUri});
                this.systemFilePathsCallback = null;
            }
        } else if (resultCode == RESULT_CANCELED) {
            cancelFileCallbacks();
        }
        // Request code 10000 is the file picker. After a cancel the callbacks are already null, so
        // this block returns or does nothing.
        if (requestCode == 10000) {
            if (this.webHost instanceof BaseWebView) {
                if (this.singleFileCallback == null && this.filePathsCallback == null) {
                    return;
                }
                // Null unless the result is OK and carries an intent, so the single-file callback
                // receives null on failure.
                Uri uri = data != null && resultCode == RESULT_OK ? data.getData() : null;
                if (this.filePathsCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (this.singleFileCallback != null) {
                    this.singleFileCallback.onReceiveValue(uri);
                    this.singleFileCallback = null;
                }
            } else if (this.systemFilePathsCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public final void onBackPressed() {
        // Walks back through page history while possible; only an empty history reaches
        // handleExit.
        if (this.webHost instanceof BaseWebView) {
            if (this.webHost != null && this.x5WebView.canGoBack()) {
                this.x5WebView.goBack();
            } else {
                handleExit();
            }
        } else if (this.webHost != null && this.sysWebHolder.canGoBack()) {
            this.sysWebHolder.goBack();
        } else {
            handleExit();
        }
    }


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        boolean privacyAgreed;
        this.activityRef = this;
        // Fullscreen mode lets the layout extend under system bars and display cutouts, keeps the
        // screen on and hides the title. requestWindowFeature runs here because it must precede
        // setContentView.
        if (AppConfig.fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(layoutParams);
            getWindow().getDecorView().setSystemUiVisibility(5894);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // An empty colour string leaves the status bar as the theme sets it; a non-empty one must
        // be a format Color.parseColor accepts, or it throws.
        if (!"".equals(AppConfig.statusBarColor)) {
            UiUtils.applyStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }
        if (!"".equals(AppConfig.orientation)) {
            // A match with the decoded value locks portrait; any other non-empty value locks
            // landscape.
            setRequestedOrientation(decodeText("").equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // When the system brings an existing task forward with this new instance, the instance
        // finishes before inflating any views.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The privacy answer lives in ValueCache; a missing key falls back to a decoded default,
        // and agreement means equality with another decoded value.
        Hashtable values = ValueCache.values;
        String valueKey = UrlCodec.decodeUrl(decodeText(""));
        String privacyAnswer = values.containsKey(valueKey) ? (String) values.get(valueKey) : decodeText("");
        privacyAgreed = privacyAnswer.equals(decodeText(""));
        // With the start page disabled there is no privacy prompt, so the user counts as having
        // agreed.
        if (!AppConfig.startPageEnabled) {
            privacyAgreed = true;
        }
        // Analytics and runtime permission requests start only after agreement.
        if (privacyAgreed) {
            initAnalytics();
        }
        setContentView(R.layout.activity_main);
        // The orientation popup closes on outside touches; its two buttons use ButtonClickListener
        // codes 3 and 6.
        PopupWindow popupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.orientation_popup, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.menuPopup = popupWindow;
        popupWindow.setOutsideTouchable(true);
        popupWindow.getContentView().findViewById(R.id.popup_landscape).setOnClickListener(new ButtonClickListener(this, 3));
        popupWindow.getContentView().findViewById(R.id.popup_portrait).setOnClickListener(new ButtonClickListener(this, 6));
        EventBus tracker = EventBus.getDefault();
        boolean registered;
        // Registration happens only once, because EventBus rejects a second register call for the
        // same subscriber.
        synchronized (tracker) {
            registered = tracker.isRegistered(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        // getData may be null; the resulting exception is swallowed and startUrl stays null, so
        // the home address is used.
        if (intent != null) {
            try {
                this.startUrl = new URL(intent.getData().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception unused) {
            }
        }
        try {
            // Build.VERSION.SDK is the release number as a string; a parse failure is ignored and
            // hardware acceleration is simply not requested.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception unused2) {
        }
        this.startPage = findViewById(R.id.start_page);
        this.toolbarLayout = findViewById(R.id.toolbar_layout);
        // FLAG_SECURE blocks screenshots and screen recording of this window when the config
        // forbids them.
        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        this.backButton = findViewById(R.id.back);
        this.forwardButton = findViewById(R.id.forward);
        this.refreshButton = findViewById(R.id.refresh);
        this.homeButton = findViewById(R.id.home);
        this.urlInput = findViewById(R.id.url_input);
        this.menuButton = findViewById(R.id.menu);
        this.logoView = findViewById(R.id.logo);
        findViewById(R.id.top_bar).setVisibility(AppConfig.showTopBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottom_bar).setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);
        // Each ButtonClickListener receives an integer code that selects its action; the codes
        // wired here are 4, 5, 7, 8, 9 and 10.
        this.backButton.setOnClickListener(new ButtonClickListener(this, 4));
        this.forwardButton.setOnClickListener(new ButtonClickListener(this, 5));
        this.urlInput.setOnKeyListener(new SearchKeyListener(this));
        this.menuButton.setOnClickListener(new ButtonClickListener(this, 7));
        this.urlInput.setOnFocusChangeListener(new FocusChangeHandler(this, 0));
        this.urlInput.addTextChangedListener(new SearchTextWatcher(this, 0));
        this.homeButton.setOnClickListener(new ButtonClickListener(this, 8));
        this.refreshButton.setOnClickListener(new ButtonClickListener(this, 9));
        this.logoView.setOnClickListener(new ButtonClickListener(this, 10));
        // Posting with a 10 ms delay runs message 1 after onCreate has returned, when every view
        // used below has been found.
        this.uiHandler.sendEmptyMessageDelayed(1, 10L);
        if (AppConfig.showNotice) {
            // The notice dialog's cancel button uses ExitOnClickListener with the dismissible
            // flag, and its OK button uses GeoPermissionListener with the notice url.
            Dialog noticeDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.notice_title)).setMessage(AppConfig.noticeMessage).setCancelable(false).setNegativeButton(getString(R.string.dialog_cancel), new ExitOnClickListener(AppConfig.noticeDismissible)).setPositiveButton(getString(R.string.dialog_ok), new GeoPermissionListener(AppConfig.noticeUrl, 2, this)).create();
            if (!AppConfig.noticeDismissible) {
                noticeDialog.setCancelable(false);
            }
            noticeDialog.show();
        }
        if (AppConfig.checkUpdate) {
            // On SDK levels above 21, a pair of decoded permissions is requested if the first is
            // missing; the update check then runs on its own thread.
            if (Build.VERSION.SDK_INT > 21) {
                String permission = UrlCodec.decodeUrl(decodeText(""));
                if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.requestPermissions(this, new String[]{UrlCodec.decodeUrl(decodeText("")), permission});
                }
            }
            new Thread(new UpdateChecker(AppConfig.forceUpdate, this, AppConfig.updateUrl)).start();
        }
        // The label lets an expired activation break out of the whole block, skipping the device
        // checks below.
        activation:
        if (AppConfig.activationEnabled) {
            String str4 = AppConfig.activationServer;
            String str5 = AppConfig.activationAppKey;
            String decodeUrl = UrlCodec.decodeUrl(decodeText(""));
            int scanState = MediaScanner.state;
            // A non-empty stored expiry is parsed with Date(String). A date not after now shows a
            // non-cancellable dialog whose button opens SettingsClickListener with the server and
            // key.
            if (!getPreferences(0).getString(UrlCodec.decodeUrl(decodeText("")), "").equals("")) {
                String string = getPreferences(0).getString(decodeUrl, "");
                if (new Date(string).compareTo(new Date()) <= 0) {
                    // Stored expiry date has passed
                    AlertDialog expiredDialog = new AlertDialog.Builder(this).create();
                    expiredDialog.setMessage(UrlCodec.decodeUrl(decodeText("")));
                    expiredDialog.setTitle(UrlCodec.decodeUrl(decodeText("")));
                    expiredDialog.setCancelable(false);
                    SettingsClickListener settingsClickListener = new SettingsClickListener(this, str4, str5);
                    expiredDialog.setButton(-2, UrlCodec.decodeUrl(decodeText("")), settingsClickListener);
                    expiredDialog.show();
                    break activation;
                }
                // For a future expiry, a long toast shows the date formatted with a decoded
                // pattern between two decoded texts.
                StringBuilder sb = new StringBuilder(UrlCodec.decodeUrl(decodeText("")));
                DateFormat dateFormat = new SimpleDateFormat(UrlCodec.decodeUrl(decodeText("")));
                String expiry = getPreferences(0).getString(decodeUrl, "");
                sb.append(dateFormat.format(new Date(expiry)));
                Toast.makeText(this, sb.append(UrlCodec.decodeUrl(decodeText(""))).toString(), 1).show();
            }
            // If the stored state equals the decoded value, only a device-id mismatch shows the
            // info dialog; any other state shows it directly.
            if (getPreferences(0).getString(UrlCodec.decodeUrl(decodeText("")), "").equals(decodeText(""))) {
                if (!getPreferences(0).getString(UrlCodec.decodeUrl(decodeText("")), "").equals(UiUtils.getDeviceId(this))) {
                    UiUtils.showInfoDialog(this, str4, str5);
                }
            } else {
                UiUtils.showInfoDialog(this, str4, str5);
            }
        }
        // The start page appears only when enabled; loadStartUrl hides it again once a page starts
        // loading.
        this.startPage.setVisibility(AppConfig.startPageEnabled ? View.VISIBLE : View.GONE);
        new EditText(this).setOnTouchListener(new NoOpTouchListener(0));
        this.statusView = findViewById(R.id.download_status);
        this.leftButton = findViewById(R.id.download_left);
        this.rightButton = findViewById(R.id.download_right);
        this.bottomButton = findViewById(R.id.download_bottom);
        this.overlayView = findViewById(R.id.download_overlay);
        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Everything after this point sets up the start and privacy page, so it runs only when
        // that page is enabled.
        if (!AppConfig.startPageEnabled) {
            return;
        }
        this.systemWebView = findViewById(R.id.start_web);
        this.privacyFrame = findViewById(R.id.privacy_frame);
        this.webFrame = findViewById(R.id.web_frame);
        this.hintView = findViewById(R.id.hint);
        // Without agreement and with the privacy dialog enabled, the privacy frame is shown and
        // the hint hidden; otherwise the frame is hidden.
        if (!privacyAgreed && AppConfig.privacyDialogEnabled) {
            if (this.hintView != null) {
                this.hintView.setVisibility(View.GONE);
            }
            if (this.privacyFrame != null) {
                this.privacyFrame.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.privacyFrame != null) {
                this.privacyFrame.setVisibility(View.GONE);
            }
            if (AppConfig.privacyDialogEnabled) {
                // When the stored restart value differs from the decoded one, a fresh instance is
                // started and this one finishes. The code below still runs for this instance
                // before it closes.
                String restartKey = UrlCodec.decodeUrl(decodeText(""));
                String restartValue = values.containsKey(restartKey) ? (String) values.get(restartKey) : decodeText("");
                if (!restartValue.equals(decodeText(""))) {
                    startActivity(new Intent(this, WebViewActivity.class));
                    finish();
                }
            }
        }
        // Disagree and agree use codes 11 and 12; the start image and hint get ClickRetryListener
        // with the current agreement state.
        findViewById(R.id.privacy_disagree).setOnClickListener(new ButtonClickListener(this, 11));
        findViewById(R.id.privacy_agree).setOnClickListener(new ButtonClickListener(this, 12));
        findViewById(R.id.start_image).setOnClickListener(new ClickRetryListener(this, privacyAgreed, 0));
        findViewById(R.id.hint).setOnClickListener(new ClickRetryListener(this, privacyAgreed, 1));
        findViewById(R.id.privacy_link_one).setOnClickListener(new ButtonClickListener(this, 13));
        findViewById(R.id.privacy_link_two).setOnClickListener(new ButtonClickListener(this, 14));
        findViewById(R.id.web_frame_close).setOnClickListener(new ButtonClickListener(this, 0));
        // The hint starts hidden and is shown again only when no privacy prompt is pending and a
        // countdown is configured; DismissCountdownTimer mode 0 then starts.
        this.hintView.setVisibility(View.GONE);
        if (!AppConfig.privacyDialogEnabled || privacyAgreed) {
            this.hintView.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
            new DismissCountdownTimer(this, 0).start();
        }
    }


    /**
     * Pending handler messages are removed first, so none runs against a destroyed activity. Then
     * the active web view is destroyed and the EventBus registration from onCreate is undone.
     */
    @Override
    public final void onDestroy() {
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
        if (this.webHost != null) {
            if (this.webHost instanceof BaseWebView) {
                this.x5WebView.destroy();
            } else {
                this.sysWebHolder.destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Only when StartupApplication.debugMode is set does the back key do extra work: it clears the
     * flag, restores the configured orientation and bars, and steps back in history if
     * backKeyNavigates allows it.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && StartupApplication.debugMode) {
            StartupApplication.debugMode = false;
            if (!"".equals(AppConfig.orientation)) {
                setRequestedOrientation(decodeText("").equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setFullscreenUi(AppConfig.fullscreen);
            if (!AppConfig.backKeyNavigates) {
                return super.onKeyDown(keyCode, event);
            }
            if (this.webHost instanceof BaseWebView) {
                if (this.webHost != null && this.x5WebView.canGoBack()) {
                    this.x5WebView.goBack();
                    // Toolbar alpha is refreshed after going back only on SDK level 16 and above.
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        updateNavButtons();
                    }
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            } else if (this.webHost != null && this.sysWebHolder.canGoBack()) {
                this.sysWebHolder.goBack();
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    updateNavButtons();
                }
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Loads the new intent's data in the existing web view; the URL round trip rejects malformed
     * strings, which are only logged.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        if (intent != null && this.webHost != null && intent.getData() != null) {
            try {
                loadUrl(new URL(intent.getData().toString()).toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public final void onPause() {
        super.onPause();
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the storage request. An empty result array, as after an interrupted
        // request, counts as denied.
        if (requestCode == 1) {
            this.storagePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
    }


    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the same system UI flags as onCreate each time the window regains focus in
        // fullscreen mode.
        if (AppConfig.fullscreen && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }


    /**
     * Full alpha 255 marks an available direction and 120 dims an unavailable one, based on the
     * active engine's history. On the system path sysWebHolder must already be set.
     */
    public final void updateNavButtons() {
        if (this.webHost instanceof BaseWebView) {
            if (this.x5WebView.canGoBack()) {
                this.backButton.setAlpha(255);
            } else {
                this.backButton.setAlpha(120);
            }
            if (this.x5WebView.canGoForward()) {
                this.forwardButton.setAlpha(255);
                return;
            } else {
                this.forwardButton.setAlpha(120);
                return;
            }
        }
        if (this.sysWebHolder.canGoBack()) {
            this.backButton.setAlpha(255);
        } else {
            this.backButton.setAlpha(120);
        }
        if (this.sysWebHolder.canGoForward()) {
            this.forwardButton.setAlpha(255);
        } else {
            this.forwardButton.setAlpha(120);
        }
    }

    /**
     * Returns whether storage access is available now, showing a prompt dialog when it is not.
     * From SDK 30 it checks all-files access; from 23 to 29 it checks a decoded runtime
     * permission; below 23 it counts as granted.
     */
    public final boolean checkStoragePermission() {
        this.storagePermissionGranted = false;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 30) {
            if (!Environment.isExternalStorageManager()) {
                // Any earlier dialog is dismissed first, so at most one prompt is stored in
                // loadingDialog.
                if (this.loadingDialog != null) {
                    this.loadingDialog.dismiss();
                    this.loadingDialog = null;
                }
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                DialogParams params = dialogBuilder.params;
                params.title = params.context.getText(R.string.notice_title);
                params.message = params.context.getText(R.string.storage_needed);
                // The SDK 30 prompt offers cancel (DismissOrExitListener 0) and OK
                // (ActionDialogListener 0); the 23–29 prompt offers only OK with
                // ActionDialogListener 1.
                DismissOrExitListener dismissListener = new DismissOrExitListener(0);
                params.negativeButtonText = params.context.getText(R.string.dialog_cancel);
                params.negativeButtonListener = dismissListener;
                ActionDialogListener actionListener = new ActionDialogListener(this, 0);
                params.positiveButtonText = params.context.getText(R.string.dialog_ok);
                params.positiveButtonListener = actionListener;
                this.loadingDialog = dialogBuilder.create();
                this.loadingDialog.show();
            } else {
                this.storagePermissionGranted = true;
            }
        } else if (sdkInt >= 23) {
            if (PermissionChecker.checkSelfPermission(this, UrlCodec.decodeUrl(decodeText(""))) != PackageManager.PERMISSION_GRANTED) {
                if (this.loadingDialog != null) {
                    this.loadingDialog.dismiss();
                    this.loadingDialog = null;
                }
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                DialogParams params = dialogBuilder.params;
                params.title = params.context.getText(R.string.notice_title);
                params.message = params.context.getText(R.string.storage_needed);
                ActionDialogListener actionListener = new ActionDialogListener(this, 1);
                params.positiveButtonText = params.context.getText(R.string.dialog_ok);
                params.positiveButtonListener = actionListener;
                this.loadingDialog = dialogBuilder.create();
                this.loadingDialog.show();
            } else {
                this.storagePermissionGranted = true;
            }
        } else {
            this.storagePermissionGranted = true;
        }
        // False while a prompt is open; callers learn of a later grant through
        // storagePermissionGranted, not through this return value.
        return this.storagePermissionGranted;
    }

    /**
     * Enables cookies on the CookieManager of whichever engine webHost selects; the X5 and system
     * managers are separate.
     */
    public final void applyCookies() {
        if (this.webHost instanceof BaseWebView) {
            com.tencent.smtt.sdk.CookieManager.getInstance().setAcceptCookie(true);
        } else {
            android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    /**
     * Re-sets the current primary clip and then replaces it with empty text; a missing manager is
     * skipped and any exception is ignored.
     */
    public final void clearClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(UrlCodec.decodeUrl(decodeText("")));
        if (clipboardManager != null) {
            try {
                clipboardManager.setPrimaryClip(clipboardManager.getPrimaryClip());
                clipboardManager.setText("");
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Runs only when the X5 extension exists, passing a bundle of two decoded boolean options and
     * one integer option to a decoded misc method.
     */
    public final void applyX5Options() {
        if (this.x5WebView != null && this.x5WebView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(UrlCodec.decodeUrl(decodeText("")), true);
            bundle.putBoolean(UrlCodec.decodeUrl(decodeText("")), false);
            bundle.putInt(UrlCodec.decodeUrl(decodeText("")), 2);
            this.x5WebView.getX5WebViewExtension().invokeMiscMethod(UrlCodec.decodeUrl(decodeText("")), bundle);
        }
    }


    /**
     * With confirmExit set, asks in a dialog whose OK uses ActionDialogListener 3 and whose cancel
     * uses DismissOrExitListener 1. Otherwise a second press within 2000 ms ends the process.
     */
    public final void handleExit() {
        if (AppConfig.confirmExit) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.message = this.activityRef.getString(R.string.notice_title);
            messageDialog.htmlContent = getString(R.string.exit_question);
            String confirmText = this.activityRef.getString(R.string.dialog_ok);
            ActionDialogListener confirmListener = new ActionDialogListener(this, 3);
            messageDialog.positiveText = confirmText;
            messageDialog.positiveListener = confirmListener;
            String cancelText = getString(R.string.exit_cancel);
            DismissOrExitListener cancelListener = new DismissOrExitListener(1);
            messageDialog.negativeText = cancelText;
            messageDialog.negativeListener = cancelListener;
            messageDialog.show();
            return;
        }
        // Press back twice within two seconds to quit
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            Toast.makeText(getApplicationContext(), getString(R.string.press_again), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            // System.exit ends the whole process after finish, not just this activity.
            System.exit(0);
        }
    }

    /**
     * Starts Umeng when an app key is configured, then requests runtime permissions selected by
     * four comma-separated flags.
     */
    public final void initAnalytics() {
        if (!AppConfig.umengAppKey.equals("")) {
            UMConfigure.init(this, 1, null);
        }
        // Permissions are requested only when configured and only on SDK levels above 21.
        if (!AppConfig.requestPermissions || Build.VERSION.SDK_INT <= 21) {
            return;
        }
        boolean requestNeeded = false;
        String[] splitPermissions = AppConfig.permissionFlags.split(",");
        List<String> permissions = new ArrayList<>();
        // Any count other than four entries requests nothing. Boolean.parseBoolean treats every
        // entry that is not "true", ignoring case, as false.
        if (splitPermissions.length == 4) {
            boolean parseBoolean = Boolean.parseBoolean(splitPermissions[0]);
            boolean parseBoolean2 = Boolean.parseBoolean(splitPermissions[1]);
            boolean parseBoolean3 = Boolean.parseBoolean(splitPermissions[2]);
            boolean parseBoolean4 = Boolean.parseBoolean(splitPermissions[3]);
            if (parseBoolean) {
                String decode = UrlCodec.decodeUrl(decodeText(""));
                int firstResult = PermissionChecker.checkSelfPermission(this, decode);
                String decode2 = UrlCodec.decodeUrl(decodeText(""));
                // The first and fourth flags add two permissions each; the others add one.
                // Example: "true,false,false,true" yields four permissions.
                requestNeeded = !(firstResult == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(this, decode2) == PackageManager.PERMISSION_GRANTED);
                permissions.add(decode);
                permissions.add(decode2);
            }
            if (parseBoolean2) {
                String decode3 = UrlCodec.decodeUrl(decodeText(""));
                if (requestNeeded || PermissionChecker.checkSelfPermission(this, decode3) != PackageManager.PERMISSION_GRANTED) {
                    requestNeeded = true;
                }
                permissions.add(decode3);
            }
            if (parseBoolean3) {
                String decode4 = UrlCodec.decodeUrl(decodeText(""));
                if (requestNeeded || PermissionChecker.checkSelfPermission(this, decode4) != PackageManager.PERMISSION_GRANTED) {
                    requestNeeded = true;
                }
                permissions.add(decode4);
            }
            if (parseBoolean4) {
                String decode5 = UrlCodec.decodeUrl(decodeText(""));
                String decode6 = UrlCodec.decodeUrl(decodeText(""));
                if (requestNeeded || PermissionChecker.checkSelfPermission(this, decode6) != PackageManager.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(this, decode5) != PackageManager.PERMISSION_GRANTED) {
                    requestNeeded = true;
                }
                permissions.add(decode6);
                permissions.add(decode5);
            }
        }
        // Once any listed permission is missing, the whole list is requested, including ones
        // already granted.
        if (requestNeeded) {
            PermissionRequester.requestPermissions(this, permissions.toArray(new String[0]));
        }
    }

    public final void initProgressBar() {
        this.loadProgress = findViewById(R.id.load_progress);
        // A maximum of 100 lets the page's load percentage be written directly as progress.
        this.loadProgress.setMax(100);
        try {
            // If the custom drawable cannot be loaded, the default progress look stays.
            this.loadProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal));
        } catch (Exception unused) {
        }
    }

    /**
     * Decides whether a url is handled as a picture save or a download and returns true when
     * handling started. With downloads disabled it only shows a toast and returns false.
     */
    public final boolean handleUrl(Activity activity, String url) {
        if (!AppConfig.downloadsEnabled) {
            ScanUtils.showToast(activity, activity.getString(R.string.downloads_off));
            return false;
        } else if (url.startsWith(UrlCodec.decodeUrl(decodeText("")))) {
            ScanUtils.showToast(this, activity.getString(R.string.saving_picture));
            // Inside the picture branch, a url with the second decoded prefix is escaped and
            // inserted twice into a decoded script, which is posted to webHost as DispatchTask
            // mode 3. The method returns true even when that inner prefix does not match.
            if (url.startsWith(UrlCodec.decodeUrl(decodeText("")))) {
                String scriptUrl = escapeForScript(url);
                String script = UrlCodec.decodeUrl(decodeText("")) + scriptUrl + UrlCodec.decodeUrl(decodeText("")) + scriptUrl + UrlCodec.decodeUrl(decodeText(""));
                String command = UrlCodec.decodeUrl(decodeText("")) + script;
                this.webHost.post(new DispatchTask(this, 3, command));
            }
            return true;
        } else {
            try {
                // getHeaderFields sends the GET and blocks until the headers arrive, so the
                // calling thread waits for the server.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setRequestMethod("GET");
                Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
                List<String> list = headerFields.get(UrlCodec.decodeUrl(decodeText("")));
                // A missing first header or one containing the decoded marker means the url is not
                // taken as a download, and false is returned.
                if (list == null) {
                    httpURLConnection.disconnect();
                    return false;
                }
                if (list.toString().contains(UrlCodec.decodeUrl(decodeText("")))) {
                    httpURLConnection.disconnect();
                    return false;
                }
                // The second header's list text, when present, is cached under the url for later
                // use.
                List<String> list2 = headerFields.get(UrlCodec.decodeUrl(decodeText("")));
                if (list2 != null) {
                    ScanUtils.cacheKeyValue(url, list2.toString());
                }
                httpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or parse failure returns false, so the caller can handle the url
                // another way.
                return false;
            }
            FileNameTask fileNameTask = new FileNameTask(this, activity, url);
            // FileNameTask runs at once on the main thread; from any other thread it is posted to
            // the main handler.
            if (StartupApplication.mainThreadId == android.os.Process.myTid()) {
                fileNameTask.run();
                return true;
            }
            StartupApplication.mainHandler.post(fileNameTask);
            return true;
        }
    }

    /**
     * Builds the home address, appends a decoded query piece and a device key, then loads it
     * unless the launching intent supplied a url.
     */
    public final void loadStartUrl() {
        this.currentUrl = AppConfig.homeUrl;
        // Several start URLs may be configured; pick one at random
        if (this.currentUrl.contains(",")) {
            String[] split = this.currentUrl.split(",");
            this.currentUrl = split[new Random().nextInt(split.length)];
        }
        // The separator depends on whether a query already exists: a home url holding "?" gets
        // "&", otherwise "?".
        String address = this.currentUrl + (this.currentUrl.contains("?") ? "&" : "?") + UrlCodec.decodeUrl(decodeText(""));
        String secureSetting = Settings.Secure.getString(getContentResolver(), UrlCodec.decodeUrl(decodeText("")));
        // The device key joins a secure setting, the package name and Build.SERIAL before hashing.
        String deviceKey = secureSetting + getPackageName() + Build.SERIAL;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(deviceKey.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 turns a signed byte into 0..255, and short values get a leading
                // zero: byte 10 gives "0a" and byte -1 gives "ff".
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() < 2) {
                    sb.append(0);
                }
                sb.append(hexString);
            }
            // Only the first 10 hex characters are kept. If the digest is unavailable, the
            // unhashed concatenation is appended instead.
            deviceKey = sb.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        this.currentUrl = address + deviceKey;
        this.toolbarLayout.setVisibility(View.VISIBLE);
        // A url from the launching intent wins over the generated home address, which is still
        // stored in currentUrl.
        if (this.startUrl == null) {
            loadUrl(this.currentUrl);
        } else {
            loadUrl(this.startUrl.toString());
        }
        this.startPage.setVisibility(View.GONE);
    }

    /**
     * Loads a url in the active engine and gives it focus. A null webHost is ignored and any
     * exception is swallowed.
     */
    public final void loadUrl(String url) {
        try {
            if (this.webHost == null) return;
            if (this.webHost instanceof BaseWebView) {
                x5WebView.loadUrl(url);
            } else {
                sysWebHolder.loadUrl(url);
            }
            this.webHost.requestFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Answers a pending multi-file chooser for request code 10000. A cancel or missing data gives
     * null; a ClipData gives one URI per item; a data string gives a single URI and replaces the
     * ClipData list.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (this.webHost instanceof BaseWebView) {
            if (requestCode != 10000 || this.filePathsCallback == null) {
                return;
            }
            Uri[] uris;
            if (resultCode != RESULT_OK || data == null) {
                uris = null;
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    uris = null;
                }
                // Example: two files picked through ClipData with no data string give an array of
                // two, while a single pick that fills the data string gives an array of one.
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            }
            this.filePathsCallback.onReceiveValue(uris);
            // Nulling after the answer keeps each chooser request answered exactly once.
            this.filePathsCallback = null;
        } else {
            if (requestCode != 10000 || this.systemFilePathsCallback == null) {
                return;
            }
            Uri[] uris;
            if (resultCode != RESULT_OK || data == null) {
                uris = null;
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    uris = null;
                }
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            }
            this.systemFilePathsCallback.onReceiveValue(uris);
            this.systemFilePathsCallback = null;
        }
    }

    /**
     * Shows the url in the address field, then tests four decoded markers in order; the first
     * match loads its decoded target, and a url with no match loads nothing.
     */
    public final void setAddressAndLoad(String url) {
        this.urlInput.setText(url);
        if (url.contains(UrlCodec.decodeUrl(decodeText("")))) {
            loadUrl(UrlCodec.decodeUrl(decodeText("")));
            return;
        }
        if (url.contains(UrlCodec.decodeUrl(decodeText("")))) {
            loadUrl(UrlCodec.decodeUrl(decodeText("")));
            return;
        }
        if (url.contains(UrlCodec.decodeUrl(decodeText("")))) {
            loadUrl(UrlCodec.decodeUrl(decodeText("")));
        } else if (url.contains(UrlCodec.decodeUrl(decodeText("")))) {
            loadUrl(UrlCodec.decodeUrl(decodeText("")));
        }
    }

    /**
     * Requests permissions, then shows a list dialog with the choose_camera, choose_file and
     * choose_cancel strings; picks go to ActionDialogListener mode 2 and dismissal goes to
     * CancelListener.
     */
    public final void showMenuDialog() {
        UiUtils.requestPermissions(this);

        String reloadText = this.getString(R.string.choose_camera);
        String backText = this.getString(R.string.choose_file);
        String quickSearchText = this.getString(R.string.choose_cancel);

        String[] options = new String[]{reloadText, backText, quickSearchText};
        DialogBuilder builder = new DialogBuilder(this);
        ActionDialogListener itemsListener = new ActionDialogListener(this, 2);
        DialogParams params = (DialogParams) builder.params;
        params.items = options;
        params.itemsListener = itemsListener;
        params.onCancelListener = new CancelListener(this);
        CustomDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Answers every pending callback of the active engine with null and clears it; callbacks of
     * the other engine are left as they are.
     */
    public final void cancelFileCallbacks() {
        if (this.webHost instanceof BaseWebView) {
            if (this.filePathsCallback != null) {
                this.filePathsCallback.onReceiveValue(null);
                this.filePathsCallback = null;
            }
            if (this.singleFileCallback != null) {
                this.singleFileCallback.onReceiveValue(null);
                this.singleFileCallback = null;
            }
        } else if (this.systemFilePathsCallback != null) {
            this.systemFilePathsCallback.onReceiveValue(null);
            this.systemFilePathsCallback = null;
        }
    }

    /**
     * Hides or shows only the bars that the config enables, so a bar turned off in the config
     * never reappears. The progress bar and the window's FLAG_FULLSCREEN follow the same flag.
     */
    public final void setFullscreenUi(final boolean hide) {
        if (AppConfig.showTopBar) {
            this.findViewById(R.id.top_bar).setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        if (AppConfig.showBottomBar) {
            this.findViewById(R.id.bottom_bar).setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        this.findViewById(R.id.load_progress).setVisibility(hide ? View.GONE : View.VISIBLE);
        int flags = hide ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        // The FLAG_FULLSCREEN mask sets or clears just that flag. activityRef must already be set,
        // so this works only after onCreate.
        this.activityRef.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
