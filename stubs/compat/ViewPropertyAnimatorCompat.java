package compat;

/** Stand-in for AndroidX core's ViewPropertyAnimatorCompat (not served here): only named as a type. */
public final class ViewPropertyAnimatorCompat {
}
