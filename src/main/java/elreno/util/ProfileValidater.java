/*
 * Static checks for profile form fields. Each check returns false for null or empty input, through
 * TextUtils.isEmpty, before any length or pattern test.
 */
package elreno.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProfileValidater {

    private ProfileValidater() {
    }

    public static boolean isValidFirstName(final String firstName) {
        return !TextUtils.isEmpty(firstName);
    }

    public static boolean isValidLastName(final String lastName) {
        return !TextUtils.isEmpty(lastName);
    }

    public static boolean isValidPasswordLength(final String newPassword) {
        // At least six characters: "abc12" fails and "abc123" passes.
        return !TextUtils.isEmpty(newPassword) && newPassword.length() >= 6;
    }

    public static boolean isValidPassword(final String newPassword) {
        // Also needs at least one digit and one uppercase ASCII letter. "abcde1" fails, while
        // "Abcde1" passes.
        return isValidPasswordLength(newPassword) && newPassword.matches(".*?[0-9].*?") && newPassword.matches(".*?[A-Z].*?");
    }

    public static boolean isValidEmailLength(final String email) {
        return !TextUtils.isEmpty(email) && email.length() >= 5;
    }

    public static boolean isValidEmail(final String email) {
        return isValidEmailLength(email) && isValidEmailFormat(email);
    }

    public static boolean isValidMobileNumber(final String mobileNumber) {
        // Only counts characters, so any ten or more characters pass, digits or not.
        return !TextUtils.isEmpty(mobileNumber) && (mobileNumber.length() >= 10);
    }

    private static boolean isValidEmailFormat(final String email) {
        final Pattern p = Pattern.compile("^\\S+@\\S+\\.\\S+$", Pattern.CASE_INSENSITIVE);
        final Matcher m = p.matcher(email);
        return m.matches();
    }
}
