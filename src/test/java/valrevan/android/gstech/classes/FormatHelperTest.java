/*
 * Checks FormatHelper's conversion between ASCII and Persian digits, its null handling, and its
 * grouping of amounts by thousands under a Persian default locale.
 */
package valrevan.android.gstech.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

/** The digit and amount conversions that every screen's input and output rest on. */
public class FormatHelperTest {

    @Test
    public void digitsConvertBothWaysAndKeepEverythingElse() {
        // Only the digits change; hyphens, slashes, commas, spaces and Latin letters come back as
        // given.
        assertEquals("۰۹۱۲-۳۴۵/۶۷۸,۹ ab.", FormatHelper.toPersianNumber("0912-345/678,9 ab."));
        assertEquals("09123456789", FormatHelper.toEnglishNumber("۰۹۱۲۳۴۵۶۷۸۹"));
        // Arabic-Indic digits, as some keyboards type them, and the Arabic thousands separator stays.
        assertEquals("12\u066C500", FormatHelper.toEnglishNumber("١٢\u066C٥٠٠"));
        assertNull(FormatHelper.toPersianNumber(null));
        assertNull(FormatHelper.toEnglishNumber(null));
        assertEquals("۲۵", FormatHelper.toPersianNumberName(25));
    }

    @Test
    public void amountsGroupByThousandsWithAsciiCommasInAnyLocale() {
        Locale saved = Locale.getDefault();
        try {
            // With a Persian default, a locale-following formatter would give other digits or
            // separators, so these checks pin ASCII output.
            Locale.setDefault(new Locale("fa", "IR"));
            assertEquals("12,500", FormatHelper.formatAmount(12500));
            assertEquals("300,000", FormatHelper.formatAmount(300000L));
            assertEquals("-1,250", FormatHelper.formatAmount(-1250));
            assertEquals("0", FormatHelper.formatAmount(0));
        } finally {
            // Restoring the saved default keeps the Persian locale out of other tests in the same
            // JVM.
            Locale.setDefault(saved);
        }
    }
}
