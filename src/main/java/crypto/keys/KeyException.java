/*
 * Message-only JoseException subtype that InvalidKeyTypeException and KeyLengthException extend.
 */
package crypto.keys;

import org.jose4j.lang.JoseException;

public class KeyException extends JoseException {

    public KeyException(String message) {
        super(message);
    }
}
