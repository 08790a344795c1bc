package selnofen.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks mainland resident ID numbers (15 or 18 characters).
 */
public class CheckIdCardUtils {

    /**
     * Weight of each of the first 17 digits. The weighted sum mod 11 indexes CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by sum % 11, so remainder 0 wants '1' and remainder 2 wants 'X'.
     */
    private static final String CHECK_CODES = "10X98765432";
    /**
     * Commas on both sides make contains(",NN,") match only a whole code. Run together, "1314"
     * would give a false 31.
     */
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,";

    /**
     * True for a valid 18-character number (province, birth date, check character) or a valid
     * 15-character one (province, birth date in the 1900s); false for anything else.
     */
    public static boolean validateCardOnly15And18(String idCard) {
        if (idCard == null) return false;
        // Trimmed and upper-cased, so spaces around the number and a lowercase 'x' check character
        // still pass.
        String id = idCard.trim().toUpperCase();
        if (id.length() == 18) {
            // Only the first 17 must be digits, since the 18th may be X. The birth date is
            // characters 7 to 14 as yyyyMMdd.
            if (!id.substring(0, 17).matches("\\d{17}") || !isBirthday(id.substring(6, 14))) return false;
            int sum = 0;
            // Subtracting '0' gives each digit's value, which holds because the 17 characters were
            // just checked to be digits.
            for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
            return PROVINCES.contains("," + id.substring(0, 2) + ",") && CHECK_CODES.charAt(sum % 11) == id.charAt(17);
        }
        if (id.length() == 15) {
            // The two-digit year is read as 19yy, so 85 means 1985.
            return id.matches("\\d{15}") && PROVINCES.contains("," + id.substring(0, 2) + ",")
                    && isBirthday("19" + id.substring(6, 12));
        }
        return false;
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient, so a 31st of February fails instead of rolling into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // A birth date later than now is rejected.
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
