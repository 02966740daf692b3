/*
 * Checks arithmetic in the field of integers modulo 929 and the search for start and stop guard
 * patterns in a bit matrix. Guards are drawn with every module two pixels wide, so expected widths
 * and corner coordinates follow directly from the pattern widths.
 */
package app;

import static org.junit.Assert.*;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

import app.barcode.PatternFinder;
import app.math.GaloisField;

public class Pdf417Test extends AppTest {
    @Test
    public void galoisFieldArithmetic() {
        GaloisField f = GaloisField.INSTANCE;
        // 900 + 34 = 934, and 934 modulo 929 is 5.
        assertEquals(5, f.add(900, 34));
        // Exhaustive: every product must equal a*b % 929 and every nonzero value must have an
        // inverse; zero must throw.
        for (int a = 0; a < 929; a++) {
            for (int b = 0; b < 929; b++) {
                assertEquals(a * b % 929, f.multiply(a, b));
            }
            if (a > 0) {
                assertEquals(1, f.multiply(a, f.inverse(a)));
            }
        }
        assertThrows(ArithmeticException.class, () -> f.inverse(0));
    }

    /**
     * Widths alternate bar, space, bar; only even indexes are filled, each module is 2 pixels
     * wide, and rows top to bottom are inclusive.
     */
    private static void draw(BitMatrix m, int[] pattern, int x, int top, int bottom) {
        for (int i = 0; i < pattern.length; x += 2 * pattern[i++]) {
            if (i % 2 == 0) {
                m.setRegion(x, top, 2 * pattern[i], bottom - top + 1);
            }
        }
    }

    private static void assertPoint(float x, float y, ResultPoint p) {
        assertEquals(x, p.getX(), 0f);
        assertEquals(y, p.getY(), 0f);
    }

    @Test
    public void findsStartAndStopPatterns() {
        BitMatrix m = new BitMatrix(200, 80);
        // The first eight widths sum to 17 modules, 34 pixels, so the start guard spans 20 to 54.
        draw(m, new int[]{8, 1, 1, 1, 1, 1, 1, 3, 2}, 20, 12, 41);
        draw(m, PatternFinder.stopPattern, 100, 12, 41);
        assertArrayEquals(new int[]{20, 54}, PatternFinder.findGuard(m, 0, 30, 200, PatternFinder.startPattern, new int[8]));
        assertArrayEquals(new int[]{100, 136}, PatternFinder.findGuard(m, 60, 30, 200, PatternFinder.stopPattern, new int[9]));
        // Row 5 lies above the drawn rows 12 to 41, so nothing is found.
        assertNull(PatternFinder.findGuard(m, 0, 5, 200, PatternFinder.startPattern, new int[8]));
        // Corners come back top-left, top-right, bottom-left, bottom-right, from rows 12 and 41.
        ResultPoint[] start = PatternFinder.findFinderPatterns(m, 80, 200, 0, 0, PatternFinder.startPattern);
        assertPoint(20, 12, start[0]);
        assertPoint(54, 12, start[1]);
        assertPoint(20, 41, start[2]);
        assertPoint(54, 41, start[3]);
        ResultPoint[] stop = PatternFinder.findFinderPatterns(m, 80, 200, 12, 54, PatternFinder.stopPattern);
        assertPoint(100, 12, stop[0]);
        assertPoint(136, 41, stop[3]);
        assertArrayEquals(new ResultPoint[4], PatternFinder.findFinderPatterns(new BitMatrix(200, 80), 80, 200, 0, 0, PatternFinder.startPattern));
    }

    @Test
    public void varianceRefusesBarsThatAreOff() {
        // Counters exactly double the start pattern score 0, while a bar far off its expected
        // share scores infinity.
        assertEquals(0f, PatternFinder.computeVariance(new int[]{16, 2, 2, 2, 2, 2, 2, 6}, PatternFinder.startPattern), 0f);
        assertEquals(Float.POSITIVE_INFINITY, PatternFinder.computeVariance(new int[]{8, 8, 2, 2, 2, 2, 2, 8}, PatternFinder.startPattern), 0f);
        assertEquals(Float.POSITIVE_INFINITY, PatternFinder.computeVariance(new int[]{8, 1, 1, 1, 1, 1, 1, 2}, PatternFinder.startPattern), 0f);
    }
}
