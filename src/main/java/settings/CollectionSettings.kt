/*
 * A mutable flag telling whether collection is enabled.
 */
package settings

class CollectionSettings(var enabled: Boolean)
