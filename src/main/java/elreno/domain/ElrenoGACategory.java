package elreno.domain;

/**
 * Analytics event categories; the readable value is what is sent as the category.
 */
public enum ElrenoGACategory {
    COMMUNICATION("Communication"),
    ERROR("Error"),
    EVENT("Event"),
    LOGIN("Login"),
    LOYALTY("Loyalty"),
    MAP("Map"),
    PROFILE("Profile"),
    SETTING("Setting"),
    SOCIAL("Social");

    private final String mReadableValue;

    ElrenoGACategory(String readableValue) {
        mReadableValue = readableValue;
    }

    public String getReadableValue() {
        return mReadableValue;
    }
}
