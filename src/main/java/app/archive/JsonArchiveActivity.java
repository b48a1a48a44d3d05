/*
 * Loads a JSON object for the activity, either from a named entry of a zip archive in the app's
 * private files directory or, when that archive file is absent, from a built-in string. Both texts
 * pass through StatsCallbackHolder.decode before parsing. getJsonArray builds on getJsonObject,
 * and any failure along either path yields null rather than an exception.
 */
package app.archive;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONObject;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.util.Zip4jUtil;
import util.StringDecoder;
import app.prefs.StatsCallbackHolder;

abstract public class JsonArchiveActivity extends AppCompatActivity {

    public JSONObject getJsonObject() {
        File archiveFile = new File(getFilesDir(), StringDecoder.decode("", ""));
        try {
            if (archiveFile.exists()) {
                ZipFile archive = new ZipFile(archiveFile);
                String fileName = StringDecoder.decode("", "");
                // An empty or null entry name becomes a ZipException, which the outer catch turns
                // into a null result.
                if (!Zip4jUtil.isStringNotNullAndNotEmpty(fileName)) {
                    throw new ZipException("input file name is emtpy or null, cannot get FileHeader");
                }
                // Reads the archive's headers; no header when the archive has no central directory
                ZipInputStream archiveInputStream = archive.getInputStream(archive.getFileHeader(fileName));
                StringBuilder finalJsonOutput = new StringBuilder();
                try (Reader reader = new BufferedReader(new InputStreamReader(archiveInputStream))) {
                    char[] chunk = new char[1024];
                    int count;
                    // read returns -1 at end of stream, which ends the loop; a 2500-character
                    // entry, for instance, may be appended as 1024, 1024 and 452.
                    while ((count = reader.read(chunk, 0, chunk.length)) > 0) {
                        finalJsonOutput.append(chunk, 0, count);
                    }
                } catch (Exception e) {
                    // A read failure returns null here, before the decode step runs.
                    return null;
                }
                String jsonString = StatsCallbackHolder.decode(finalJsonOutput.toString());
                return new JSONObject(jsonString);
            } else {
                String jsonString = StatsCallbackHolder.decode(StringDecoder.decode("", ""));
                return new JSONObject(jsonString);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public JSONArray getJsonArray() {
        try {
            // If getJsonObject returned null, this call throws NullPointerException, which is
            // caught, so this method returns null as well.
            return getJsonObject().getJSONArray(StringDecoder.decode("", ""));
        } catch (Exception ignored) {}
        return null;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
