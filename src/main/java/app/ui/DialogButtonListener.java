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
    if (index != 0)
    {
      MessageDialog dialog1 = dialog;
      try
      {
        DialogInterface.OnClickListener listener = dialog1.negativeListener;
        if (listener != null)
          listener.onClick(dialog1, 0);
        dialog1.dismiss();
        return;
      }
      catch (Exception localException2)
      {
        return;
      }
    }
    MessageDialog dialog2 = dialog;
    try
    {
      DialogInterface.OnClickListener listener = dialog2.positiveListener;
      if (listener != null)
        listener.onClick(dialog2, 0);
      dialog2.dismiss();
      return;
    }
    catch (Exception localException1)
    {
    }
  }

  public DialogButtonListener(MessageDialog dialog0, int index0)
  {
    index = index0;
    dialog = dialog0;
  }
}
