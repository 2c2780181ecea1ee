/*
 * Converts a list of strings to a single string and back.
 */
package errors;

import java.util.List;

public interface StringListCodec {
    String encode(List<String> value);
    List<String> decode(String value);
}
