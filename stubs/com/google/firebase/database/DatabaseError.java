// Stand-in for Firebase Realtime Database's DatabaseError (not served here).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;
    private final Throwable cause;

    DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Gives a plain RuntimeException with the message and cause, where Firebase returns its own
     * DatabaseException.
     */
    public RuntimeException toException() {
        return new RuntimeException(message, cause);
    }
}
