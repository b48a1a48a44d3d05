package d1;

/** Stand-in for Volley's Response under its obfuscated name (Volley is served only as an AAR). */
public final class o_2 {
    /** The response listener. */
    public interface b_2 {
        void a(Object response);
    }

    /** The error listener. */
    public interface a_2 {
        void a(Exception error);
    }
}
