package f4;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import l4.k_2;
import n4.l_2;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.headers.HeaderReader;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.Zip4jConfig;

/** Stand-in for zip4j's ZipFile under its obfuscated name: hands on to net.lingala.zip4j. */
public class a_2 {
    public final File file;
    public final ZipFile zipFile;
    /** The model, read by {@link #e()}. */
    public l_2 c;

    public a_2(File file) {
        this.file = file;
        this.zipFile = new ZipFile(file);
    }

    /** Reads the archive's headers into {@link #c}. */
    public void e() throws IOException {
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            c = new l_2(new HeaderReader().readAllHeaders(input, new Zip4jConfig(StandardCharsets.UTF_8, 4096, true)));
        }
    }

    /** The entry's content. */
    public k_2 c(FileHeader header) throws IOException {
        return new k_2(zipFile.getInputStream(header));
    }
}
