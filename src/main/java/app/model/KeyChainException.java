package app.model;

/**
 * A value that is missing or unreadable in the app's stored preferences.
 */
public class KeyChainException extends Exception {

    public KeyChainException(String message) {
        super(message);
    }
}
