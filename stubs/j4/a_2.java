package j4;

import net.lingala.zip4j.exception.ZipException;

/** Stand-in for zip4j's ZipException under its obfuscated name. */
public class a_2 extends ZipException {
    public a_2(String message) {
        super(message);
    }
}
