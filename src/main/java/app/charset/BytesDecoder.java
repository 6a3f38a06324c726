package app.charset;

import java.nio.charset.CharacterCodingException;

/**
 * Utils for bytes to string decoder
 */
public interface BytesDecoder {

    /**
     * Declared to throw CharacterCodingException, so callers must handle bytes that cannot be
     * decoded.
     */
    String decode(byte[] bytes) throws CharacterCodingException;
}
