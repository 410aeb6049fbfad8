/*
 * Key error for a key of the wrong length, with a given or composed message.
 */
package crypto.keys;

import org.jose4j.jwa.Algorithm;

public class KeyLengthException extends KeyException {

    public KeyLengthException(String message) {
        super(message);
    }

    public KeyLengthException(int keyBitLength, Algorithm alg) {
        // For 256 and a non-null algorithm the message reads "The expected key length is 256 bits
        // (for <alg> algorithm)"; for 0 and null it is only "Unexpected key length".
        super((keyBitLength > 0 ? "The expected key length is " + keyBitLength + " bits" : "Unexpected key length") +
                (alg != null ? " (for " + alg + " algorithm)" : ""));
    }
}
