/*
 * Compares two strings ignoring case by lowering both, then comparing them in natural order.
 */
package elreno.util;

public final class ElrenoComparators {

    private ElrenoComparators() { }

    public static int compareStringIgnoreCase(String a, String b) {
        return a.toLowerCase().compareTo(b.toLowerCase());
    }

}
