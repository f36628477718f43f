// Stand-in for the Bukkit API's org.bukkit.event.inventory.DragType.
package org.bukkit.event.inventory;

public enum DragType {
    /** One item per slot (right button). */
    SINGLE,
    /** The stack spread evenly (left button). */
    EVEN
}
