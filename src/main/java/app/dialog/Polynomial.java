/*
 * Normalises the given coefficient array into a fresh copy and rejects an empty array.
 */
package app.dialog;

import app.math.GaloisField;

/** A polynomial over a GaloisField, its coefficients highest degree first, without leading zeros. */
public final class Polynomial {
    public final GaloisField field;
    public final int[] coefficients;

    public Polynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int first = 0;
        // Leading zeros are dropped but the last coefficient is always kept, so {0, 0, 0} becomes
        // {0} and {0, 3, 1} becomes {3, 1}.
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        int[] kept = new int[coefficients.length - first];
        System.arraycopy(coefficients, first, kept, 0, kept.length);
        this.coefficients = kept;
    }
}
