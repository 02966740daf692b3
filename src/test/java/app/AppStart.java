/*
 * Prints the start countdown text right after setup. After four seconds of looper time it prints
 * the engine in use, the address that engine loaded and the visible texts of the window and of any
 * showing dialog. It then renders the window and the dialog into one bitmap.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.browser.WebViewActivity;
import app.config.AppConfig;

/**
 * Starts the app as Android would, with Robolectric as its host: StartupApplication, then the
 * launcher activity, with the home page address from -Dhome. It lets the start countdown run,
 * prints what the screen shows and writes it to -Dscreenshot (app-start.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Without -Dhome, the configured home address stays unchanged.
        AppConfig.homeUrl = System.getProperty("home", AppConfig.homeUrl);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        System.out.println("Start page countdown: " + activity.hintView.getText());
        // idleFor moves Robolectric's main looper clock forward by 4 seconds and runs every post
        // that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        System.out.println("Engine: " + (activity.x5WebView != null ? "X5" : "system WebView"));
        System.out.println("Home address loaded: "
                + (activity.x5WebView != null ? activity.x5WebView.getUrl() : shadowOf(activity.sysWebHolder).getLastLoadedUrl()));
        System.out.println("Screen texts:");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so only a showing one is
        // printed and drawn.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }

        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // The dialog has its own window, so it is drawn onto the same canvas and shifted to
            // the centre: a 1080x1920 screen and a 900x600 dialog give an offset of (90, 660).
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        String file = System.getProperty("screenshot", "app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        // A GONE or INVISIBLE view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass with non-empty text, such as a Button or EditText, is printed
        // indented under its class name; children are visited depth-first in their order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
