/*
 * Reads a whole file as UTF-8, either into one string or into a list of its lines, with read
 * failures thrown as IOException.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public final class FileUtils {
    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static ArrayList readLines(File file) throws IOException {
        // Copying into an ArrayList gives callers a list they may change.
        return new ArrayList(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }
}
