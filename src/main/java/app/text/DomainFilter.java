package app.text;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only characters of a domain name into the field: ASCII letters, digits, '-' and '.'.
 */
public class DomainFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.') {
                kept.append(c);
            }
        }
        // null keeps the typed text as it is
        return kept.length() == end - start ? null : kept;
    }
}
