// Stand-in Minecraft server: a connected player, who prints what a real player would see.
package org.bukkit.entity;

import static org.bukkit.inventory.SimpleInventory.isEmpty;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.SimpleInventory;
import org.bukkit.inventory.SimplePlayerInventory;
import org.bukkit.inventory.StandInInventoryView;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;

public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final Location location;
    private final PlayerInventory inventory = new SimplePlayerInventory();
    /** The player's own inventory screen: no top slots, so raw slots are the player's alone. */
    private final InventoryView ownView = new StandInInventoryView(
            new SimpleInventory(InventoryType.CRAFTING, 0, "Crafting"), this, "Crafting");
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            final String text = BaseComponent.toLegacyText(components);
            if (position == ChatMessageType.ACTION_BAR) {
                say("(action bar) " + text);
            } else {
                StandInPlayer.this.sendMessage(text);
            }
        }
    };
    /** The open menu, or null. */
    private volatile InventoryView openView;
    private ItemStack cursor;
    private boolean op;
    /** The menu listing last printed, to print it again only when it changed. */
    private String shownMenu;

    /** A player standing at the location; the UUID is the offline-mode one, the same each run. */
    public StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void sendMessage(String message) {
        for (final String line : message.split("\n")) {
            say(line);
        }
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Prints only the sound's name; unlike a real player, the location, volume and pitch are
        // ignored and nothing is played.
        say("(sound) " + sound.name());
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    /** Makes the player an operator or not (the console's "op" and "deop"). */
    public void setOp(boolean value) {
        op = value;
    }

    /** Gives the node an explicit value for this player (the console's "perm"). */
    public void setPermission(String node, boolean value) {
        synchronized (permissions) {
            permissions.put(node.toLowerCase(Locale.ROOT), value);
        }
    }

    @Override
    public boolean hasPermission(String node) {
        final Permission registered = server.getPluginManager().getPermission(node);
        // Unlike Bukkit, an explicit value applies to that node alone: setting a parent permission
        // gives no value to its child permissions.
        return explicit(node, registered != null ? registered.getDefault().getValue(op) : op);
    }

    private boolean explicit(String node, boolean otherwise) {
        synchronized (permissions) {
            return permissions.getOrDefault(node.toLowerCase(Locale.ROOT), otherwise);
        }
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open menu's view, or the player's own inventory view when no menu is open. */
    public InventoryView getOpenInventory() {
        final InventoryView view = openView;
        // The fallback view's crafting top has no slots, unlike Bukkit's crafting view, whose top
        // holds a result slot and four grid slots.
        return view == null ? ownView : view;
    }

    /** Opens the menu (closing the open one first, which fires its close event) and prints it. */
    @Override
    public InventoryView openInventory(Inventory menu) {
        if (openView != null) {
            closeInventory();
        }
        // Unlike a real server, no InventoryOpenEvent is fired, so a handler cannot cancel the
        // opening.
        final InventoryView view = new StandInInventoryView(menu, this,
                menu instanceof SimpleInventory simple ? simple.getTitle() : menu.getType().name());
        openView = view;
        showMenu(true);
        return view;
    }

    /** Closes the open menu (firing InventoryCloseEvent once); a held cursor item goes back to the inventory. */
    public void closeInventory() {
        final InventoryView view = openView;
        if (view != null) {
            // Cleared first, so a handler that opens another menu does not close this one again.
            openView = null;
            shownMenu = null;
            say("(menu closed) " + view.getTitle());
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
        if (!isEmpty(cursor)) {
            final ItemStack held = cursor;
            cursor = null;
            give(held);
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = isEmpty(item) ? null : item;
    }

    /** Adds the item to the inventory; what does not fit is dropped at the player's feet. */
    public void give(ItemStack item) {
        inventory.addItem(item).values().forEach(this::drop);
    }

    /**
     * Clicks the raw slot of the open view (InventoryView.OUTSIDE for outside the window): fires
     * InventoryClickEvent with the action Bukkit would report and, unless cancelled, does it.
     */
    public void click(int rawSlot, ClickType click, int hotbarButton) {
        final InventoryView view = getOpenInventory();
        if (rawSlot != InventoryView.OUTSIDE && (rawSlot < 0 || rawSlot >= view.countSlots())) {
            throw new IllegalArgumentException("no raw slot " + rawSlot + " in this view (0-" + (view.countSlots() - 1) + " or -999)");
        }
        if (hotbarButton < 0 || hotbarButton > 8) {
            throw new IllegalArgumentException("hotbar button " + hotbarButton + " is not 0-8");
        }
        final Inventory clicked = view.getInventory(rawSlot);
        final int slot = view.convertSlot(rawSlot);
        final InventoryAction action = actionOf(click, clicked, clicked == null ? null : clicked.getItem(slot), hotbarButton);
        // Only OUTSIDE, QUICKBAR and CONTAINER are reported, unlike Bukkit, where result,
        // crafting, armour and fuel slots have their own slot types.
        final SlotType type = clicked == null ? SlotType.OUTSIDE
                : rawSlot >= view.getTopInventory().getSize() + 27 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        final InventoryClickEvent event = new InventoryClickEvent(view, type, rawSlot, click, action);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && view == getOpenInventory()) {
            perform(action, view, clicked, slot, hotbarButton);
        }
    }

    private InventoryAction actionOf(ClickType click, Inventory clicked, ItemStack current, int button) {
        final boolean holding = !isEmpty(cursor);
        final boolean filled = !isEmpty(current);
        if (clicked == null) {
            return !holding ? InventoryAction.NOTHING
                    : click == ClickType.LEFT ? InventoryAction.DROP_ALL_CURSOR
                    : click == ClickType.RIGHT ? InventoryAction.DROP_ONE_CURSOR : InventoryAction.NOTHING;
        }
        switch (click) {
            case LEFT:
                if (!holding) {
                    return filled ? InventoryAction.PICKUP_ALL : InventoryAction.NOTHING;
                }
                if (filled && !current.isSimilar(cursor)) {
                    return InventoryAction.SWAP_WITH_CURSOR;
                }
                final int room = cursor.getMaxStackSize() - (filled ? current.getAmount() : 0);
                return room <= 0 ? InventoryAction.NOTHING
                        : cursor.getAmount() <= room ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
            case RIGHT:
                if (!holding) {
                    return filled ? InventoryAction.PICKUP_HALF : InventoryAction.NOTHING;
                }
                if (filled && !current.isSimilar(cursor)) {
                    return InventoryAction.SWAP_WITH_CURSOR;
                }
                return filled && current.getAmount() >= current.getMaxStackSize() ? InventoryAction.NOTHING : InventoryAction.PLACE_ONE;
            case MIDDLE:
                return filled && !holding ? InventoryAction.CLONE_STACK : InventoryAction.NOTHING;
            case SHIFT_LEFT:
            case SHIFT_RIGHT:
                return filled ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
            case DOUBLE_CLICK:
                return holding ? InventoryAction.COLLECT_TO_CURSOR : InventoryAction.NOTHING;
            case NUMBER_KEY:
                final boolean hotbarFilled = !isEmpty(inventory.getItem(button));
                if (filled) {
                    return !hotbarFilled || clicked == inventory ? InventoryAction.HOTBAR_SWAP : InventoryAction.HOTBAR_MOVE_AND_READD;
                }
                return hotbarFilled ? InventoryAction.HOTBAR_SWAP : InventoryAction.NOTHING;
            case DROP:
                return filled && !holding ? InventoryAction.DROP_ONE_SLOT : InventoryAction.NOTHING;
            case CONTROL_DROP:
                return filled && !holding ? InventoryAction.DROP_ALL_SLOT : InventoryAction.NOTHING;
            default:
                return InventoryAction.UNKNOWN;
        }
    }

    /** Does what the action does, on the slot's contents as they are after the event. */
    private void perform(InventoryAction action, InventoryView view, Inventory clicked, int slot, int button) {
        final ItemStack current = clicked == null ? null : clicked.getItem(slot);
        final int held = isEmpty(cursor) ? 0 : cursor.getAmount();
        final int had = isEmpty(current) ? 0 : current.getAmount();
        switch (action) {
            case PICKUP_ALL -> {
                cursor = current;
                clicked.setItem(slot, null);
            }
            case PICKUP_HALF -> {
                cursor = withAmount(current, (had + 1) / 2);
                clicked.setItem(slot, withAmount(current, had / 2));
            }
            case PLACE_ALL, PLACE_SOME, PLACE_ONE -> {
                final int moved = action == InventoryAction.PLACE_ONE ? 1 : Math.min(held, cursor.getMaxStackSize() - had);
                clicked.setItem(slot, withAmount(cursor, had + moved));
                cursor = withAmount(cursor, held - moved);
            }
            case SWAP_WITH_CURSOR -> {
                final ItemStack previous = current;
                clicked.setItem(slot, cursor);
                cursor = previous;
            }
            case DROP_ALL_CURSOR, DROP_ONE_CURSOR -> {
                final int dropped = action == InventoryAction.DROP_ALL_CURSOR ? held : 1;
                drop(withAmount(cursor, dropped));
                cursor = withAmount(cursor, held - dropped);
            }
            case DROP_ALL_SLOT, DROP_ONE_SLOT -> {
                final int dropped = action == InventoryAction.DROP_ALL_SLOT ? had : 1;
                drop(withAmount(current, dropped));
                clicked.setItem(slot, withAmount(current, had - dropped));
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                final Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                // With no menu open the empty crafting top is the other inventory, so a
                // shift-click does nothing, whereas in the game it moves the stack between hotbar
                // and main slots.
                if (other.getSize() > 0) {
                    clicked.setItem(slot, other.addItem(current).get(0));
                }
            }
            case COLLECT_TO_CURSOR -> {
                for (int raw = 0; raw < view.countSlots() && cursor.getAmount() < cursor.getMaxStackSize(); raw++) {
                    final Inventory inventory = view.getInventory(raw);
                    final ItemStack item = inventory.getItem(view.convertSlot(raw));
                    if (!isEmpty(item) && item.isSimilar(cursor)) {
                        final int taken = Math.min(item.getAmount(), cursor.getMaxStackSize() - cursor.getAmount());
                        cursor = withAmount(cursor, cursor.getAmount() + taken);
                        inventory.setItem(view.convertSlot(raw), withAmount(item, item.getAmount() - taken));
                    }
                }
            }
            case HOTBAR_SWAP -> {
                final ItemStack hotbar = inventory.getItem(button);
                inventory.setItem(button, current);
                clicked.setItem(slot, hotbar);
            }
            case HOTBAR_MOVE_AND_READD -> {
                final ItemStack hotbar = inventory.getItem(button);
                inventory.setItem(button, current);
                clicked.setItem(slot, null);
                give(hotbar);
            }
            default -> {
                // NOTHING, UNKNOWN, and CLONE_STACK, which only does something in creative mode.
            }
        }
    }

    /**
     * Spreads the cursor stack evenly over the raw slots that can take it (InventoryDragEvent);
     * applied unless cancelled.
     */
    public void drag(Collection<Integer> rawSlots) {
        // Only the even left-button spread is simulated (the event's right flag is always false);
        // a right-drag that places one item per slot cannot be made.
        if (isEmpty(cursor)) {
            throw new IllegalArgumentException("nothing on the cursor to drag");
        }
        final InventoryView view = getOpenInventory();
        final Map<Integer, ItemStack> targets = new LinkedHashMap<>();
        for (final int raw : rawSlots) {
            final Inventory target = view.getInventory(raw);
            final ItemStack item = target == null ? null : target.getItem(view.convertSlot(raw));
            if (target != null && (isEmpty(item) || item.isSimilar(cursor) && item.getAmount() < item.getMaxStackSize())) {
                targets.put(raw, item);
            }
        }
        final int each = targets.isEmpty() ? 0 : cursor.getAmount() / targets.size();
        if (each == 0) {
            throw new IllegalArgumentException("the cursor stack cannot be spread over those slots");
        }
        int left = cursor.getAmount();
        final Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (final Map.Entry<Integer, ItemStack> target : targets.entrySet()) {
            final int had = isEmpty(target.getValue()) ? 0 : target.getValue().getAmount();
            final int added = Math.min(each, cursor.getMaxStackSize() - had);
            newItems.put(target.getKey(), withAmount(cursor, had + added));
            left -= added;
        }
        final InventoryDragEvent event = new InventoryDragEvent(view, withAmount(cursor, left), cursor.clone(), false, newItems);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && view == getOpenInventory()) {
            newItems.forEach((raw, item) -> view.getInventory(raw).setItem(view.convertSlot(raw), item));
            cursor = withAmount(cursor, left);
        }
    }

    /** Prints the open menu when force is set or when its contents changed since last printed. */
    public void showMenu(boolean force) {
        final InventoryView view = openView;
        if (view == null) {
            if (force) {
                say("(no menu open)");
            }
            return;
        }
        final String listing = "(menu) " + view.getTitle() + listing(view.getTopInventory());
        if (force || !listing.equals(shownMenu)) {
            shownMenu = listing;
            say(listing);
        }
    }

    /** Prints the player's filled inventory slots and the cursor. */
    public void showInventory() {
        say("(inventory)" + listing(inventory) + (isEmpty(cursor) ? "" : "\n  cursor: " + describe(cursor)));
    }

    /** "MATERIAL xAmount "name" | lore | lore". */
    public static String describe(ItemStack item) {
        final StringBuilder text = new StringBuilder(item.getType().name() + " x" + item.getAmount());
        final ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(meta.getDisplayName()).append('"');
        }
        if (meta != null && meta.hasLore()) {
            meta.getLore().forEach(line -> text.append(" | ").append(line));
        }
        return text.toString();
    }

    private static String listing(Inventory inventory) {
        final StringBuilder text = new StringBuilder();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            final ItemStack item = inventory.getItem(slot);
            if (!isEmpty(item)) {
                text.append("\n  ").append(slot).append(": ").append(describe(item));
            }
        }
        return text.toString();
    }

    private void say(String text) {
        server.print("[" + name + "] " + text);
    }

    private void drop(ItemStack item) {
        // Unlike the game, items fall at the player's feet instead of being thrown where the
        // player faces, and no PlayerDropItemEvent is fired first.
        getWorld().dropItemNaturally(location, item);
    }

    /** A copy with that amount, or null for none. */
    private static ItemStack withAmount(ItemStack item, int amount) {
        if (amount <= 0) {
            return null;
        }
        final ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }
}
