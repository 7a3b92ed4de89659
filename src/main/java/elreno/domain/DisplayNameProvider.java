package elreno.domain;

/**
 * Supplies text for an "@provider/class.Name" string value. Implementations are created by
 * reflection, so they need a public no-arg constructor.
 */
public interface DisplayNameProvider {
    String getDisplayName();
}
