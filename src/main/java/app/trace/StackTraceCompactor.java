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
     * True when the run of frames [i, i2) repeats right after itself at i2; e.g. i=2, i2=5
     * compares frames 2..4 with 5..7 and needs length >= 8.
     */
    private static boolean matchesAt(StackTraceElement[] stackTraceElementArr, int i, int i2) {
        int i4 = i2 - i;
        if (i2 + i4 <= stackTraceElementArr.length) {
            for (int i5 = 0; i5 < i4; i5++) {
                if (!stackTraceElementArr[i + i5].equals(stackTraceElementArr[i2 + i5])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // Collapses repeated runs of frames, keeping at most maxRepeats copies of each run.
    private static StackTraceElement[] compactFrames(StackTraceElement[] stackTraceElementArr, int maxRepeats) {
        // Maps each frame to the index where it was last seen, so a frame seen again marks a
        // candidate repeating run.
        Map hashMap = new HashMap();
        StackTraceElement[] stackTraceElementArr2 = new StackTraceElement[stackTraceElementArr.length];
        int i = 0;
        int i2 = 1;
        int i3 = 0;
        while (i3 < stackTraceElementArr.length) {
            StackTraceElement stackTraceElement = stackTraceElementArr[i3];
            int frameIndex = i3;
            Integer num = (Integer) hashMap.get(stackTraceElement);
            // A frame is copied alone when it is new or when the run since its last sighting does
            // not repeat from here.
            if (num == null || !matchesAt(stackTraceElementArr, num, i3)) {
                stackTraceElementArr2[i] = stackTraceElementArr[i3];
                i++;
                // Any non-repeating frame resets the repeat count, so only back-to-back copies of
                // a run are capped.
                i2 = 1;
            } else {
                int i4 = i3 - num;
                // Copies of the run beyond maxRepeats are skipped, but the index still jumps past
                // them below.
                if (i2 < maxRepeats) {
                    System.arraycopy(stackTraceElementArr, i3, stackTraceElementArr2, i, i4);
                    i += i4;
                    i2++;
                }
                // The extra i4 - 1 plus the i3++ at the loop end moves past the whole matched run.
                i3 += i4 - 1;
            }
            hashMap.put(stackTraceElement, Integer.valueOf(frameIndex));
            i3++;
        }
        // Trims the working buffer to the number of frames actually kept.
        StackTraceElement[] stackTraceElementArr3 = new StackTraceElement[i];
        System.arraycopy(stackTraceElementArr2, 0, stackTraceElementArr3, 0, i);
        return stackTraceElementArr3;
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] stackTraceElementArr) {
        StackTraceElement[] compactFrames = compactFrames(stackTraceElementArr, this.limit);
        return compactFrames.length < stackTraceElementArr.length ? compactFrames : stackTraceElementArr;
    }
}
