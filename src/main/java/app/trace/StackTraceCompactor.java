package app.trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns the given trace unchanged unless collapsing repeated frame runs makes it strictly
 * shorter.
 */
public class StackTraceCompactor implements StackTraceFilter {
    private final int limit;

    public StackTraceCompactor(int limit) {
        this.limit = limit;
    }

    /**
     * True when the run of frames [start, repeatStart) repeats right after itself at repeatStart;
     * e.g. start=2, repeatStart=5 compares frames 2..4 with 5..7 and needs length >= 8.
     */
    private static boolean matchesAt(StackTraceElement[] frames, int start, int repeatStart) {
        int runLength = repeatStart - start;
        if (repeatStart + runLength <= frames.length) {
            for (int offset = 0; offset < runLength; offset++) {
                if (!frames[start + offset].equals(frames[repeatStart + offset])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // Collapses repeated runs of frames, keeping at most maxRepeats copies of each run.
    private static StackTraceElement[] compactFrames(StackTraceElement[] frames, int maxRepeats) {
        // Maps each frame to the index where it was last seen, so a frame seen again marks a
        // candidate repeating run.
        Map lastSeenAt = new HashMap();
        StackTraceElement[] buffer = new StackTraceElement[frames.length];
        int kept = 0;
        int repeats = 1;
        int index = 0;
        while (index < frames.length) {
            StackTraceElement frame = frames[index];
            int frameIndex = index;
            Integer previousIndex = (Integer) lastSeenAt.get(frame);
            // A frame is copied alone when it is new or when the run since its last sighting does
            // not repeat from here.
            if (previousIndex == null || !matchesAt(frames, previousIndex, index)) {
                buffer[kept] = frames[index];
                kept++;
                // Any non-repeating frame resets the repeat count, so only back-to-back copies of
                // a run are capped.
                repeats = 1;
            } else {
                int runLength = index - previousIndex;
                // Copies of the run beyond maxRepeats are skipped, but the index still jumps past
                // them below.
                if (repeats < maxRepeats) {
                    System.arraycopy(frames, index, buffer, kept, runLength);
                    kept += runLength;
                    repeats++;
                }
                // The extra runLength - 1 plus the index++ at the loop end moves past the whole
                // matched run.
                index += runLength - 1;
            }
            lastSeenAt.put(frame, Integer.valueOf(frameIndex));
            index++;
        }
        // Trims the working buffer to the number of frames actually kept.
        StackTraceElement[] trimmed = new StackTraceElement[kept];
        System.arraycopy(buffer, 0, trimmed, 0, kept);
        return trimmed;
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] frames) {
        StackTraceElement[] compacted = compactFrames(frames, this.limit);
        return compacted.length < frames.length ? compacted : frames;
    }
}
