/*
 * Carries a billing response code and debug message, with a `type` tag deciding whether toString
 * prints them or falls back to Object's default.
 */
package app.audio.util;


public final class BillingResult {
    public int responseCode;
    public String debugMessage;
    public final int type;

    /**
     * The argument is ignored; this form tags type 0, so toString shows the default identity
     * string, and it sets the debug message to an empty string.
     */
    public BillingResult(int variant) {
        this.type = 0;
        this.debugMessage = "";
    }

    /**
     * Type 1 prints code and message; the debug message stays null until someone assigns it.
     */
    public BillingResult() {
        this.type = 1;
    }

    /**
     * A copy is always type 1, so copying an empty() result makes it print its code and message.
     */
    public final BillingResult copy() {
        BillingResult billingResult = new BillingResult();
        billingResult.responseCode = this.responseCode;
        billingResult.debugMessage = this.debugMessage;

        return billingResult;
    }

    @Override
    public final String toString() {
        String responseCodeString;
        int responseCode;
        String debugMessage;

        switch (this.type) {
            case 1:
                responseCode = this.responseCode;
                responseCodeString = BillingResponseNames.name(responseCode);
                debugMessage = this.debugMessage;

                return "Response Code: " + responseCodeString + ", Debug Message: " + debugMessage;

            case 0:
            default:
                return super.toString();
        }
    }

    public static BillingResult empty() {
        return new BillingResult(0);
    }
}
