package compat;

import android.view.View;

import java.util.WeakHashMap;

/** Stand-in for AndroidX core's ViewCompat (not served here). */
public class ViewCompat {
    public static WeakHashMap<View, ViewPropertyAnimatorCompat> a;

    public static class Api17Impl {
        public static int getLayoutDirection(View view) {
            return view.getLayoutDirection();
        }
    }
}
