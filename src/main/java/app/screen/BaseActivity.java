package app.screen;

import android.app.Activity;

/** Base of the app's own full-screen tools, such as the scanner. */
public class BaseActivity extends Activity {
}
