/*
 * Plain mutable holder pairing a title string with an enabled flag.
 */
package app.model;

public final class StatusHolder
{
  public String title;
  public boolean enabled;
}
