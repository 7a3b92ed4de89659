package elreno.view;

/**
 * A tab fragment that names itself. A null or empty name leaves the configured tab name in place.
 */
public interface TabNameProvider {

    String getTabName();
}
