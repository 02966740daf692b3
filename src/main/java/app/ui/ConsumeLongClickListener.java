package app.ui;

import android.view.View;

/** Swallows long presses, so the page shows no selection or context menu. */
public final class ConsumeLongClickListener implements View.OnLongClickListener {
    public final int kind;

    public ConsumeLongClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
