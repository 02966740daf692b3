/*
 * Abstract class with no members, adding nothing beyond Object.
 */
package app.ui;

public abstract class BaseStub
{
}
