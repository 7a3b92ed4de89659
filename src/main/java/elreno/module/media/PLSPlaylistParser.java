package elreno.module.media;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the stream URLs of a PLS playlist: the FileN= entries, ordered by N. For example
 * "File2=b" and "File1=a" give [a, b].
 */
public class PLSPlaylistParser extends PlaylistParser {

    private static final Pattern FILE_ENTRY = Pattern.compile("^File(\\d+)\\s*=\\s*(.+)$", Pattern.CASE_INSENSITIVE);

    public PLSPlaylistParser(String playlist) {
        if (playlist == null) {
            return;
        }
        Map<Integer, String> entries = new TreeMap<>();
        for (String line : playlist.split("\\r?\\n|\\r")) {
            Matcher matcher = FILE_ENTRY.matcher(line.trim());
            if (matcher.matches()) {
                entries.put(Integer.valueOf(matcher.group(1)), matcher.group(2).trim());
            }
        }
        mUrls.addAll(entries.values());
    }
}
