package app.util;

public final class StringHelper {

    /**
     * A builder that already holds the given text, ready for further appends.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
