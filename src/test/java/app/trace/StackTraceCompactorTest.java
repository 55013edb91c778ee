/*
 * Checks that StackTraceCompactor(n) keeps at most n back-to-back copies of a repeated run of
 * frames, and returns the very same array when nothing repeats.
 */
package app.trace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StackTraceCompactorTest {
    private static StackTraceElement f(String method) {
        return new StackTraceElement("C", method, "C.java", 1);
    }

    private final StackTraceElement a = f("a"), b = f("b"), c = f("c"), d = f("d");

    @Test
    public void repeatedRunsAreKeptUpToTheLimit() {
        // The run b, c occurs three times in a row: limit 1 keeps one copy, limit 2 keeps two, and
        // a and d are left as they are.
        StackTraceElement[] trace = {a, b, c, b, c, b, c, d};
        assertArrayEquals(new StackTraceElement[]{a, b, c, d}, new StackTraceCompactor(1).filter(trace));
        assertArrayEquals(new StackTraceElement[]{a, b, c, b, c, d}, new StackTraceCompactor(2).filter(trace));
    }

    @Test
    public void aTraceWithoutRepeatsComesBackAsItIs() {
        StackTraceElement[] trace = {a, b, c, d};
        // assertSame: no new array is made when nothing is dropped.
        assertSame(trace, new StackTraceCompactor(1).filter(trace));
    }
}
