package elreno.manager;

/**
 * Which part of the profile an update failure reported to OnProfileUpdatedListener was about.
 */
public enum ProfileUpdateType {
    ACCOUNT_CONNECTION,
    ASSET,
    EMAIL
}
