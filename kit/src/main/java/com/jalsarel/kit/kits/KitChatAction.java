/*
 * Immutable pair of a chat action type and the id of the kit that action applies to.
 */
package com.jalsarel.kit.kits;

public class KitChatAction {

    private final KitChatActionType type;
    private final String kitId;

    public KitChatAction(KitChatActionType type, String kitId) {
        this.type = type;
        this.kitId = kitId;
    }

    public KitChatActionType getType() {
        return type;
    }

    public String getKitId() {
        return kitId;
    }
}
