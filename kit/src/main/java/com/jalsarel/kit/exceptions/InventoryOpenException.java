package com.jalsarel.kit.exceptions;

/**
 * Thrown by a menu that cannot be built. The inventory manager logs it and opens nothing.
 */
public class InventoryOpenException extends Exception {

    private static final long serialVersionUID = 1L;
}
