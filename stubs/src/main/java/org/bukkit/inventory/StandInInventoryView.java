// Stand-in Minecraft server: the view of an open window.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public final class StandInInventoryView extends InventoryView {

    private final Inventory top;
    private final HumanEntity player;
    private final String title;

    public StandInInventoryView(Inventory top, HumanEntity player, String title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
