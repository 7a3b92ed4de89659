package elreno.util;

import android.graphics.Color;
import android.text.TextUtils;

import com.melrera.fan360.Team;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadata;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;

import java.util.Arrays;
import java.util.List;

import elreno.domain.CIELABColor;
import elreno.domain.CIEXYZColor;

public class ColorUtil
{
    /**
     * Sentinel for "no color". The background loops skip entries equal to it, and
     * getColorFromHexString returns it on failure.
     */
    public static final int INVALID_COLOR = Integer.MIN_VALUE;

    /**
     * Compares two colors with each other in CIELAB space.
     *
     * @param color1 The first color.
     * @param color2 The second color.
     * @return boolean whether colors are different
     */
    public static boolean differentColors(int color1, int color2)
    {
        CIELABColor lab1 = new CIELABColor(CIEXYZColor.rgb(color1));
        CIELABColor lab2 = new CIELABColor(CIEXYZColor.rgb(color2));
        return lab1.different(lab2);
    }

    public static int getBestColor(Team teamColor, Team awayTeamColor, int defaultColor)
    {
        // A sentinel-only background list means no background is checked, only the away team.
        return getBestColor(teamColor, awayTeamColor, defaultColor, new Integer[]{INVALID_COLOR});
    }

    /**
     * Get the best light or dark color from the team that is different from the background color.
     *
     * @param teamColor L the team color container
     * @param defaultColor        The default color to return on any errors
     * @param backgroundColors    The background colors we want to avoid
     * @return the best color
     */
    public static int getBestColor(Team teamColor, int defaultColor, Integer... backgroundColors)
    {
        // No away team, so only the listed backgrounds can reject a color.
        return getBestColor(teamColor, null, defaultColor, backgroundColors);
    }
    /**
     * Get the best light or dark color from the team that is different from the background color.
     *
     * @param teamColor L the team color container
     * @param defaultColor        The default color to return on any errors
     * @param backgroundColors    The background colors we want to avoid
     * @return the best color
     */
    public static int getBestColor(Team teamColor, Team awayTeamColor,  int defaultColor, List<Integer> backgroundColors)
    {
        // Color.parseColor throws IllegalArgumentException, or its subclass NumberFormatException,
        // on bad input. A null team is thrown into the same catch, so every failure returns
        // defaultColor. A null lightColor becomes "#null", which fails to parse the same way.
        try
        {
            if (teamColor == null)
                throw new IllegalArgumentException();

            int lightColor = Color.parseColor("#" + teamColor.lightColor);
            int darkColor = Color.parseColor("#" + teamColor.darkColor);

            // A missing away color takes the other away color. If both are missing they stay
            // INVALID_COLOR and are still passed to differentColors below.
            int awayLightColor = INVALID_COLOR;
            int awayDarkColor = INVALID_COLOR;
            if (awayTeamColor != null ) {
                if (!TextUtils.isEmpty(awayTeamColor.lightColor)) {
                    awayLightColor = Color.parseColor("#" + awayTeamColor.lightColor);
                }
                if (!TextUtils.isEmpty(awayTeamColor.darkColor)) {
                    awayDarkColor = Color.parseColor("#" + awayTeamColor.darkColor);
                }
                if (awayLightColor == INVALID_COLOR) {
                    awayLightColor = awayDarkColor;
                } else if (awayDarkColor == INVALID_COLOR) {
                    awayDarkColor = awayLightColor;
                }
            }

            // First try to use the light team color
            boolean isColorDifferent = true;
            // The light color is rejected on the first valid background it matches. An empty or
            // all-sentinel list accepts it.
            for (Integer bgColor : backgroundColors)
            {
                if (bgColor == INVALID_COLOR) {
                    continue;
                }
                isColorDifferent = differentColors(lightColor, bgColor);
                if (!isColorDifferent)
                {
                    break;
                }
            }

            // With an away team, the light color is kept if it differs from either away color. It
            // is rejected only when it is close to both.
            if (isColorDifferent && awayTeamColor != null) {
                isColorDifferent = differentColors(lightColor, awayLightColor)
                        || differentColors(lightColor, awayDarkColor);
            }

            if (isColorDifferent)
            {
                return lightColor;
            }

            // Then try to use the dark team color
            boolean isDarkColorDifferent = true;
            // Same test as for the light color, repeated for the dark color.
            for (Integer bgColor : backgroundColors)
            {
                if (bgColor == INVALID_COLOR) {
                    continue;
                }
                isDarkColorDifferent = differentColors(darkColor, bgColor);
                if (!isDarkColorDifferent)
                {
                    break;
                }
            }

            if (isDarkColorDifferent) {
                if (awayTeamColor != null) {
                    isDarkColorDifferent = differentColors(darkColor, awayLightColor)
                            || differentColors(darkColor, awayDarkColor);
                }
                if ( isDarkColorDifferent) {
                    return darkColor;
                }
            }
        }
        catch (IllegalArgumentException ignored) { }

        // Reached when both team colors are rejected or any parse fails.
        return defaultColor;
    }

    public static int getBestColor(Team teamColor, Team awayTeamColor, int defaultColor, Integer... backgroundColors)
    {
        return getBestColor(teamColor, awayTeamColor, defaultColor, Arrays.asList(backgroundColors));
    }

    /**
     * Get a color from a hex string ie. 1d5e40 becomes #1d5e40 if needed
     *
     * @param hexString the hex string
     *
     * @return int color from the string, INVALID_COLOR on error
     */
    public static int getColorFromHexString(String hexString)
    {
        try
        {
            // A null string throws NullPointerException, which is caught. Null and unparseable
            // input both return INVALID_COLOR.
            if(!hexString.startsWith("#"))
            {
                hexString = "#" + hexString;
            }
            return Color.parseColor(hexString);
        }
        catch(Exception e)
        {
            return INVALID_COLOR;
        }
    }

    /**
     * The first TEAM_COLOR entry wins. With none, "000000" parses to opaque black. A present but
     * malformed value gives INVALID_COLOR, not black.
     */
    public static int getTeamColorFromMetadata(List<DescriptorMetadata> metaData)
    {
        // Retrieve the color from the meta data or use a default color
        String colorHint = metaData.stream().filter(metaDataEntry ->
                metaDataEntry.type == DescriptorMetadataType.TEAM_COLOR).findFirst().
                map(teamColorEntry -> teamColorEntry.value).orElse("000000");

        // Parse the color from the retrieved value
        return getColorFromHexString(colorHint);
    }
}
