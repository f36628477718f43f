/*
 * Kinds of pending chat action that a KitChatAction can carry.
 */
package com.jalsarel.kit.kits;

public enum KitChatActionType {
    CREATE_KIT,
    SET_COOLDOWN,
    SET_PERMISSION
}
