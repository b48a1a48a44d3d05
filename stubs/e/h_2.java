package e;

import android.app.Activity;

/** Stand-in for the AppCompat activity base (AndroidX is not served here): a framework Activity. */
public class h_2 extends Activity {
}
