package elreno.module.media;

/**
 * Reads the stream URLs of an M3U playlist: every non-empty line that is not a #-comment or
 * #EXT directive, in file order.
 */
public class M3UPlaylistParser extends PlaylistParser {

    public M3UPlaylistParser(String playlist) {
        if (playlist == null) {
            return;
        }
        for (String line : playlist.split("\\r?\\n|\\r")) {
            String entry = line.trim();
            if (!entry.isEmpty() && !entry.startsWith("#")) {
                mUrls.add(entry);
            }
        }
    }
}
