/*
 * Click handler for one button of a MessageDialog. The index fixed at construction picks the
 * listener: zero calls the dialog's positive listener and any other value calls the negative one,
 * then the dialog is dismissed.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonListener
  implements View.OnClickListener
{
  public final int index;
  public final MessageDialog dialog;

  public final void onClick(View view)
  {
    // Both branches pass 0 as the which argument. If the listener throws, the exception is dropped
    // and dismiss is not reached.
    if (index != 0)
    {
      try
      {
        DialogInterface.OnClickListener listener = dialog.negativeListener;
        if (listener != null)
          listener.onClick(dialog, 0);
        dialog.dismiss();
        return;
      }
      catch (Exception localException2)
      {
        return;
      }
    }
    try
    {
      DialogInterface.OnClickListener listener = dialog.positiveListener;
      if (listener != null)
        listener.onClick(dialog, 0);
      dialog.dismiss();
      return;
    }
    catch (Exception localException1)
    {
    }
  }

  public DialogButtonListener(MessageDialog dialog, int index)
  {
    this.index = index;
    this.dialog = dialog;
  }
}
