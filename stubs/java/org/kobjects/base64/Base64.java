// Stand-in for the SOAP client's Base64 helper (the client is not served by any registry):
// it hands on to the JDK's MIME decoder, which skips line breaks.
package org.kobjects.base64;

public class Base64 {
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
