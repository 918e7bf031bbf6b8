/*
 * Progress dialog styled with R.style.ThemedProgressDialog that turns any indeterminate request
 * into a horizontal bar.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

public class ThemedProgressDialog extends ProgressDialog {

    public ThemedProgressDialog(Context context) {
        super(context, R.style.ThemedProgressDialog);

    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);
        // Horizontal style makes the indeterminate animation render as a bar rather than the
        // default spinner.
        if (indeterminate) {
            setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        }
    }

    @Override
    public void setProgressStyle(int style) {
        super.setProgressStyle(style);
        switch (style) {
            case STYLE_SPINNER:
                break;
            default:
                break;
        }
    }

}
