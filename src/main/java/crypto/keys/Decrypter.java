/*
 * Declares one boolean check over an adapter, raw bytes and a header.
 */
package crypto.keys;

import security.Tagged;

import encoding.Header;

public interface Decrypter extends Tagged {

    public boolean verify(FuelCardAdapter adapter, byte[] data, Header header) throws JoseException;
}
