package app.charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

/**
 * The default provider of charset decoder factory.
 */
public abstract class CharsetDecoders {
    /**
     * Shared UTF-8 decoder built once when the class loads.
     */
    static final BytesDecoder UTF8 = CharsetDecoders.createDecoder("UTF8");

    /**
     * Creates a charset decoder for the named charset.
     * The decoder converts bytes to string.
     * Falls back to the default charset when the name is null or unsupported.
     *
     * @param charsetName name of charset decoder, such as "UTF8", "GB2312"
     * @return reusable decoder object
     */
    public static BytesDecoder createDecoder(final String charsetName) {
        // Default charset is used when the name is null or unsupported.
        Charset charset = Charset.defaultCharset();
        if (charsetName != null) {
            try {
                charset = Charset.forName(charsetName);
            } catch (UnsupportedCharsetException e) {}
        }

        // Checked on the resolved charset's canonical name, so a fallback charset is judged rather
        // than the requested name.
        boolean isUTF8 = isUtf8Name(charset.name());
        return new CharsetBytesDecoder(charset, isUTF8);
    }

    /**
     * True when the name equals UTF-8's canonical name or any of its aliases, ignoring case. A
     * null name tests the default charset.
     */
    static boolean isUtf8Name(final String charsetName) {
        String name = charsetName;
        if (name == null) {
            name = Charset.defaultCharset().name();
        }

        if (StandardCharsets.UTF_8.name().equalsIgnoreCase(name)) {
            return true;
        } else {
            final String target = name;
            return StandardCharsets.UTF_8.aliases().stream()
                    .anyMatch(it -> aliasMatches(target, it));
        }
    }

    private static boolean aliasMatches(String name, String content) {
        return content.equalsIgnoreCase(name);
    }
}
