package app.dialog;

/** Marks a screen that receives the scanner's decode answers. */
public interface DecodeListener {
}
