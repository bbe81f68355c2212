/*
 * An abstract class with no fields or methods; nothing in it runs.
 */
package app.chat.cards;

public abstract class WidgetCardBase {
}
