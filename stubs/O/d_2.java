/*
 * Stand-in for the R8-renamed disk cache of the HTTP library: it holds its folder under the
 * app's cache dir. The ping is never cached, so nothing is stored there.
 */
package O;

import android.content.Context;

import java.io.File;

public class d_2 {
    public final File directory;

    public d_2(E.d_2 cacheDirSupplier) {
        directory = new File(((Context) cacheDirSupplier.b).getCacheDir(), "http");
    }
}
