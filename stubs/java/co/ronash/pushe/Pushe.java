/*
 * Stand-in for the Pushe push service's Pushe: there is no Pushe service here, so initialize only
 * notes the call in the log.
 */
package co.ronash.pushe;

import android.content.Context;
import android.util.Log;

public class Pushe {

    private Pushe() {
    }

    public static void initialize(Context context, boolean showDialog) {
        Log.i("Pushe", "push service stand-in: initialize(" + context.getPackageName() + ", " + showDialog + "), nothing started");
    }
}
