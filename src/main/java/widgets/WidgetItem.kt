/*
 * An empty class with no state and no behaviour.
 */
package widgets

class WidgetItem
