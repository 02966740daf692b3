/*
 * Modal dialog whose content view shows an HTML block, a plain message and two text buttons, each
 * wired to a DialogButtonListener. Callers set the text fields and listeners after construction
 * and before the first show, because onCreate reads them once when the view is built. show skips
 * display when the activity is finishing or destroyed, and dismiss drops any exception.
 */
package app.ui;

import app.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public final class MessageDialog extends Dialog
{
  public DialogInterface.OnClickListener negativeListener;
  public DialogInterface.OnClickListener positiveListener;
  public Activity activity;
  public int height;
  public String htmlContent;
  public String message;
  public String negativeText;
  public String positiveText;
  public int width;

  public MessageDialog(Activity activity)
  {
    super(activity, R.style.MessageDialog);
    width = 0;
    height = 300;
    message = null;
    htmlContent = null;
    negativeText = null;
    positiveText = null;
    negativeListener = null;
    positiveListener = null;
    // Width comes from a dimension resource and height wraps content. If that lookup throws, width
    // stays 0, height stays 300 and an error alert is shown instead.
    try
    {
      this.activity = activity;
      Window window = getWindow();
      width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
      height = ViewGroup.LayoutParams.WRAP_CONTENT;
      android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
      layoutParams.width = width;
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      window.setAttributes(layoutParams);
      // Back presses and outside touches cannot close the dialog, so only the buttons, through
      // dismiss, do.
      setCanceledOnTouchOutside(false);
      setCancelable(false);
      return;
    }
    catch (Exception e)
    {
      showError(activity, e.getLocalizedMessage());
    }
  }

  /**
   * Skips the setup above, so activity stays null and width and height keep their Java default of
   * 0.
   */
  public MessageDialog(Context context, int theme)
  {
    super(context, theme);
  }

  public static void showError(Activity activity, String message)
  {
    // With no activity there is nothing to build the alert on, so nothing is shown.
    if (activity == null)
    {
      return;
    }
    AlertDialog dialog =
      new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.error_title)).setMessage(message)
        .setIcon(R.drawable.error_icon)
        .setPositiveButton(activity.getString(R.string.dialog_ok), new DismissOrExitListener(3)).create();
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  public final void dismiss()
  {
    try
    {
      super.dismiss();
    }
    catch (Exception localException)
    {
    }
  }

  public final void onCreate(Bundle bundle)
  {
    View view = View.inflate(activity, R.layout.message_dialog, null);
    TextView positiveButton = view.findViewById(R.id.dialog_positive);
    TextView messageView = view.findViewById(R.id.dialog_message);
    TextView negativeButton = view.findViewById(R.id.dialog_negative);
    TextView htmlView = view.findViewById(R.id.dialog_html);
    htmlView.setText(Html.fromHtml(htmlContent));
    messageView.setText(message);

    // Index 0 routes to positiveListener and index 1 to negativeListener.
    positiveButton.setOnClickListener(new DialogButtonListener(this, 0));
    negativeButton.setOnClickListener(new DialogButtonListener(this, 1));

    positiveButton.setText(positiveText);
    negativeButton.setText(negativeText);

    // Sized with the width and height from the constructor, normally the dimension width and
    // WRAP_CONTENT.
    addContentView(view, new ViewGroup.LayoutParams(width, height));
  }

  public final void show()
  {
    // For example, a finishing or destroyed activity gets no super.show call, while a null
    // activity always shows.
    if ((activity == null) || (!activity.isFinishing()))
    {
      if ((activity == null) || (!activity.isDestroyed()))
        super.show();
    }
  }
}
