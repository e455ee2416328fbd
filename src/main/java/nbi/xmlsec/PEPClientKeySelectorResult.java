package nbi.xmlsec;

import java.security.Key;

import javax.xml.crypto.KeySelectorResult;

/**
 * Implements the KeySelectorResult returned by the select() method of the PEPClientKeySelector class.
 */

public class PEPClientKeySelectorResult implements KeySelectorResult {
    Key key = null;
    
    /**
     * The key is kept exactly as given, null included. The selector only passes a certificate's
     * public key.
     */
    public PEPClientKeySelectorResult(Key key) {
        this.key = key;
    }
    
    
    public Key getKey () {
        return key;
    }
}
