package androidx.appcompat.app;

import android.app.Activity;

/** Stand-in for the AppCompat activity base (AndroidX is not served here): a framework Activity. */
public class AppCompatActivity extends Activity {
}
