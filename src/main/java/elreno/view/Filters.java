package elreno.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters of the account form fields. Each call returns new filters, ready for
 * TextView.setFilters.
 */
public final class Filters {

    private static final int NAME_MAX_LENGTH = 50;
    private static final int PASSWORD_MAX_LENGTH = 64;
    /**
     * The longest address that fits in the path of SMTP (RFC 5321).
     */
    private static final int EMAIL_MAX_LENGTH = 254;

    private Filters() {
    }

    /**
     * Letters, spaces, apostrophes, hyphens and periods, e.g. "Mary-Jo O'Neil Jr.".
     */
    public static InputFilter[] getNameFilters() {
        return new InputFilter[]{
                new InputFilter.LengthFilter(NAME_MAX_LENGTH),
                new CharacterFilter() {
                    @Override
                    boolean isAllowed(char c) {
                        return Character.isLetter(c) || c == ' ' || c == '\'' || c == '-' || c == '.';
                    }
                }
        };
    }

    /**
     * No whitespace.
     */
    public static InputFilter[] getPasswordFilters() {
        return new InputFilter[]{
                new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH),
                new NoWhitespaceFilter()
        };
    }

    /**
     * No whitespace.
     */
    public static InputFilter[] getEmailFilters() {
        return new InputFilter[]{
                new InputFilter.LengthFilter(EMAIL_MAX_LENGTH),
                new NoWhitespaceFilter()
        };
    }

    private static class NoWhitespaceFilter extends CharacterFilter {
        @Override
        boolean isAllowed(char c) {
            return !Character.isWhitespace(c);
        }
    }

    /**
     * Drops the characters that are not allowed from the inserted text and keeps the others.
     */
    private abstract static class CharacterFilter implements InputFilter {

        abstract boolean isAllowed(char c);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isAllowed(c)) {
                    if (kept != null) {
                        kept.append(c);
                    }
                } else if (kept == null) {
                    kept = new StringBuilder(end - start);
                    kept.append(source, start, i);
                }
            }
            // null keeps the source as it is.
            return kept;
        }
    }
}
