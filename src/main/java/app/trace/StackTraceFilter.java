package app.trace;

/**
 * Turns a stack trace into the one to report, such as a shorter one.
 */
public interface StackTraceFilter {
    StackTraceElement[] filter(StackTraceElement[] frames);
}
