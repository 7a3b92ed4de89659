package elreno.paging;

/**
 * Load state of a paged data source. The message is stored on the shared constant, so it stays
 * until the next post that sets one.
 */
public enum DataSourceStatus {
    LOADING,
    DONE,
    EMPTY,
    ERROR;

    private String mMessage;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
