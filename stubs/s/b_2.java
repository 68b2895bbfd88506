/*
 * Stand-in for the R8-renamed receiver record of the local broadcast library.
 */
package s;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class b_2 {
    public final IntentFilter a;
    public final BroadcastReceiver b;
    /** Already collected for the broadcast being matched. */
    public boolean c;

    public b_2(IntentFilter filter, BroadcastReceiver receiver) {
        a = filter;
        b = receiver;
    }
}
