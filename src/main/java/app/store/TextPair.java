/*
 * A plain holder of two public, freely set strings, first and second.
 */
package app.store;

public class TextPair {
    public String first;
    public String second;
};
