/*
 * Converts underscore-separated tokens to lower camel case and formats numbers with the default
 * locale's NumberFormat, starting from either a Number or a numeric string.
 */
package elreno.util;

import android.util.Log;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.stream.Collectors;

public final class StringUtil {
    private StringUtil() {}

    /**
     * Capitalizes each underscore-separated part, then lowers the first character, so "TEAM_NAME"
     * gives "teamName". An empty part, as in "a__b", makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String toCamelCase(String underscoreToken) {

        String convertedToken = Arrays.stream(underscoreToken.split("_"))
                .map(string -> capitalizeFirstCharacter(string))
                .collect(Collectors.joining());

        return convertedToken.substring(0, 1).toLowerCase() + convertedToken.substring(1);
    }

    private static String capitalizeFirstCharacter(String string) {
        return string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase();
    }

    /**
     * Null gives "". High integer digits beyond the limit are dropped, so 1234 with a limit of 2
     * prints "34". With a DecimalFormat, the separator always shows and rounding is half-even:
     * 2.25 to one fraction digit gives "2.2", and 5 gives "5.".
     */
    public static String formatDecimal(Number number, int maxIntegerDigits, int maxFractionDigits) {
        String formattedNumber = "";
        if (number != null) {
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumIntegerDigits(maxIntegerDigits);
            if (format instanceof DecimalFormat) {
                ((DecimalFormat)format).setDecimalSeparatorAlwaysShown(true);
                format.setRoundingMode(RoundingMode.HALF_EVEN);
                format.setMaximumFractionDigits(maxFractionDigits);
            }
            formattedNumber = format.format(number);
        }
        return formattedNumber;
    }

    /**
     * Parses as a double when the format is a DecimalFormat, otherwise as an int. A parse failure
     * is logged and 0 is formatted instead.
     */
    public static String formatDecimal(String numericString, int maxIntegerDigits, int maxFractionDigits) {
        String formattedNumber = "";
        if (numericString != null) {
            NumberFormat format = NumberFormat.getNumberInstance();
            Number number = 0;
            try {
                if (format instanceof DecimalFormat) {
                    number = Double.parseDouble(numericString);
                } else {
                    number = Integer.parseInt(numericString);
                }
            } catch (NumberFormatException e) {
                Log.e("StringUtil", e.getMessage(), e);
            }
            formattedNumber = format.format(number);
        }
        return formattedNumber;
    }
}
