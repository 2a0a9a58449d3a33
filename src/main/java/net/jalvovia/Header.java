package net.jalvovia;

/**
 * A single HTTP header name plus value.
 */
public final class Header {
    /**
     * Both values are stored as given and never checked.
     */
    public final String name;
    public final String value;
    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
