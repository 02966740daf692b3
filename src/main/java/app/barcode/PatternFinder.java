/*
 * Locates a barcode guard pattern in a BitMatrix by scanning rows for runs of set and unset pixels
 * whose widths match a ratio array. findGuard walks one row, counts alternating runs into a
 * sliding window and scores each full window with computeVariance. findFinderPatterns calls
 * findGuard on every fifth row until one matches, climbs back up to the first matching row, then
 * follows the guard down to its last row. It returns four corners in the order top-start, top-end,
 * bottom-start, bottom-end. The caller's counters array is reused and overwritten on each
 * findGuard call.
 */
package app.barcode;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.ResultPoint;

import java.util.Arrays;

public abstract class PatternFinder {
    public static final int[] firstOrder = new int[]{0, 4, 1, 5};
    public static final int[] secondOrder = new int[]{6, 2, 7, 3};
    public static final int[] startPattern = new int[]{8, 1, 1, 1, 1, 1, 1, 3};
    public static final int[] stopPattern = new int[]{7, 1, 1, 3, 1, 1, 1, 2, 1};
    public static final int[] rotations = new int[]{0, 180, 270, 90};

    /**
     * Returns {startX, endX} for the first window on row y, between start and xEnd, whose run
     * widths give a variance below 0.42 against pattern, or null if none does. counters must hold
     * at least pattern.length entries. Counting begins on set pixels because isWhite starts false;
     * a leading unset pixel leaves counters[0] at zero.
     */
    public static int[] findGuard(BitMatrix matrix, int start, int y, int xEnd, int[] pattern, int[] counters) {
        int x;
        Arrays.fill(counters, 0, counters.length, 0);
        int cnt = 0;
        int startX = start;
        // Step back over at most three set pixels before the start
        while (matrix.get(startX, y) && startX > 0) {
            cnt++;
            if (cnt > 3) {
                break;
            }
            startX--;
        }
        int patternStart = startX;
        int counterPosition = 0;
        int patternLength = pattern.length;
        boolean isWhite = false;
        for (x = startX; x < xEnd; x++) {
            if (matrix.get(x, y) != isWhite) {
                counters[counterPosition] = counters[counterPosition] + 1;
            } else {
                // When every run slot is full and the score fails, the window slides by two runs
                // so the next test again begins on a set run. For an 8-element pattern,
                // counters[2..7] move to [0..5], slots 6 and 7 are zeroed, and counterPosition
                // drops to 6 before the new run is counted.
                if (counterPosition == patternLength - 1) {
                    if (computeVariance(counters, pattern) < 0.42f) {
                        return new int[]{patternStart, x};
                    }
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                    counters[counterPosition - 1] = 0;
                    counters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        // After the row ends, the last window counts only if it filled every run slot. The loop
        // leaves x equal to xEnd, so the end is x - 1.
        if (counterPosition != patternLength - 1 || computeVariance(counters, pattern) >= 0.42f) {
            return null;
        }
        return new int[]{patternStart, x - 1};
    }

    /**
     * x is the first row scanned, top is the row limit, and bottom is the column limit that
     * findGuard uses as xEnd. The result holds four nulls when no row matches or the guard spans
     * fewer than 10 rows.
     */
    public static ResultPoint[] findFinderPatterns(BitMatrix matrix, int top, int bottom, int x, int left, int[] pattern) {
        ResultPoint[] m = new ResultPoint[4];
        boolean first_flag = false;
        int y = x;
        int[] counter = new int[pattern.length];
        while (y < top) {
            int[] range = findGuard(matrix, left, y, bottom, pattern, counter);
            if (range != null) {
                // Move up to the first row that still contains the pattern
                while (y > 0) {
                    int[] next_range = findGuard(matrix, left, y - 1, bottom, pattern, counter);
                    if (next_range == null) {
                        break;
                    }
                    range = next_range;
                    y--;
                }
                first_flag = true;
                m[0] = new ResultPoint((float) range[0], (float) y);
                m[1] = new ResultPoint((float) range[1], (float) y);
                break;
            }
            y += 5;
        }
        int stopRow = y + 1;
        if (first_flag) {
            int[] range = new int[]{(int) m[0].getX(), (int) m[1].getX()};
            int skipped = 0;
            // Follow the pattern downwards, tolerating up to 25 missing rows
            for (; stopRow < top; stopRow++) {
                int[] next_range = findGuard(matrix, range[0], stopRow, bottom, pattern, counter);
                if (next_range != null && Math.abs(range[0] - next_range[0]) < 5 && Math.abs(range[1] - next_range[1]) < 5) {
                    range = next_range;
                    skipped = 0;
                } else {
                    if (skipped > 25) {
                        break;
                    }
                    skipped++;
                }
            }
            // stopRow ends one past the last row examined, so subtracting skipped + 1 lands on the
            // last matching row. Example: a match at row 50, misses on rows 51 to 76 (skipped
            // reaches 26), a break at row 77, and 77 - 27 = 50.
            stopRow -= skipped + 1;
            m[2] = new ResultPoint((float) range[0], (float) stopRow);
            m[3] = new ResultPoint((float) range[1], (float) stopRow);
        }
        // If nothing matched, y passed top in steps of 5 and stopRow is y + 1, so the span of 1
        // clears the result.
        if (stopRow - y < 10) {
            Arrays.fill(m, null);
        }
        return m;
    }

    /**
     * ratio holds the measured widths and ratios the expected units. The expected units are scaled
     * by the pixel width of one unit, and the result is the mean absolute deviation per pixel. Any
     * run off by more than 0.8 units, or fewer pixels than units, gives infinity. Example:
     * startPattern has 17 units, so 34 pixels give a unit of 2.0 and a limit of 1.6; a run of 15
     * where 16 is expected adds 1.
     */
    public static float computeVariance(int[] ratio, int[] ratios) {
        int patternTotal = 0;
        int totalValue = 0;
        int length = ratio.length;
        int x = 0;
        while (x < length) {
            totalValue += ratio[x];
            patternTotal += ratios[x];
            x++;
        }
        if (totalValue < patternTotal) {
            return Float.POSITIVE_INFINITY;
        }
        float unitBarwidth = ((float) totalValue) / ((float) patternTotal);
        float maxIndividualVariance = 0.8f * unitBarwidth;
        float variance = 0.0f;
        x = 0;
        while (x < length) {
            int counter = ratio[x];
            float scaledValue = ((float) ratios[x]) * unitBarwidth;
            float diff = counter > scaledValue ? ((float) counter) - scaledValue : scaledValue - ((float) counter);
            if (diff > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            variance += diff;
            x++;
        }
        return variance / ((float) totalValue);
    }
}
