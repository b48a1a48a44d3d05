package u;

import n4.l_2;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.headers.HeaderUtil;
import net.lingala.zip4j.model.FileHeader;

/** Stand-in for zip4j's helpers under their obfuscated names: hands on to net.lingala.zip4j. */
public class d {
    /** Whether the text is neither null nor empty. */
    public static boolean R(String text) {
        return text != null && !text.isEmpty();
    }

    /** The header of the entry of that name, or null. */
    public static FileHeader E(l_2 model, String fileName) throws ZipException {
        return HeaderUtil.getFileHeader(model.model, fileName);
    }
}
