package elreno.domain;

/**
 * Side of a participant in an event. The names match the metadata values the server sends.
 */
public enum TeamType {
    HOME,
    VISITOR
}
