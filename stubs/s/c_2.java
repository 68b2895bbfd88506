/*
 * Stand-in for the R8-renamed local broadcast manager: one per process. Its callers register
 * receivers and queue broadcasts themselves under the lock b; message 1 of e delivers every
 * pending broadcast on the main thread.
 */
package s;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

import E.d_2;

public class c_2 {
    private static c_2 instance;

    public final Context a;
    /** Receiver to its records; also the lock. */
    public final HashMap<BroadcastReceiver, ArrayList<b_2>> b = new HashMap<>();
    /** Action to its records. */
    public final HashMap<String, ArrayList<b_2>> c = new HashMap<>();
    /** Pending broadcasts: a = Intent, b = the records it goes to. */
    public final ArrayList<d_2> d = new ArrayList<>();
    public final Handler e;

    private c_2(Context context) {
        a = context;
        e = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    deliverPending();
                } else {
                    super.handleMessage(message);
                }
            }
        };
    }

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2(context.getApplicationContext());
        }
        return instance;
    }

    private void deliverPending() {
        while (true) {
            d_2[] broadcasts;
            synchronized (b) {
                if (d.isEmpty()) {
                    return;
                }
                broadcasts = d.toArray(new d_2[0]);
                d.clear();
            }
            for (d_2 broadcast : broadcasts) {
                for (Object record : (ArrayList<?>) broadcast.b) {
                    ((b_2) record).b.onReceive(a, (Intent) broadcast.a);
                }
            }
        }
    }
}
