package za.co.elraren.elraren.providers;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Plain progress dialog.
 */
public class pDialog extends ProgressDialog {

    public pDialog(Context c) {
        super(c);
    }
}
