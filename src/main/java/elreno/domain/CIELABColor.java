/*
 * Converts an XYZ colour to CIE L*a*b* against a fixed reference white, then measures colour
 * distance by the CIE76, CIE94 or CIEDE2000 formulas. The public L*, a* and b* fields are set once
 * in the constructor and read directly by every difference method, on both this colour and the
 * other one. The different method is the yes/no test built on the CIEDE2000 distance.
 */
package elreno.domain;

public class CIELABColor
{
    /**
     * Reference white is the D65 illuminant with a 2-degree observer, as in the formulae at the
     * end of the class. For example, the input (95.047, 100, 108.883) gives L*=100, a*=0, b*=0.
     */
    private static final double refX = 95.047;
    private static final double refY = 100.000;
    private static final double refZ = 108.883;

    private static final double CIELAB_BOUNDARY = 0.008856;
    private static final double K_SUB_L = 1.0;
    private static final double K_SUB_C = 1.0;
    private static final double K_SUB_H = 1.0;
    private static final double K_SUB_1 = 0.045;
    private static final double K_SUB_2 = 0.015;

    private static final double CIDE2000_BOUNDARY = 14.0;

    public double LStar;
    public double aStar;
    public double bStar;

    /**
     * Each channel is divided by its reference value before the nonlinear step. For example, y=100
     * gives yStar=1, so L*=116-16=100.
     */
    public CIELABColor(double x, double y, double z)
    {
        double xStar = convertVarCIELabInternal(x / refX);
        double yStar = convertVarCIELabInternal(y / refY);
        double zStar = convertVarCIELabInternal(z / refZ);

        LStar = (116 * yStar) - 16;
        aStar = 500 * (xStar - yStar);
        bStar = 200 * (yStar - zStar);
    }

    public CIELABColor(CIEXYZColor XYZ)
    {
        this(XYZ.x, XYZ.y, XYZ.z);
    }

    /**
     * Above the boundary it takes the cube root; at or below it, a linear segment is used. For
     * example, 0.001 gives 7.787*0.001+0.1379, about 0.1387.
     */
    private double convertVarCIELabInternal(double val)
    {
        if(val > CIELAB_BOUNDARY) {
            return Math.pow(val, 1.0/3.0);
        } else {
            return (7.787 * val) + (16.0/116.0);
        }
    }

    /**
     * True only when the CIEDE2000 distance is strictly above 14, so a distance of exactly 14
     * counts as the same colour.
     */
    public boolean different(CIELABColor other) {
        return getCIEDE2000Difference(other) > CIDE2000_BOUNDARY;
    }

    /**
     * This is the plain Euclidean distance in L*a*b* space; CIE94 reuses it to get the hue term.
     */
    public double getCIE76Difference(CIELABColor other)
    {
        return Math.sqrt(Math.pow(other.LStar - LStar, 2) + Math.pow(other.aStar - aStar, 2) + Math.pow(other.bStar - bStar, 2));
    }

    public double getCIE94Difference(CIELABColor other)
    {
        double differenceLStar = (LStar - other.LStar);
        double CStar_1 = Math.sqrt(Math.pow(aStar, 2) + Math.pow(bStar, 2));
        double differenceCStar = (CStar_1 - Math.sqrt(Math.pow(other.aStar, 2) + Math.pow(other.bStar, 2)));
        // The hue difference is not computed from angles; it is what is left of the squared CIE76
        // distance after the lightness and chroma parts are removed.
        double differenceHStar = Math.sqrt(Math.pow(getCIE76Difference(other), 2) - Math.pow(differenceLStar, 2) - Math.pow(differenceCStar, 2));

        // All chroma weighting uses this colour's chroma CStar_1, so the result depends on which
        // colour calls the method.
        return Math.sqrt(
                Math.pow(differenceLStar / K_SUB_L, 2) +
                Math.pow(differenceCStar / (K_SUB_C * (1 + (K_SUB_1 * CStar_1))), 2) +
                Math.pow(differenceHStar / (K_SUB_H * (1 + (K_SUB_2 * CStar_1))), 2));
    }

    public double getCIEDE2000Difference(CIELABColor other) {
        double varL = Math.pow((LStar + other.LStar)/2 - 50.0, 2);
        double sL = 1 + ((0.015 * varL)/Math.sqrt(20 + varL));

        double varBar = (Math.sqrt(Math.pow(aStar, 2) + Math.pow(bStar, 2)) + Math.sqrt(Math.pow(other.aStar, 2) + Math.pow(other.bStar, 2)))/2;
        // This is 2G in the standard formula, which is why the next lines add a/2 times it;
        // together they equal a*(1+G).
        double gFactor = 1 - Math.sqrt(Math.pow(varBar, 7)/(Math.pow(varBar, 7) + Math.pow(25.0, 7)));
        double aPrimeSub1 = aStar + (aStar / 2.0)*gFactor;
        double aPrimeSub2 = other.aStar + (other.aStar / 2.0)*gFactor;
        double cPrimeSub2 = Math.sqrt(Math.pow(aPrimeSub2, 2) + Math.pow(other.bStar, 2));
        double cPrimeSub1 = Math.sqrt(Math.pow(aPrimeSub1, 2) + Math.pow(bStar, 2));

        double differenceLPrime = other.LStar - LStar;
        double differenceCPrime = cPrimeSub2 - cPrimeSub1;
        double cPrimeBar = (cPrimeSub1 + cPrimeSub2) / 2.0;
        double sC = 1 + (0.045 * cPrimeBar);

        // hue angles, normalized to [0, 360)
        double hPrimeSub1 = Math.toDegrees(Math.atan2(bStar, aPrimeSub1)) % 360;
        if(hPrimeSub1 < 0) hPrimeSub1 += 360;
        // do the same for sub2
        double hPrimeSub2 = Math.toDegrees(Math.atan2(other.bStar, aPrimeSub2)) % 360;
        if(hPrimeSub2 < 0) hPrimeSub2 += 360;

        double differenceHPrime = 0;
        // A zero chroma means the hue is undefined, so the hue difference is taken as 0.
        if(cPrimeSub1 == 0 || cPrimeSub2 == 0) {
            differenceHPrime = 0.0;
        } else {
            // The shorter way around the circle is chosen. For example, h1=350 and h2=10 differ by
            // 340, and since h2<=h1 the result is 10-350+360=20.
            if(Math.abs(hPrimeSub1 - hPrimeSub2) <= 180) {
                differenceHPrime = hPrimeSub2 - hPrimeSub1;
            } else if(hPrimeSub2 <= hPrimeSub1) {
                differenceHPrime = hPrimeSub2 - hPrimeSub1 + 360.0;
            } else {
                differenceHPrime = hPrimeSub2 - hPrimeSub1 - 360.0;
            }
        }

        double differenceBigH = 2*Math.sqrt(cPrimeSub1 * cPrimeSub2) * Math.sin(Math.toRadians(differenceHPrime / 2.0));

        // With a zero chroma, the hues are summed without halving; otherwise the mean hue is
        // taken, with 360 added first when the hues are more than 180 apart.
        double hPrimeBarFactor = 0;
        if(cPrimeSub1 == 0 || cPrimeSub2 == 0) {
            hPrimeBarFactor = hPrimeSub1 + hPrimeSub2;
        } else {
            if(Math.abs(hPrimeSub1 - hPrimeSub2) > 180) {
                hPrimeBarFactor = hPrimeSub1 + hPrimeSub2 + 360.0;
            } else {
                hPrimeBarFactor = hPrimeSub1 + hPrimeSub2;
            }
            hPrimeBarFactor = hPrimeBarFactor / 2.0;
        }

        /*
         * SH = 1 + 0.015*cbar*(1 - 0.17*cos((hbar - 30) * pi/180) + 0.24*cos((2*hbar) * pi/180) + 0.32*cos((3*hbar + 6) * pi/180) - 0.20*cos((4*hbar - 63) * pi/180))
         * */
        double sH = 1 + (0.015 * cPrimeBar * (1 - (0.17 * Math.cos(Math.toRadians(hPrimeBarFactor - 30)))
            + (0.24 * Math.cos(Math.toRadians(2*hPrimeBarFactor)))
            + (0.32 * Math.cos(Math.toRadians(3*hPrimeBarFactor + 6)))
            - (0.20 * Math.cos(Math.toRadians(4*hPrimeBarFactor - 63)))));

        // ROSub1 is the rotation angle in degrees, peaking at 30 when the mean hue is 275. ROSub2
        // approaches 1 as the mean chroma rises above 25.
        double ROSub1 = (30.0 * Math.exp(-1 * Math.pow((hPrimeBarFactor - 275.0)/25.0, 2)));
        double ROSub2 = Math.sqrt(Math.pow(cPrimeBar, 7)/(Math.pow(cPrimeBar, 7) + Math.pow(25.0, 7)));
        double ROT = -2 * ROSub2 * Math.sin(Math.toRadians(2 * ROSub1));

        // The rotation term ROT couples the chroma and hue differences; all three K weights are 1.
        return Math.sqrt(Math.pow(differenceLPrime/(K_SUB_L * sL), 2) + Math.pow(differenceCPrime/(K_SUB_C * sC), 2) + Math.pow(differenceBigH / (K_SUB_H * sH), 2) + (ROT * (differenceCPrime/(K_SUB_C * sC)) * (differenceBigH / (K_SUB_H * sH))));
    }

    // conversion formulae:

    /*
         * set var_X = X / 95.047          //ref_X =  95.047   Observer= 2 deg, Illuminant= D65
         * set var_Y = Y / 100.000          //ref_Y = 100.000
         * set var_Z = Z / 108.883          //ref_Z = 108.883

         * if ( var_X > 0.008856 ) var_X = var_X ^ ( 1/3 )
         * else                    var_X = ( 7.787 * var_X ) + ( 16 / 116 )
         * if ( var_Y > 0.008856 ) var_Y = var_Y ^ ( 1/3 )
         * else                    var_Y = ( 7.787 * var_Y ) + ( 16 / 116 )
         * if ( var_Z > 0.008856 ) var_Z = var_Z ^ ( 1/3 )
         * else                    var_Z = ( 7.787 * var_Z ) + ( 16 / 116 )

         * set CIE-L* = ( 116 * var_Y ) - 16
         * set CIE-a* = 500 * ( var_X - var_Y )
         * set CIE-b* = 200 * ( var_Y - var_Z )
         */

}
