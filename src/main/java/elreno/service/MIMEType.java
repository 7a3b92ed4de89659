package elreno.service;

/**
 * Media types the app sends or shares. toString() gives the MIME string, e.g. "image/png".
 */
public enum MIMEType {
    IMAGE_PNG("image/png"),
    IMAGE_UNKNOWN("image/*");

    private final String mValue;

    MIMEType(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
