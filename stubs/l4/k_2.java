package l4;

import java.io.FilterInputStream;
import java.io.InputStream;

/** Stand-in for zip4j's entry stream under its obfuscated name. */
public class k_2 extends FilterInputStream {
    public k_2(InputStream entry) {
        super(entry);
    }
}
