/*
 * Stand-in for the vendor's licence check (LicenseValidator.validateKey), which cannot be had.
 * It refuses every key, so the licence gate stays closed: no key passes it.
 */
package app.attendance;

public class LicenseValidator {

    public static boolean validateKey(String key) {
        return false;
    }
}
