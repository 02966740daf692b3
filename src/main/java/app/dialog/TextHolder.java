/*
 * Holds a mutable label paired with an integer type that is fixed at construction.
 */
package app.dialog;

public final class TextHolder {
    public String label;
    public final int type;

    public TextHolder(int type) {
        this.type = type;
    }
}
