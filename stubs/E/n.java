/*
 * Stand-in for the R8-renamed base activity of the support library: android.app.Activity already
 * does all that BaseView and the screens call.
 */
package E;

import android.app.Activity;

public class n extends Activity {
}
