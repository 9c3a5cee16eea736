package app.attachment;

import android.view.View;

/**
 * Told when the user changed the value of a settings widget; view is the widget.
 */
public interface ViewListener {
    void onView(View view);
}
