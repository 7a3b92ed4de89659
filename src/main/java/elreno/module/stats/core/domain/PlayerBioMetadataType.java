package elreno.module.stats.core.domain;

/**
 * Kind of a row of a player's bio.
 */
public enum PlayerBioMetadataType {
    /**
     * A field of the player, shown with its label.
     */
    BIO_ENTRY
}
