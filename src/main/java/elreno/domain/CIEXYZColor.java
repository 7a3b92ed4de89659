package elreno.domain;

import android.graphics.Color;

/**
 * A colour in CIE XYZ space on the 0..100 scale, with the D65 white point that CIELABColor uses as
 * its reference (95.047, 100, 108.883).
 */
public class CIEXYZColor
{
    public double x;
    public double y;
    public double z;

    public CIEXYZColor(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Converts an sRGB colour; alpha is ignored. Example: white (0xFFFFFFFF) gives about
     * (95.05, 100, 108.9), black gives (0, 0, 0).
     */
    public static CIEXYZColor rgb(int color)
    {
        double r = linearize(Color.red(color) / 255.0) * 100;
        double g = linearize(Color.green(color) / 255.0) * 100;
        double b = linearize(Color.blue(color) / 255.0) * 100;

        return new CIEXYZColor(
                r * 0.4124 + g * 0.3576 + b * 0.1805,
                r * 0.2126 + g * 0.7152 + b * 0.0722,
                r * 0.0193 + g * 0.1192 + b * 0.9505);
    }

    /**
     * Undoes the sRGB gamma: a straight line below 0.04045, a 2.4 power curve above it.
     */
    private static double linearize(double channel)
    {
        if (channel > 0.04045) {
            return Math.pow((channel + 0.055) / 1.055, 2.4);
        } else {
            return channel / 12.92;
        }
    }
}
