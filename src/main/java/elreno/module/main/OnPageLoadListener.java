package elreno.module.main;

/**
 * Told when a web page starts and stops loading (FullWebViewClient), so the screen can show and
 * hide its progress.
 */
public interface OnPageLoadListener {

    void onPageLoadStarted();

    /**
     * Called when the page has finished, failed, or its sign-in was cancelled.
     */
    void onPageLoadComplete();
}
