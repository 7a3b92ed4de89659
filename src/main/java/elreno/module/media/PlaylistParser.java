package elreno.module.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Common base of the playlist parsers, so RadioService can pick one by file type and read the
 * stream URLs the same way.
 */
public abstract class PlaylistParser {

    protected final List<String> mUrls = new ArrayList<>();

    /**
     * The stream URLs in play order.
     */
    public List<String> getUrls() {
        return mUrls;
    }
}
