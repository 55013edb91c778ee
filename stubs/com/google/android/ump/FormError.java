// Stand-in for com.google.android.ump.FormError (Google's User Messaging Platform SDK), which is
// served only from Google's Maven repository and can't be had here. The stand-in never fails, so
// it never makes one.
package com.google.android.ump;

public final class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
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
