/*
 * Stand-in for the support library's alert dialog builder, built on android.app.AlertDialog.
 */
package lib;

import android.app.AlertDialog;
import android.content.Context;

public class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    /**
     * Returns a framework AlertDialog, not the support library's own AlertDialog class.
     */
    public AlertDialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setView(params.view)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
                .create();
    }
}
