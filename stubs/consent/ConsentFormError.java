// Stand-in for the consent SDK's form error the app names consent.ConsentFormError (Google's User
// Messaging Platform), which can't be had here. The stand-in never fails, so it never makes one.
package consent;

public final class ConsentFormError {

    private final int errorCode;
    private final String message;

    public ConsentFormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
