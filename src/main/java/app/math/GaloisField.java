/*
 * Builds exponent and logarithm tables once so that multiplication and inversion become table
 * lookups. INSTANCE is the shared field, and zeroPoly and onePoly are constant polynomials over
 * it.
 */
package app.math;

import app.dialog.Polynomial;

// Arithmetic in the prime field GF(929), using 3 as the generator
public final class GaloisField {
    public static final GaloisField INSTANCE;
    public final int[] expTable;
    public final int[] logTable;
    public final Polynomial zeroPoly;
    public final Polynomial onePoly;

    static {
        INSTANCE = new GaloisField();
    }

    public GaloisField() {
        this.expTable = new int[929];
        this.logTable = new int[929];
        int antiProduct = 1;
        // expTable[i] is 3^i mod 929. By Fermat, expTable[928] is 1 again.
        for (int i = 0; i < 929; i++) {
            this.expTable[i] = antiProduct;
            antiProduct = (antiProduct * 3) % 929;
        }
        // The loop stops at 927 so index 928 cannot overwrite logTable[1] with 928. logTable[0] is
        // never set, so multiply guards zero and inverse throws on it.
        for (int i = 0; i < 928; i++) {
            this.logTable[this.expTable[i]] = i;
        }
        this.zeroPoly = new Polynomial(this, new int[]{0});
        this.onePoly = new Polynomial(this, new int[]{1});
    }

    public final int add(int a, int b) {
        // Operands must already lie in 0..928.
        return (a + b) % 929;
    }

    public final int inverse(int a) {
        if (a != 0) {
            // The inverse of 3^k is 3^(928-k). Example: a=3 has log 1, and expTable[927] times 3
            // is 3^928 = 1.
            return this.expTable[928 - this.logTable[a]];
        }
        throw new ArithmeticException();
    }

    public final int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Logarithms add modulo 928, the order of the multiplicative group. Example: 3*3 uses logs
        // 1+1=2, giving expTable[2]=9.
        return this.expTable[(this.logTable[a] + this.logTable[b]) % 928];
    }
}
