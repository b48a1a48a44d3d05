package n4;

import net.lingala.zip4j.model.CentralDirectory;
import net.lingala.zip4j.model.ZipModel;

/** Stand-in for zip4j's ZipModel under its obfuscated name: hands on to net.lingala.zip4j. */
public class l_2 {
    public final ZipModel model;
    /** The archive's entries: its central directory, null when it has none. */
    public final CentralDirectory c;

    public l_2(ZipModel model) {
        this.model = model;
        this.c = model.getCentralDirectory();
    }
}
