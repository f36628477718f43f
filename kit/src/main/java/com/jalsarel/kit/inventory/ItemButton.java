package com.jalsarel.kit.inventory;

import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * What a click on one menu slot does. A button without a click action does nothing.
 */
public class ItemButton {
    private Consumer<InventoryClickEvent> click;

    public ItemButton setClick(Consumer<InventoryClickEvent> click) {
        this.click = click;
        return this;
    }

    void onClick(InventoryClickEvent event) {
        if (click != null) {
            click.accept(event);
        }
    }
}
