package elreno.util;

public final class MeasurementsUtil {
    /**
     * Meters in one international mile.
     */
    private static final double METERS_PER_MILE = 1609.344;

    private MeasurementsUtil() {}

    /**
     * Venue radii come in miles; location distances are compared in meters. For example, 0.25
     * miles gives 402.336 meters.
     */
    public static double convertToMeters(double miles) {
        return miles * METERS_PER_MILE;
    }
}
