/*
 * Builds its whole view in the constructor from the DialogParams fields, so changes to the params
 * after construction do not alter the shown layout. Items call itemsListener directly and then
 * dismiss. Buttons instead post two messages to a WebMessageHandler that holds the dialog weakly:
 * first the button id with its listener, then message 1 with the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A dialog built from DialogParams: title, message, a list of items and up to two buttons. A
 * button's click reaches its listener through a WebMessageHandler in dialog mode, which then
 * dismisses the dialog.
 */
public final class CustomDialog extends Dialog {
    public final DialogParams params;
    public final WebMessageHandler buttonHandler = new WebMessageHandler();

    public CustomDialog(DialogParams params) {
        super(params.context);
        this.params = params;
        // The weak reference lets the dialog be collected even while messages to the handler are
        // still queued.
        this.buttonHandler.target = new WeakReference<>(this);
        setOnCancelListener(params.onCancelListener);
        if (params.title != null) {
            setTitle(params.title);
        }
        LinearLayout layout = new LinearLayout(params.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32.
        int padding = (int) (16 * params.context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (params.message != null) {
            TextView messageView = new TextView(params.context);
            messageView.setText(params.message);
            layout.addView(messageView);
        }
        if (params.items != null) {
            for (int i = 0; i < params.items.length; i++) {
                TextView itemView = new TextView(params.context);
                itemView.setText(params.items[i]);
                itemView.setPadding(0, padding, 0, padding);
                final int which = i;
                itemView.setOnClickListener(v -> {
                    // itemsListener must be set whenever items is, or a click throws a
                    // NullPointerException.
                    params.itemsListener.onClick(this, which);
                    dismiss();
                });
                layout.addView(itemView);
            }
        }
        // Negative is added before positive, so the positive button sits below it in the vertical
        // layout; a null text leaves that button out.
        addButton(layout, params.negativeButtonText, params.negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(layout, params.positiveButtonText, params.positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                // The message's what is the DialogInterface button constant, so the handler can
                // tell which button fired.
                Message.obtain(this.buttonHandler, which, listener).sendToTarget();
            }
            // Sent even when no listener was set, so every button click ends with message 1.
            Message.obtain(this.buttonHandler, 1, this).sendToTarget();
        });
        layout.addView(button);
    }
}
