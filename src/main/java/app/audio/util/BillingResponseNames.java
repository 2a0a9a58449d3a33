/*
 * Turns a billing response code into its constant name with one stateless switch; the class is
 * package-private and can't be instantiated, so only code in this package calls the lookup.
 */
package app.audio.util;

/**
 * Names of the Play Billing response codes, as {@link BillingResult#toString()} shows them; a code
 * the library does not define reads RESPONSE_CODE_UNSPECIFIED.
 */
final class BillingResponseNames {
    private BillingResponseNames() {
    }

    /**
     * Every int gets a non-null name, so callers need no null check.
     */
    static String name(int responseCode) {
        switch (responseCode) {
            case -3:
                return "SERVICE_TIMEOUT";
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case -1:
                return "SERVICE_DISCONNECTED";
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            case 12:
                return "NETWORK_ERROR";
            // Codes 9 to 11 and any value outside the listed ones, such as -4, fall through to
            // this default name.
            default:
                return "RESPONSE_CODE_UNSPECIFIED";
        }
    }
}
