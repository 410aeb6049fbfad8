package crypto.keys;

/**
 * Base type for key problems, so callers can catch them as JoseException.
 */
public class KeyException extends JoseException {

    public KeyException(String message) {
        super(message);
    }
}
