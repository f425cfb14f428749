/*
 * Stand-in for the text helper of the lib.codec library (lib.codec.text.StringHelper; the library
 * can't be had here). Called members only: decode undoes the URL encoding of a value taken from a
 * link (percent escapes of UTF-8 bytes, "+" for a space), as the JDK's URLDecoder does.
 */
package lib.codec.text;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringHelper {

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
