/*
 * Key error whose message names the key class that was required.
 */
package crypto.keys;

import java.security.Key;

public class InvalidKeyTypeException extends KeyException {

    public InvalidKeyTypeException(Class<? extends Key> expectedKeyClass) {
        // The message uses Class.toString, for example "Invalid key: Must be an instance of
        // interface java.security.PrivateKey".
        super("Invalid key: Must be an instance of " + expectedKeyClass);
    }
}
