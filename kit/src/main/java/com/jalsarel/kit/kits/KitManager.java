/*
 * Keeps the in-memory kit registry, the menu and default settings read from the kits config, and
 * each player's saved kit arrangements, and hands kits to players. Config data flows in through
 * loadFromConfig and back out through saveToConfig. Admin edits, whether they come from chat
 * prompts, the editor or an inventory import, change kits under kitLock. They then queue a
 * coalesced async save and refresh the open kit menus. giveKit runs permission, cooldown, content
 * and space checks, then places the items using the player's own arrangement, the kit's
 * arrangement, or a plain add. Per-kit permission nodes are registered with the server on the main
 * thread after kits load or a new kit is created.
 */
package com.jalsarel.kit.kits;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.save.KitTelemetry;
import com.jalsarel.kit.save.PlayerKitLayouts;
import com.jalsarel.kit.zcore.enums.EnumInventory;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.enums.Permission;
import com.jalsarel.kit.zcore.utils.ZUtils;
import com.jalsarel.kit.zcore.utils.builder.TimerBuilder;
import com.jalsarel.kit.zcore.utils.loader.ItemStackLoader;
import com.jalsarel.kit.zcore.utils.nms.Base64ItemStack;
import com.jalsarel.kit.zcore.utils.players.ActionBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionDefault;

/**
 * Handles kit data, config loading, and menu helper utilities.
 */
public class KitManager extends ZUtils {

    /**
     * Kit ids typed in chat must be non-empty and use only lowercase letters, digits, underscore
     * and hyphen; input is lowercased and trimmed before it is tested.
     */
    private static final Pattern KIT_ID_PATTERN = Pattern.compile("^[a-z0-9_-]+$");
    /**
     * Upper bound (exclusive) on layout slot indexes; filterLayout drops entries at or past it,
     * and the give paths also cap it at the real inventory size.
     */
    public static final int PLAYER_LAYOUT_SIZE = 41;
    /**
     * %kit% is replaced with the lowercased kit id, so kit "pvp" yields "kits.pvp" here and
     * "kits.use.pvp" with the legacy form below.
     */
    private static final String PERMISSION_FORMAT_DEFAULT = "kits.%kit%";
    private static final String PERMISSION_FORMAT_LEGACY = "kits.use.%kit%";

    private final Template plugin;
    private final PlayerKitLayouts playerLayouts;
    private final KitTelemetry telemetry;
    private final ItemStackLoader itemLoader = new ItemStackLoader();
    /**
     * Guards the kits map, every mutation of a Kit's slot, layout, cooldown or permission, and the
     * async write of the kits config.
     */
    private final Object kitLock = new Object();
    /**
     * Guards all access to the playerLayouts store, including its async persist.
     */
    private final Object playerLayoutLock = new Object();
    /**
     * saveQueued means a save is still wanted and saveRunning means an async save task exists;
     * together they merge bursts of edits into as few writes as possible.
     */
    private final AtomicBoolean saveQueued = new AtomicBoolean(false);
    private final AtomicBoolean saveRunning = new AtomicBoolean(false);
    /**
     * Same queued/running pair as the kit save, but for the per-player layout store.
     */
    private final AtomicBoolean playerLayoutSaveQueued = new AtomicBoolean(false);
    private final AtomicBoolean playerLayoutSaveRunning = new AtomicBoolean(false);
    /**
     * Keyed by lowercased kit id; insertion order follows the config's key order, which decides
     * who wins a contested slot in assignMissingSlots.
     */
    private final Map<String, Kit> kits = new LinkedHashMap<>();
    /**
     * One pending chat prompt per player UUID; starting a new prompt replaces any earlier one.
     */
    private final Map<UUID, KitChatAction> chatActions = new ConcurrentHashMap<>();
    /**
     * Permission nodes this manager has added to the server, so syncKitPermissions can remove only
     * its own stale ones; guarded by permissionLock.
     */
    private final Set<String> registeredKitPermissions = new HashSet<>();
    private final Object permissionLock = new Object();

    private String guiTitle;
    private int guiSize;
    private boolean guiFillEmpty;
    private ItemStack guiFiller;
    private KitGuiItem guiHelpItem;
    private List<String> guiExtraLore = new ArrayList<>();
    private List<String> guiClickLore = new ArrayList<>();
    private String statusAvailable;
    private String statusLocked;
    private String statusCooldown;

    private String adminTitle;
    private int adminSize;
    private boolean adminFillEmpty;
    private ItemStack adminFiller;
    private KitGuiItem adminHelpItem;
    private KitGuiItem adminCreateItem;
    private List<String> adminExtraLore = new ArrayList<>();

    private String editorTitle;
    private int editorSize;
    private String previewTitle;
    private int previewSize;
    private int defaultCooldown;
    private String defaultPermissionFormat;
    private ItemStack defaultDisplayItem;
    private String textNone;
    private boolean cooldownActionbarEnabled;
    private String cooldownActionbarText;

    /**
     * Create a new KitManager.
     *
     * @param plugin template instance
     * @param playerLayouts per-player layouts storage
     * @param telemetry kit telemetry storage
     */
    public KitManager(Template plugin, PlayerKitLayouts playerLayouts, KitTelemetry telemetry) {
        this.plugin = plugin;
        this.playerLayouts = playerLayouts;
        this.telemetry = telemetry;
    }

    /**
     * Get all kits.
     *
     * @return unmodifiable kit collection
     */
    public Collection<Kit> getKits() {
        // Read-only view over the live map, so it reflects later loads and creations rather than a
        // snapshot.
        return Collections.unmodifiableCollection(kits.values());
    }

    /**
     * Get kits sorted by slot and id.
     *
     * @return sorted kit list
     */
    public List<Kit> getKitsSorted() {
        List<Kit> list = new ArrayList<>(kits.values());
        // Kits with a negative slot sort after all placed kits through getSortSlot, and equal
        // slots fall back to id order.
        list.sort(Comparator.comparingInt(this::getSortSlot).thenComparing(Kit::getId));
        return list;
    }

    /**
     * Find a kit by id.
     *
     * @param id kit id
     * @return kit, or null
     */
    public Kit getKit(String id) {
        if (id == null) {
            return null;
        }
        // Ids are stored lowercased, so lookups are case-insensitive; "PvP" finds the kit stored
        // as "pvp".
        return kits.get(id.toLowerCase(Locale.ROOT));
    }

    public String getGuiTitle() {
        return guiTitle;
    }

    public int getGuiSize() {
        return guiSize;
    }

    public boolean isGuiFillEmpty() {
        return guiFillEmpty;
    }

    public ItemStack getGuiFiller() {
        return guiFiller;
    }

    public KitGuiItem getGuiHelpItem() {
        return guiHelpItem;
    }

    public String getAdminTitle() {
        return adminTitle;
    }

    public int getAdminSize() {
        return adminSize;
    }

    public boolean isAdminFillEmpty() {
        return adminFillEmpty;
    }

    public ItemStack getAdminFiller() {
        return adminFiller;
    }

    public KitGuiItem getAdminHelpItem() {
        return adminHelpItem;
    }

    public KitGuiItem getAdminCreateItem() {
        return adminCreateItem;
    }

    /**
     * Get the kit editor menu title.
     *
     * @return kit editor title
     */
    public String getEditorTitle() {
        return editorTitle;
    }

    /**
     * Get the kit editor menu size.
     *
     * @return kit editor size
     */
    public int getEditorSize() {
        return editorSize;
    }

    /**
     * Get the kit preview menu title.
     *
     * @return preview title
     */
    public String getPreviewTitle() {
        return previewTitle;
    }

    /**
     * Get the kit preview menu size.
     *
     * @return preview size
     */
    public int getPreviewSize() {
        return previewSize;
    }

    /**
     * Open the player kit menu.
     *
     * @param player target player
     */
    public void openPlayerMenu(Player player) {
        plugin.getInventoryManager().createInventory(EnumInventory.KITS, player, 1);
    }

    /**
     * Open the admin kit menu.
     *
     * @param player admin player
     */
    public void openAdminMenu(Player player) {
        plugin.getInventoryManager().createInventory(EnumInventory.KITS_ADMIN, player, 1);
    }

    /**
     * Open the kit editor menu.
     *
     * @param player admin player
     * @param kitId kit id
     */
    public void openEditor(Player player, String kitId) {
        plugin.getInventoryManager().createInventory(EnumInventory.KIT_EDITOR, player, 1, kitId);
    }

    /**
     * Open the player kit editor menu.
     *
     * @param player player
     * @param kitId kit id
     */
    public void openPlayerEditor(Player player, String kitId) {
        // The extra true argument is the only difference from openEditor and marks the editor as
        // the player's own layout editor.
        plugin.getInventoryManager().createInventory(EnumInventory.KIT_EDITOR, player, 1, kitId, true);
    }

    /**
     * Open the kit preview menu.
     *
     * @param player player target
     * @param kitId kit id
     */
    public void openPreview(Player player, String kitId) {
        plugin.getInventoryManager().createInventory(EnumInventory.KIT_PREVIEW, player, 1, kitId);
    }

    /**
     * Build a display item for a kit.
     *
     * @param player contextual player
     * @param kit kit
     * @param adminView true for admin display
     * @return item stack
     */
    public ItemStack buildDisplayItem(Player player, Kit kit, boolean adminView) {
        // Works on a clone so the placeholder and lore changes never touch the kit's stored
        // display item; a kit without one shows as a barrier.
        ItemStack base = kit.getDisplayItem() == null ? new ItemStack(Material.BARRIER) : kit.getDisplayItem().clone();
        ItemMeta meta = base.getItemMeta();
        if (meta != null) {
            // A name already on the item wins over the kit's display name; either one may contain
            // placeholders, which are resolved for this viewer.
            String name = meta.hasDisplayName() ? meta.getDisplayName() : kit.getDisplayName();
            name = applyPlaceholders(name, player, kit, adminView);
            meta.setDisplayName(name);
            // The item's own lore comes first, then the view's extra lore, then the click lore
            // (player view only), and every line goes through placeholder resolution.
            List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
            List<String> extra = adminView ? adminExtraLore : guiExtraLore;
            if (extra != null && !extra.isEmpty()) {
                lore.addAll(extra);
            }
            if (!adminView && guiClickLore != null && !guiClickLore.isEmpty()) {
                lore.addAll(guiClickLore);
            }
            // Lore is left unset when nothing was collected, rather than being set to an empty
            // list.
            if (!lore.isEmpty()) {
                List<String> formatted = new ArrayList<>();
                for (String line : lore) {
                    formatted.add(applyPlaceholders(line, player, kit, adminView));
                }
                meta.setLore(formatted);
            }
            base.setItemMeta(meta);
        }
        return base;
    }

    /**
     * Give a kit to a player by id.
     *
     * @param player player receiving the kit
     * @param kitId kit id
     */
    public void giveKit(Player player, String kitId) {
        // This entry point always runs the full permission and cooldown checks and reports unknown
        // ids to the player.
        Kit kit = getKit(kitId);
        if (kit == null) {
            message(player, Message.KIT_NOT_FOUND, "%kit%", kitId);
            return;
        }
        giveKit(player, kit, false);
    }

    /**
     * Give a kit to a player.
     *
     * @param player player receiving the kit
     * @param kit kit instance
     * @param bypassChecks true to bypass permission and cooldown checks
     */
    public void giveKit(Player player, Kit kit, boolean bypassChecks) {
        // Resolved before the check block because it decides both whether the cooldown blocks the
        // claim and whether a new cooldown is applied afterwards.
        boolean bypassCooldown = hasCooldownBypass(player);
        // bypassChecks skips permission and cooldown only; the empty-kit and free-space checks
        // below still apply.
        if (!bypassChecks) {
            if (!hasPermission(player, kit)) {
                recordBlockedPermission(kit.getId());
                message(player, Message.KIT_NO_PERMISSION, "%perm%", getPermissionText(kit));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0F, 1.0F);
                return;
            }
            // Each refusal records telemetry, messages the player and plays a refusal sound before
            // returning, so nothing is given and no cooldown starts.
            if (!bypassCooldown && kit.isOnCooldown(player)) {
                String remaining = formatTime(kit.getRemainingSeconds(player));
                recordBlockedCooldown(kit.getId());
                message(player, Message.KIT_COOLDOWN, "%time%", remaining);
                sendCooldownActionbar(player, remaining);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0F, 1.0F);
                return;
            }
        }
        // Emptiness is tested before the space check, so an empty kit reports as empty rather than
        // as lacking space.
        if (kit.isEmpty()) {
            message(player, Message.KIT_EMPTY, "%kit%", kit.getDisplayName());
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0F, 1.0F);
            return;
        }
        // The layout is the player's saved arrangement if any, else the kit's own, else empty,
        // which selects the plain-item path below.
        Map<Integer, ItemStack> layout = getEffectiveLayout(player, kit);
        // With a layout this requires every target slot to be free; without one it simulates
        // adding the items to a copy of the inventory.
        if (!hasSpaceForKit(player, kit, layout)) {
            recordBlockedNoSpace(kit.getId());
            message(player, Message.KIT_NO_SPACE);
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0F, 1.0F);
            return;
        }
        if (layout != null && !layout.isEmpty()) {
            // Items are placed at their layout slots; any whose slot is occupied are added
            // normally and dropped if still without room, and the count reported is stacks
            // dropped.
            int dropped = applyLayoutKit(player, layout);
            if (dropped > 0) {
                message(player, Message.KIT_DROPPED_ITEMS, "%amount%", dropped);
            }
        } else {
            // addItem returns what did not fit, keyed by argument index, so the message reports
            // dropped stacks rather than individual items.
            Map<Integer, ItemStack> leftovers = player.getInventory().addItem(kit.getClonedItems().toArray(new ItemStack[0]));
            if (!leftovers.isEmpty()) {
                leftovers.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
                message(player, Message.KIT_DROPPED_ITEMS, "%amount%", leftovers.size());
            }
        }
        // The cooldown starts only after items were handed out, and never for forced gives or for
        // players holding the no-cooldown permission.
        if (!bypassChecks && !bypassCooldown) {
            kit.applyCooldown(player);
        }
        recordClaim(kit.getId());
        message(player, Message.KIT_RECEIVED, "%kit%", kit.getDisplayName());
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8F, 1.2F);
    }

    /**
     * Start create-kit chat input.
     *
     * @param player admin player
     */
    public void beginCreateKit(Player player) {
        // Create prompts carry no kit id; the id arrives as the player's next chat message.
        chatActions.put(player.getUniqueId(), new KitChatAction(KitChatActionType.CREATE_KIT, null));
        message(player, Message.KITS_ADMIN_CREATE_PROMPT);
    }

    /**
     * Start cooldown editing via chat.
     *
     * @param player admin player
     * @param kit kit target
     */
    public void beginCooldownEdit(Player player, Kit kit) {
        chatActions.put(player.getUniqueId(), new KitChatAction(KitChatActionType.SET_COOLDOWN, kit.getId()));
        message(player, Message.KITS_ADMIN_COOLDOWN_PROMPT, "%kit%", kit.getId());
    }

    /**
     * Start permission editing via chat.
     *
     * @param player admin player
     * @param kit kit target
     */
    public void beginPermissionEdit(Player player, Kit kit) {
        chatActions.put(player.getUniqueId(), new KitChatAction(KitChatActionType.SET_PERMISSION, kit.getId()));
        message(player, Message.KITS_ADMIN_PERMISSION_PROMPT, "%kit%", kit.getId());
    }

    /**
     * Check if a player has a pending chat action.
     *
     * @param player admin player
     * @return true if pending
     */
    public boolean hasChatAction(Player player) {
        return chatActions.containsKey(player.getUniqueId());
    }

    /**
     * Clear a pending chat action.
     *
     * @param player admin player
     */
    public void clearChatAction(Player player) {
        chatActions.remove(player.getUniqueId());
    }

    /**
     * Handle chat input from the admin.
     *
     * @param player admin player
     * @param message chat input
     */
    public void handleChatInput(Player player, String message) {
        KitChatAction action = chatActions.get(player.getUniqueId());
        if (action == null) {
            return;
        }
        // "cancel" is matched case-insensitively against the untrimmed message and clears the
        // prompt before any handler runs.
        if (message.equalsIgnoreCase("cancel")) {
            chatActions.remove(player.getUniqueId());
            message(player, Message.KITS_ADMIN_ACTION_CANCELLED);
            return;
        }
        // The handlers clear the prompt only on success or when the target kit has vanished, so
        // invalid input leaves it pending for another try.
        switch (action.getType()) {
            case CREATE_KIT:
                handleCreateKit(player, message);
                break;
            case SET_COOLDOWN:
                handleSetCooldown(player, action.getKitId(), message);
                break;
            case SET_PERMISSION:
                handleSetPermission(player, action.getKitId(), message);
                break;
        }
    }

    /**
     * Replace a kit's items and save if changed.
     *
     * @param kitId kit id
     * @param items new kit items
     */
    public void updateKitItems(String kitId, List<ItemStack> items) {
        // The list becomes a layout with consecutive slots that skip air and null, so [sword,
        // null, bow] becomes {0: sword, 1: bow}.
        Map<Integer, ItemStack> layout = new LinkedHashMap<>();
        if (items != null) {
            int slot = 0;
            for (ItemStack item : items) {
                if (item == null || item.getType() == Material.AIR) {
                    continue;
                }
                layout.put(slot++, item.clone());
            }
        }
        updateKitLayout(kitId, layout);
    }

    /**
     * Update kit layout items by slot and save if changed.
     *
     * @param kitId kit id
     * @param layout slot-to-item map
     * @return true if changed
     */
    public boolean updateKitLayout(String kitId, Map<Integer, ItemStack> layout) {
        Kit kit = getKit(kitId);
        if (kit == null) {
            return false;
        }
        // Filtering clones the items and drops out-of-range slots and air before comparison, so
        // the stored layout never shares stack instances with the caller.
        Map<Integer, ItemStack> filtered = filterLayout(layout);
        synchronized (kitLock) {
            // The comparison and the write happen under one lock hold, so another writer cannot
            // slip a change in between them.
            boolean changed = !layoutsEqual(kit.getLayoutItems(), filtered);
            if (!changed) {
                return false;
            }
            kit.setLayoutItems(filtered);
        }
        // Saves and menu refreshes happen outside the lock and only when something actually
        // changed.
        queueSave();
        plugin.getInventoryManager().updateAllPlayer(EnumInventory.KITS.getId(), EnumInventory.KITS_ADMIN.getId());
        return true;
    }

    /**
     * Get a player's saved layout for a kit.
     *
     * @param player player
     * @param kitId kit id
     * @return slot-to-item map
     */
    public Map<Integer, ItemStack> getPlayerKitLayout(Player player, String kitId) {
        // A missing store, player or id reads as no layout rather than an error.
        if (playerLayouts == null || player == null || kitId == null) {
            return Collections.emptyMap();
        }
        Map<Integer, ItemStack> layout;
        synchronized (playerLayoutLock) {
            layout = playerLayouts.getLayout(player.getUniqueId(), kitId);
        }
        if (layout == null || layout.isEmpty()) {
            return Collections.emptyMap();
        }
        // Returns a filtered clone, so callers may change the map or its items without affecting
        // the stored layout.
        return filterLayout(layout);
    }

    /**
     * Check if the player has a saved layout for a kit.
     *
     * @param player player
     * @param kitId kit id
     * @return true if a layout exists
     */
    public boolean hasPlayerKitLayout(Player player, String kitId) {
        if (playerLayouts == null || player == null || kitId == null) {
            return false;
        }
        synchronized (playerLayoutLock) {
            return playerLayouts.hasLayout(player.getUniqueId(), kitId);
        }
    }

    /**
     * Save a player kit layout and persist if changed.
     *
     * @param player player
     * @param kitId kit id
     * @param layout slot-to-item map
     * @return true if changed
     */
    public boolean updatePlayerKitLayout(Player player, String kitId, Map<Integer, ItemStack> layout) {
        if (playerLayouts == null || player == null || kitId == null) {
            return false;
        }
        Map<Integer, ItemStack> filtered = filterLayout(layout);
        // Reading, comparing and replacing the stored layout share one lock hold; an identical
        // layout causes no write and no save.
        synchronized (playerLayoutLock) {
            Map<Integer, ItemStack> current = playerLayouts.getLayout(player.getUniqueId(), kitId);
            boolean changed = !layoutsEqual(current, filtered);
            if (!changed) {
                return false;
            }
            playerLayouts.setLayout(player.getUniqueId(), kitId, filtered);
        }
        queuePlayerLayoutSave();
        return true;
    }

    /**
     * Import an admin's inventory into a kit layout.
     *
     * @param player admin player
     * @param kitId kit id
     */
    public void importInventory(Player player, String kitId) {
        Kit kit = getKit(kitId);
        if (kit == null) {
            message(player, Message.KIT_NOT_FOUND, "%kit%", kitId);
            return;
        }
        // Only slots below both the inventory size and PLAYER_LAYOUT_SIZE are read, with each item
        // cloned at its own slot index.
        Map<Integer, ItemStack> layout = collectInventoryLayout(player);
        if (layout.isEmpty()) {
            message(player, Message.KITS_ADMIN_IMPORT_EMPTY);
            return;
        }
        // Import replaces the kit's layout without comparing it to the current one, so a save is
        // always queued.
        synchronized (kitLock) {
            kit.setLayoutItems(layout);
        }
        queueSave();
        plugin.getInventoryManager().updateAllPlayer(EnumInventory.KITS.getId(), EnumInventory.KITS_ADMIN.getId());
        message(player, Message.KITS_ADMIN_IMPORT_SUCCESS, "%kit%", kit.getDisplayName(), "%amount%", layout.size());
    }

    /**
     * Update kit slot assignments and save if changed.
     *
     * @param slotMap kit id to slot map
     * @return true if any slot changed
     */
    public boolean updateKitSlots(Map<String, Integer> slotMap) {
        if (slotMap == null || slotMap.isEmpty()) {
            return false;
        }
        boolean changed = false;
        // The whole batch is applied under one lock; entries with null parts, unknown kits or an
        // unchanged slot are skipped.
        synchronized (kitLock) {
            for (Map.Entry<String, Integer> entry : slotMap.entrySet()) {
                String kitId = entry.getKey();
                Integer slot = entry.getValue();
                if (kitId == null || slot == null) {
                    continue;
                }
                Kit kit = getKit(kitId);
                // kit.getSlot() is compared with the Integer value after unboxing it, so equal
                // slot numbers count as unchanged.
                if (kit == null || kit.getSlot() == slot) {
                    continue;
                }
                kit.setSlot(slot);
                changed = true;
            }
        }
        // A save and a menu refresh happen once for the whole batch and only if at least one kit
        // moved.
        if (!changed) {
            return false;
        }
        queueSave();
        plugin.getInventoryManager().updateAllPlayer(EnumInventory.KITS.getId(), EnumInventory.KITS_ADMIN.getId());
        return true;
    }

    /**
     * Load kits and GUI settings from the kits config.
     *
     * @param config config to read from
     */
    public void loadFromConfig(YamlConfiguration config) {
        boolean needsSave = false;
        synchronized (kitLock) {
            // All kits are dropped first, so kits missing from the config are gone after a reload.
            kits.clear();
            guiTitle = color(config.getString("gui.title", "&8Kits"));
            // Sizes are rounded up to a whole number of rows and clamped to 9–54, so 20 becomes 27
            // and 70 becomes 54.
            guiSize = normalizeSize(config.getInt("gui.size", 27));
            guiFillEmpty = config.getBoolean("gui.fill-empty", true);
            guiFiller = loadItem(config, "gui.filler-item.");
            guiHelpItem = loadGuiItem(config, "gui.help-item.");
            guiExtraLore = color(config.getStringList("gui.kit-extra-lore"));
            guiClickLore = color(config.getStringList("gui.click-lore"));
            statusAvailable = color(config.getString("gui.status.available", "&aAvailable"));
            statusLocked = color(config.getString("gui.status.locked", "&cLocked"));
            statusCooldown = color(config.getString("gui.status.cooldown", "&eCooldown"));

            adminTitle = color(config.getString("admin-gui.title", "&8Kits &7(Admin)"));
            adminSize = normalizeSize(config.getInt("admin-gui.size", 27));
            adminFillEmpty = config.getBoolean("admin-gui.fill-empty", true);
            adminFiller = loadItem(config, "admin-gui.filler-item.");
            adminHelpItem = loadGuiItem(config, "admin-gui.help-item.");
            adminCreateItem = loadGuiItem(config, "admin-gui.create-item.");
            adminExtraLore = color(config.getStringList("admin-gui.kit-extra-lore"));

            editorTitle = color(config.getString("editor.title", "&8Edit Kit: %kit%"));
            editorSize = normalizeSize(config.getInt("editor.size", 54));
            previewTitle = color(config.getString("preview.title", "&8Preview: %kit%"));
            previewSize = normalizeSize(config.getInt("preview.size", 54));

            defaultCooldown = config.getInt("defaults.cooldown", 3600);
            String rawPermissionFormat = config.getString("defaults.permission-format", PERMISSION_FORMAT_DEFAULT);
            // A blank format or one without %kit% falls back to the default form, and the legacy
            // form is also rewritten to the default.
            defaultPermissionFormat = normalizePermissionFormat(rawPermissionFormat);
            if (PERMISSION_FORMAT_LEGACY.equalsIgnoreCase(defaultPermissionFormat)) {
                defaultPermissionFormat = PERMISSION_FORMAT_DEFAULT;
            }
            // Any rewrite of the stored format marks the config for saving, so the corrected value
            // is written back.
            if (!equalsIgnoreCase(rawPermissionFormat, defaultPermissionFormat)) {
                needsSave = true;
            }
            defaultDisplayItem = loadItem(config, "defaults.display-item.");
            // Kits without their own display item clone this one, so it must never be null past
            // this point.
            if (defaultDisplayItem == null) {
                defaultDisplayItem = new ItemStack(Material.WHITE_CANDLE);
            }
            textNone = color(config.getString("text.none", "&7None"));

            cooldownActionbarEnabled = config.getBoolean("notifications.cooldown-actionbar.enabled", true);
            cooldownActionbarText = color(config.getString("notifications.cooldown-actionbar.message",
                    "&eKit on cooldown: &6%time%"));

            // Filling empty slots needs a filler item, so a plain pane with a blank name is used
            // when none is configured.
            if (guiFillEmpty && guiFiller == null) {
                guiFiller = buildFallbackFiller(Material.BLACK_STAINED_GLASS_PANE);
            }
            if (adminFillEmpty && adminFiller == null) {
                adminFiller = buildFallbackFiller(Material.GRAY_STAINED_GLASS_PANE);
            }

            ConfigurationSection kitsSection = config.getConfigurationSection("kits");
            if (kitsSection != null) {
                for (String kitId : kitsSection.getKeys(false)) {
                    String path = "kits." + kitId + ".";
                    String displayName = color(config.getString(path + "display.name", kitId));
                    // -1 means no slot configured; assignMissingSlots later gives such kits a free
                    // slot.
                    int slot = config.getInt(path + "display.slot", -1);
                    ItemStack displayItem = loadItem(config, path + "display.");
                    if (displayItem == null) {
                        displayItem = defaultDisplayItem.clone();
                    }
                    // The display name is written onto the item only if the item has no name of
                    // its own.
                    displayItem = applyNameToItem(displayItem, displayName);
                    // A kit with no permission key gets one derived from the default format, and
                    // that also marks the config for saving.
                    boolean permissionMissing = !config.contains(path + "permission");
                    String permissionRaw = config.getString(path + "permission", formatDefaultPermission(kitId));
                    String permission = normalizePermission(kitId, permissionRaw);
                    // A permission rewritten by normalization triggers a save, so the stored value
                    // is replaced with the normalized one.
                    if (permissionMissing || !equalsIgnoreCase(permissionRaw, permission)) {
                        needsSave = true;
                    }
                    int cooldown = config.getInt(path + "cooldown", defaultCooldown);
                    Map<Integer, ItemStack> layout = loadKitLayout(config, path + "layout.");
                    List<ItemStack> items = loadKitItems(config.getStringList(path + "items"));
                    // The id is lowercased so getKit's lowercased lookups match, while paths were
                    // built from the key as written in the config.
                    Kit kit = new Kit(kitId.toLowerCase(Locale.ROOT), displayName, displayItem, slot, permission, cooldown, items);
                    // A non-empty layout is set on top of the item list; saveToConfig later writes
                    // only the layout for such kits.
                    if (!layout.isEmpty()) {
                        kit.setLayoutItems(layout);
                    }
                    kits.put(kit.getId(), kit);
                }
            }

            // Runs inside the lock after every kit is loaded, because it needs the full set of
            // taken slots.
            assignMissingSlots();
        }
        // Runs after the lock is released; the permission changes themselves happen later on the
        // main thread.
        syncKitPermissions();
        if (needsSave) {
            queueSave();
        }
    }

    /**
     * Save kits and GUI settings to the kits config.
     *
     * @param config config to write to
     */
    public void saveToConfig(YamlConfiguration config) {
        // Holding kitLock keeps kits and settings from changing partway through the write.
        synchronized (kitLock) {
            config.set("gui.title", colorReverse(guiTitle));
            config.set("gui.size", guiSize);
            config.set("gui.fill-empty", guiFillEmpty);
            saveItem(config, "gui.filler-item.", guiFiller);
            saveGuiItem(config, "gui.help-item.", guiHelpItem);
            config.set("gui.kit-extra-lore", colorReverse(guiExtraLore));
            config.set("gui.click-lore", colorReverse(guiClickLore));
            config.set("gui.status.available", colorReverse(statusAvailable));
            config.set("gui.status.locked", colorReverse(statusLocked));
            config.set("gui.status.cooldown", colorReverse(statusCooldown));

            config.set("admin-gui.title", colorReverse(adminTitle));
            config.set("admin-gui.size", adminSize);
            config.set("admin-gui.fill-empty", adminFillEmpty);
            saveItem(config, "admin-gui.filler-item.", adminFiller);
            saveGuiItem(config, "admin-gui.help-item.", adminHelpItem);
            saveGuiItem(config, "admin-gui.create-item.", adminCreateItem);
            config.set("admin-gui.kit-extra-lore", colorReverse(adminExtraLore));

            config.set("editor.title", colorReverse(editorTitle));
            config.set("editor.size", editorSize);
            config.set("preview.title", colorReverse(previewTitle));
            config.set("preview.size", previewSize);

            config.set("defaults.cooldown", defaultCooldown);
            config.set("defaults.permission-format", defaultPermissionFormat);
            saveItem(config, "defaults.display-item.", defaultDisplayItem);
            config.set("text.none", colorReverse(textNone));

            config.set("notifications.cooldown-actionbar.enabled", cooldownActionbarEnabled);
            config.set("notifications.cooldown-actionbar.message", colorReverse(cooldownActionbarText));

            for (Kit kit : kits.values()) {
                String path = "kits." + kit.getId() + ".";
                config.set(path + "display.name", colorReverse(kit.getDisplayName()));
                config.set(path + "display.slot", kit.getSlot());
                saveItem(config, path + "display.", kit.getDisplayItem());
                config.set(path + "permission", kit.getPermission());
                config.set(path + "cooldown", kit.getCooldownSeconds());
                // A kit is stored either as a layout or as an item list, and the other key is
                // cleared so that stale data is not read back on load.
                if (kit.hasLayout()) {
                    saveKitLayout(config, path + "layout.", kit.getLayoutItems());
                    config.set(path + "items", null);
                } else {
                    config.set(path + "layout", null);
                    config.set(path + "items", saveKitItems(kit.getItems()));
                }
            }
        }
    }

    private void handleCreateKit(Player player, String input) {
        // Lowercasing and trimming happen before validation, so " Iron_PvP " becomes "iron_pvp".
        String kitId = input.toLowerCase(Locale.ROOT).trim();
        if (!KIT_ID_PATTERN.matcher(kitId).matches()) {
            message(player, Message.KITS_ADMIN_INVALID_ID);
            return;
        }
        // Invalid or duplicate ids leave the prompt pending so the admin can type another id.
        if (kits.containsKey(kitId)) {
            message(player, Message.KITS_ADMIN_KIT_EXISTS, "%kit%", kitId);
            return;
        }
        // New kits get the default display item, the title-cased name, the default permission
        // format and the default cooldown, with no items.
        ItemStack displayItem = defaultDisplayItem.clone();
        displayItem = applyNameToItem(displayItem, color(formatDefaultDisplayName(kitId)));
        // The slot is the lowest one below the smaller GUI size that is neither reserved for a help
        // or create item nor held by another kit.
        Set<Integer> used = getReservedSlots();
        kits.values().forEach(other -> used.add(other.getSlot()));
        // With every slot taken this returns -1, so the kit is created without a slot and sorts
        // last.
        int slot = findNextFreeSlot(Math.min(guiSize, adminSize), used);
        Kit kit = new Kit(kitId, color(formatDefaultDisplayName(kitId)), displayItem, slot, formatDefaultPermission(kitId), defaultCooldown, new ArrayList<>());
        synchronized (kitLock) {
            kits.put(kitId, kit);
        }
        // The prompt is cleared before permissions sync and the save, so a second chat message is
        // not handled as another create.
        chatActions.remove(player.getUniqueId());
        syncKitPermissions();
        queueSave();
        plugin.getInventoryManager().updateAllPlayer(EnumInventory.KITS.getId(), EnumInventory.KITS_ADMIN.getId());
        message(player, Message.KITS_ADMIN_KIT_CREATED, "%kit%", kitId);
    }

    private void handleSetCooldown(Player player, String kitId, String input) {
        Kit kit = getKit(kitId);
        if (kit == null) {
            message(player, Message.KIT_NOT_FOUND, "%kit%", kitId);
            chatActions.remove(player.getUniqueId());
            return;
        }
        int seconds;
        try {
            // Anything that is not a whole number, or a negative value, keeps the prompt open; 0
            // is accepted and formatTime shows it as the none text.
            seconds = Integer.parseInt(input.trim());
        } catch (NumberFormatException exception) {
            message(player, Message.KITS_ADMIN_INVALID_NUMBER);
            return;
        }
        if (seconds < 0) {
            message(player, Message.KITS_ADMIN_INVALID_NUMBER);
            return;
        }
        synchronized (kitLock) {
            kit.setCooldownSeconds(seconds);
        }
        chatActions.remove(player.getUniqueId());
        queueSave();
        plugin.getInventoryManager().updateAllPlayer(EnumInventory.KITS.getId(), EnumInventory.KITS_ADMIN.getId());
        message(player, Message.KITS_ADMIN_COOLDOWN_SET, "%kit%", kitId, "%time%", formatTime(seconds));
    }

    private void handleSetPermission(Player player, String kitId, String input) {
        Kit kit = getKit(kitId);
        if (kit == null) {
            message(player, Message.KIT_NOT_FOUND, "%kit%", kitId);
            chatActions.remove(player.getUniqueId());
            return;
        }
        String permission = input.trim();
        // "none" and "clear" store an empty permission, which hasPermission treats as open to
        // every player.
        if (permission.equalsIgnoreCase("none") || permission.equalsIgnoreCase("clear")) {
            synchronized (kitLock) {
                kit.setPermission("");
            }
            chatActions.remove(player.getUniqueId());
            queueSave();
            plugin.getInventoryManager().updateAllPlayer(EnumInventory.KITS.getId(), EnumInventory.KITS_ADMIN.getId());
            message(player, Message.KITS_ADMIN_PERMISSION_CLEARED, "%kit%", kitId);
            return;
        }
        // Input that does not contain the kit id is replaced with the default node, so for kit
        // "pvp" the input "vip.rank" becomes "kits.pvp".
        String normalized = normalizePermission(kitId, permission);
        synchronized (kitLock) {
            kit.setPermission(normalized);
        }
        chatActions.remove(player.getUniqueId());
        queueSave();
        plugin.getInventoryManager().updateAllPlayer(EnumInventory.KITS.getId(), EnumInventory.KITS_ADMIN.getId());
        message(player, Message.KITS_ADMIN_PERMISSION_SET, "%kit%", kitId, "%perm%", normalized);
    }

    /**
     * Clamps to 9–54, then rounds up to the next multiple of 9: 9 stays 9, 10 becomes 18, 53
     * becomes 54.
     */
    private int normalizeSize(int size) {
        if (size < 9) {
            return 9;
        }
        if (size > 54) {
            return 54;
        }
        int mod = size % 9;
        if (mod == 0) {
            return size;
        }
        return size + (9 - mod);
    }

    private int getSortSlot(Kit kit) {
        int slot = kit.getSlot();
        // Maps unplaced kits to the largest int so they sort after every real slot.
        return slot < 0 ? Integer.MAX_VALUE : slot;
    }

    private ItemStack loadItem(YamlConfiguration config, String path) {
        // The loader is only called when a material, url or potion key exists, so an absent
        // section yields null instead of a default item.
        if (!config.contains(path + "material") && !config.contains(path + "url") && !config.contains(path + "potion")) {
            return null;
        }
        return itemLoader.load(config, path);
    }

    private KitGuiItem loadGuiItem(YamlConfiguration config, String path) {
        // A GUI item needs both a slot and a material key; a negative slot or an item that fails
        // to load also disables it.
        if (!config.contains(path + "slot") || !config.contains(path + "material")) {
            return null;
        }
        int slot = config.getInt(path + "slot", -1);
        ItemStack item = itemLoader.load(config, path);
        if (slot < 0 || item == null) {
            return null;
        }
        return new KitGuiItem(slot, item);
    }

    private void saveGuiItem(YamlConfiguration config, String path, KitGuiItem item) {
        // Absent items write nothing, so whatever keys already exist at that path stay as they
        // are.
        if (item == null || item.getItem() == null) {
            return;
        }
        config.set(path + "slot", item.getSlot());
        saveItem(config, path, item.getItem());
    }

    private void saveItem(YamlConfiguration config, String path, ItemStack item) {
        if (item == null) {
            return;
        }
        itemLoader.save(item, config, path);
    }

    /**
     * Kit fields are replaced first, then the text goes through papi, then color is applied to the
     * result.
     */
    private String applyPlaceholders(String input, Player player, Kit kit, boolean adminView) {
        if (input == null) {
            return null;
        }
        String result = input;
        result = result.replace("%id%", kit.getId());
        result = result.replace("%kit%", kit.getDisplayName());
        result = result.replace("%permission%", getPermissionText(kit));
        result = result.replace("%cooldown%", formatTime(kit.getCooldownSeconds()));
        // Players with the cooldown bypass always see 0 remaining, which formatTime shows as the
        // none text.
        long remaining = hasCooldownBypass(player) ? 0 : kit.getRemainingSeconds(player);
        result = result.replace("%remaining%", formatTime(remaining));
        result = result.replace("%status%", getStatusText(player, kit, adminView));
        result = papi(result, player);
        return color(result);
    }

    /**
     * Get the permission text to display for a kit.
     *
     * @param kit kit
     * @return permission text or the configured none text
     */
    public String getPermissionText(Kit kit) {
        String permission = kit.getPermission();
        // Empty, null and "none" (any case) all display as the configured none text.
        if (permission == null || permission.isEmpty() || permission.equalsIgnoreCase("none")) {
            return textNone;
        }
        return permission;
    }

    /**
     * Check whether the player has permission to use a kit.
     *
     * @param player player
     * @param kit kit
     * @return true if allowed
     */
    public boolean hasPermission(Player player, Kit kit) {
        if (kit == null) {
            return false;
        }
        String permission = kit.getPermission();
        // The same three values mean no permission is needed, so even a null player passes for
        // such kits.
        if (permission == null || permission.isEmpty() || permission.equalsIgnoreCase("none")) {
            return true;
        }
        if (player == null) {
            return false;
        }
        // An exact match on the stored node is enough; the fallbacks below only cover default,
        // modern and legacy spellings of the kit's node.
        if (player.hasPermission(permission)) {
            return true;
        }
        // Fallbacks apply only when the default format is one of the two built-in forms.
        if (!isKnownPermissionFormat(defaultPermissionFormat)) {
            return false;
        }

        String kitId = kit.getId();
        if (kitId == null || kitId.isEmpty()) {
            return false;
        }

        // With the default format "kits.%kit%" and kit "pvp", defaultPerm and newPerm are
        // "kits.pvp" and legacyPerm is "kits.use.pvp".
        String defaultPerm = formatDefaultPermission(kitId);
        String legacyPerm = formatPermission(PERMISSION_FORMAT_LEGACY, kitId);
        String newPerm = formatPermission(PERMISSION_FORMAT_DEFAULT, kitId);

        // A kit using the default node also accepts the other built-in spelling; in the example
        // above a player holding only "kits.use.pvp" passes.
        if (equalsIgnoreCase(permission, defaultPerm)) {
            if (!equalsIgnoreCase(defaultPerm, legacyPerm) && player.hasPermission(legacyPerm)) {
                return true;
            }
            if (!equalsIgnoreCase(defaultPerm, newPerm) && player.hasPermission(newPerm)) {
                return true;
            }
            return false;
        }

        // A kit storing another built-in spelling accepts the default node instead; "kits.use.pvp"
        // passes for a holder of "kits.pvp".
        if (equalsIgnoreCase(permission, legacyPerm) && !equalsIgnoreCase(legacyPerm, defaultPerm)) {
            return player.hasPermission(defaultPerm);
        }
        if (equalsIgnoreCase(permission, newPerm) && !equalsIgnoreCase(newPerm, defaultPerm)) {
            return player.hasPermission(defaultPerm);
        }

        return false;
    }

    private String getStatusText(Player player, Kit kit, boolean adminView) {
        // Admin view always shows the available status; in player view, locked outranks both the
        // bypass and the cooldown.
        if (adminView) {
            return statusAvailable;
        }
        if (!hasPermission(player, kit)) {
            return statusLocked;
        }
        if (hasCooldownBypass(player)) {
            return statusAvailable;
        }
        if (kit.isOnCooldown(player)) {
            return statusCooldown;
        }
        return statusAvailable;
    }

    private boolean hasCooldownBypass(Player player) {
        if (player == null) {
            return false;
        }
        // Null players never bypass, which keeps placeholder resolution usable without a player.
        return player.hasPermission(Permission.KITS_NO_COOLDOWN.getPermission());
    }

    private String formatTime(long seconds) {
        // Zero and negative durations display as the none text instead of a formatted time.
        if (seconds <= 0) {
            return textNone;
        }
        return TimerBuilder.getStringTime(seconds);
    }

    private void queueSave() {
        saveQueued.set(true);
        // Only the caller that flips running from false to true starts a task; other callers just
        // leave the queued flag set for that task.
        if (saveRunning.compareAndSet(false, true)) {
            runAsyncSave();
        }
    }

    private void queuePlayerLayoutSave() {
        if (playerLayouts == null) {
            return;
        }
        playerLayoutSaveQueued.set(true);
        if (playerLayoutSaveRunning.compareAndSet(false, true)) {
            runAsyncPlayerLayoutSave();
        }
    }

    private void runAsyncSave() {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // Clearing the queued flag before the write means edits arriving during the write set
            // it again and are caught by the check below.
            if (!saveQueued.getAndSet(false)) {
                saveRunning.set(false);
                return;
            }
            synchronized (kitLock) {
                plugin.getKitsConfig().save(null);
            }
            // running is cleared before queued is rechecked, so a request landing in between
            // either starts its own task or is picked up here.
            saveRunning.set(false);
            if (saveQueued.get()) {
                queueSave();
            }
        });
    }

    /**
     * Mirrors runAsyncSave for the player layout store, persisting it under playerLayoutLock.
     */
    private void runAsyncPlayerLayoutSave() {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            if (!playerLayoutSaveQueued.getAndSet(false)) {
                playerLayoutSaveRunning.set(false);
                return;
            }
            synchronized (playerLayoutLock) {
                plugin.getPersist().save(playerLayouts, "player_layouts");
            }
            playerLayoutSaveRunning.set(false);
            if (playerLayoutSaveQueued.get()) {
                queuePlayerLayoutSave();
            }
        });
    }

    private ItemStack buildFallbackFiller(Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The blank name hides the filler's default item name in menus.
            meta.setDisplayName(" ");
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Priority is the player's saved arrangement, then the kit's own, then empty; the raw stored
     * map is returned without filtering.
     */
    private Map<Integer, ItemStack> getEffectiveLayout(Player player, Kit kit) {
        if (kit == null) {
            return Collections.emptyMap();
        }
        if (playerLayouts != null && player != null) {
            Map<Integer, ItemStack> layout;
            synchronized (playerLayoutLock) {
                layout = playerLayouts.getLayout(player.getUniqueId(), kit.getId());
            }
            if (layout != null && !layout.isEmpty()) {
                return layout;
            }
        }
        // An empty result tells giveKit to add the kit's plain item list instead.
        if (kit.hasLayout()) {
            return kit.getLayoutItems();
        }
        return Collections.emptyMap();
    }

    private int applyLayoutKit(Player player, Map<Integer, ItemStack> layout) {
        if (layout == null || layout.isEmpty()) {
            return 0;
        }
        List<ItemStack> fallback = new ArrayList<>();
        // Slots are bounded by both the real inventory size and the layout size, so a layout slot
        // can never index past the inventory.
        int maxSlot = Math.min(player.getInventory().getSize(), PLAYER_LAYOUT_SIZE);
        for (Map.Entry<Integer, ItemStack> entry : layout.entrySet()) {
            int slot = entry.getKey();
            ItemStack item = entry.getValue();
            if (slot < 0 || slot >= maxSlot || item == null || item.getType() == Material.AIR) {
                continue;
            }
            // Only empty slots are filled directly; occupied targets send a clone to the fallback
            // list rather than overwriting.
            ItemStack current = player.getInventory().getItem(slot);
            if (current == null || current.getType() == Material.AIR) {
                player.getInventory().setItem(slot, item.clone());
            } else {
                fallback.add(item.clone());
            }
        }
        if (fallback.isEmpty()) {
            return 0;
        }
        // Fallback items go wherever they fit; anything still left is dropped at the player's
        // feet.
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(fallback.toArray(new ItemStack[0]));
        if (!leftovers.isEmpty()) {
            leftovers.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
        }
        // The return value counts stacks that did not fit, not single items, and is 0 when every
        // item was placed.
        return leftovers.size();
    }

    /**
     * Resolve the layout for a preview for a player.
     *
     * @param player player
     * @param kit kit
     * @return layout map
     */
    public Map<Integer, ItemStack> getPreviewLayout(Player player, Kit kit) {
        // Uses the same priority as giveKit, so the preview shows the arrangement the player would
        // actually receive.
        return getEffectiveLayout(player, kit);
    }

    /**
     * Record a preview event for telemetry.
     *
     * @param kitId kit id
     */
    public void recordPreview(String kitId) {
        // Every record method does nothing when no telemetry store was supplied.
        if (telemetry == null) {
            return;
        }
        telemetry.recordPreview(kitId);
    }

    /**
     * Record a successful claim for telemetry.
     *
     * @param kitId kit id
     */
    public void recordClaim(String kitId) {
        if (telemetry == null) {
            return;
        }
        telemetry.recordClaim(kitId);
    }

    /**
     * Record a blocked cooldown for telemetry.
     *
     * @param kitId kit id
     */
    public void recordBlockedCooldown(String kitId) {
        if (telemetry == null) {
            return;
        }
        telemetry.recordBlockedCooldown(kitId);
    }

    /**
     * Record a blocked permission for telemetry.
     *
     * @param kitId kit id
     */
    public void recordBlockedPermission(String kitId) {
        if (telemetry == null) {
            return;
        }
        telemetry.recordBlockedPermission(kitId);
    }

    /**
     * Record a blocked inventory space for telemetry.
     *
     * @param kitId kit id
     */
    public void recordBlockedNoSpace(String kitId) {
        if (telemetry == null) {
            return;
        }
        telemetry.recordBlockedNoSpace(kitId);
    }

    /**
     * Access telemetry.
     *
     * @return telemetry store
     */
    public KitTelemetry getTelemetry() {
        return telemetry;
    }

    private void sendCooldownActionbar(Player player, String remaining) {
        if (!cooldownActionbarEnabled || player == null) {
            return;
        }
        // A null or empty message template, or a missing time, sends nothing.
        String text = cooldownActionbarText == null ? "" : cooldownActionbarText;
        if (text.isEmpty() || remaining == null) {
            return;
        }
        ActionBar.sendActionBar(player, text.replace("%time%", remaining));
    }

    /**
     * Layout kits need every target slot free; plain kits need the whole list to fit into storage
     * slots.
     */
    private boolean hasSpaceForKit(Player player, Kit kit, Map<Integer, ItemStack> layout) {
        if (layout != null && !layout.isEmpty()) {
            return hasSpaceForLayout(player, layout);
        }
        List<ItemStack> items = kit.getClonedItems();
        if (items == null || items.isEmpty()) {
            return true;
        }
        // The check runs on a temporary inventory holding clones of the storage contents, so the
        // player's real inventory is never changed by it.
        ItemStack[] storage = player.getInventory().getStorageContents();
        Inventory temp = Bukkit.createInventory(null, storage.length);
        ItemStack[] clone = new ItemStack[storage.length];
        for (int i = 0; i < storage.length; i++) {
            ItemStack current = storage[i];
            clone[i] = current == null ? null : current.clone();
        }
        temp.setContents(clone);
        ItemStack[] kitItems = new ItemStack[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ItemStack item = items.get(i);
            kitItems[i] = item == null ? null : item.clone();
        }
        // An empty leftover map from addItem means every kit item fit.
        return temp.addItem(kitItems).isEmpty();
    }

    /**
     * Slots outside the bounds and air entries are ignored, matching the slots applyLayoutKit will
     * actually fill.
     */
    private boolean hasSpaceForLayout(Player player, Map<Integer, ItemStack> layout) {
        int maxSlot = Math.min(player.getInventory().getSize(), PLAYER_LAYOUT_SIZE);
        for (Map.Entry<Integer, ItemStack> entry : layout.entrySet()) {
            int slot = entry.getKey();
            ItemStack item = entry.getValue();
            if (slot < 0 || slot >= maxSlot || item == null || item.getType() == Material.AIR) {
                continue;
            }
            ItemStack current = player.getInventory().getItem(slot);
            if (current != null && current.getType() != Material.AIR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each entry is a Base64 item string; entries that fail to decode or decode to air are
     * skipped.
     */
    private List<ItemStack> loadKitItems(List<String> data) {
        List<ItemStack> items = new ArrayList<>();
        if (data == null) {
            return items;
        }
        for (String line : data) {
            ItemStack item = Base64ItemStack.decode(line);
            if (item != null && item.getType() != Material.AIR) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Null, air and items that cannot be encoded are left out of the saved list.
     */
    private List<String> saveKitItems(List<ItemStack> items) {
        List<String> data = new ArrayList<>();
        if (items == null) {
            return data;
        }
        for (ItemStack item : items) {
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            String encoded = Base64ItemStack.encode(item);
            if (encoded != null) {
                data.add(encoded);
            }
        }
        return data;
    }

    /**
     * path ends with "." for key building, so the dot is stripped to read the section itself.
     */
    private Map<Integer, ItemStack> loadKitLayout(YamlConfiguration config, String path) {
        Map<Integer, ItemStack> layout = new LinkedHashMap<>();
        ConfigurationSection section = config.getConfigurationSection(path.substring(0, path.length() - 1));
        if (section == null) {
            return layout;
        }
        for (String key : section.getKeys(false)) {
            int slot;
            try {
                // Keys that are not whole numbers are ignored, as are blank values and items that
                // decode to nothing or air.
                slot = Integer.parseInt(key);
            } catch (NumberFormatException exception) {
                continue;
            }
            String encoded = config.getString(path + key, null);
            if (encoded == null || encoded.isEmpty()) {
                continue;
            }
            ItemStack item = Base64ItemStack.decode(encoded);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            layout.put(slot, item);
        }
        // Filtering drops slots outside 0–40 and clones the items.
        return filterLayout(layout);
    }

    private void saveKitLayout(YamlConfiguration config, String path, Map<Integer, ItemStack> layout) {
        String sectionPath = path.substring(0, path.length() - 1);
        // The section is cleared first, so slots removed from the layout do not linger in the
        // config.
        config.set(sectionPath, null);
        if (layout == null || layout.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, ItemStack> entry : layout.entrySet()) {
            String encoded = Base64ItemStack.encode(entry.getValue());
            if (encoded != null) {
                config.set(path + entry.getKey(), encoded);
            }
        }
    }

    /**
     * Captures the player's inventory at its real slot indexes, up to the layout limit, as clones.
     */
    private Map<Integer, ItemStack> collectInventoryLayout(Player player) {
        Map<Integer, ItemStack> layout = new LinkedHashMap<>();
        int maxSlot = Math.min(player.getInventory().getSize(), PLAYER_LAYOUT_SIZE);
        for (int slot = 0; slot < maxSlot; slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            layout.put(slot, item.clone());
        }
        return filterLayout(layout);
    }

    /**
     * Returns a new ordered map with cloned items, keeping only slots 0 to PLAYER_LAYOUT_SIZE-1
     * that hold non-air items; null input gives an empty map.
     */
    private Map<Integer, ItemStack> filterLayout(Map<Integer, ItemStack> layout) {
        Map<Integer, ItemStack> filtered = new LinkedHashMap<>();
        if (layout == null) {
            return filtered;
        }
        for (Map.Entry<Integer, ItemStack> entry : layout.entrySet()) {
            int slot = entry.getKey();
            ItemStack item = entry.getValue();
            if (slot < 0 || slot >= PLAYER_LAYOUT_SIZE || item == null || item.getType() == Material.AIR) {
                continue;
            }
            filtered.put(slot, item.clone());
        }
        return filtered;
    }

    /**
     * Both sides are filtered first, so null, empty and air-only layouts compare as equal.
     */
    private boolean layoutsEqual(Map<Integer, ItemStack> first, Map<Integer, ItemStack> second) {
        Map<Integer, ItemStack> normalizedFirst = normalizeLayoutForCompare(first);
        Map<Integer, ItemStack> normalizedSecond = normalizeLayoutForCompare(second);
        if (normalizedFirst.size() != normalizedSecond.size()) {
            return false;
        }
        for (Map.Entry<Integer, ItemStack> entry : normalizedFirst.entrySet()) {
            ItemStack other = normalizedSecond.get(entry.getKey());
            if (!itemsEqual(entry.getValue(), other)) {
                return false;
            }
        }
        return true;
    }

    private Map<Integer, ItemStack> normalizeLayoutForCompare(Map<Integer, ItemStack> layout) {
        if (layout == null || layout.isEmpty()) {
            return Collections.emptyMap();
        }
        return filterLayout(layout);
    }

    /**
     * Two nulls or the same instance count as equal, and otherwise ItemStack.equals decides.
     */
    private boolean itemsEqual(ItemStack first, ItemStack second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.equals(second);
    }

    /**
     * A format is only kept if it contains %kit%; "vip.access" falls back to "kits.%kit%".
     */
    private String normalizePermissionFormat(String format) {
        String normalized = format == null ? "" : format.trim();
        if (normalized.isEmpty() || !normalized.contains("%kit%")) {
            return PERMISSION_FORMAT_DEFAULT;
        }
        return normalized;
    }

    /**
     * The kit id is lowercased into the format; a null id leaves the format as is.
     */
    private String formatPermission(String format, String kitId) {
        if (format == null) {
            return null;
        }
        if (kitId == null) {
            return format;
        }
        return format.replace("%kit%", kitId.toLowerCase(Locale.ROOT));
    }

    /**
     * Before the first load the field is null, so the default form is used.
     */
    private String formatDefaultPermission(String kitId) {
        String format = defaultPermissionFormat == null ? PERMISSION_FORMAT_DEFAULT : defaultPermissionFormat;
        return formatPermission(format, kitId);
    }

    /**
     * Null becomes the default node, while empty and "none" are kept trimmed and mean open access.
     */
    private String normalizePermission(String kitId, String permission) {
        if (permission == null) {
            return formatDefaultPermission(kitId);
        }
        String trimmed = permission.trim();
        if (trimmed.isEmpty() || trimmed.equalsIgnoreCase("none")) {
            return trimmed;
        }
        if (kitId == null || kitId.isEmpty()) {
            return trimmed;
        }
        String kitLower = kitId.toLowerCase(Locale.ROOT);
        String permLower = trimmed.toLowerCase(Locale.ROOT);
        // A node not mentioning the kit id anywhere is replaced by the default node.
        if (!permLower.contains(kitLower)) {
            return formatDefaultPermission(kitId);
        }
        String defaultPerm = formatDefaultPermission(kitId);
        String legacyPerm = formatPermission(PERMISSION_FORMAT_LEGACY, kitId);
        String newPerm = formatPermission(PERMISSION_FORMAT_DEFAULT, kitId);
        // A built-in spelling other than the configured default is rewritten to the default; with
        // default "kits.%kit%", "kits.use.pvp" becomes "kits.pvp".
        if (equalsIgnoreCase(trimmed, legacyPerm) && !equalsIgnoreCase(defaultPerm, legacyPerm)) {
            return defaultPerm;
        }
        if (equalsIgnoreCase(trimmed, newPerm) && !equalsIgnoreCase(defaultPerm, newPerm)) {
            return defaultPerm;
        }
        return trimmed;
    }

    /**
     * Splits on '-' and '_', title-cases each part and adds " Kit": "iron_pvp" becomes "Iron Pvp
     * Kit".
     */
    private String formatDefaultDisplayName(String kitId) {
        String[] parts = kitId.split("[-_]");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            String formatted = part.substring(0, 1).toUpperCase(Locale.ROOT) + part.substring(1).toLowerCase(Locale.ROOT);
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(formatted);
        }
        // An id made only of separators, such as "-", yields no parts and is used as it stands,
        // giving "- Kit".
        if (builder.length() == 0) {
            builder.append(kitId);
        }
        builder.append(" Kit");
        return builder.toString();
    }

    /**
     * Changes the given item in place and returns it; an existing non-empty name is kept.
     */
    private ItemStack applyNameToItem(ItemStack item, String name) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null && (meta.getDisplayName() == null || meta.getDisplayName().isEmpty())) {
            meta.setDisplayName(color(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Grid size is the smaller of the two menus, so every slot given out exists in both of them.
     */
    private void assignMissingSlots() {
        Set<Integer> used = getReservedSlots();
        int size = Math.min(guiSize, adminSize);
        if (size <= 0) {
            size = 27;
        }
        List<Kit> needsSlot = new ArrayList<>();
        for (Kit kit : kits.values()) {
            int slot = kit.getSlot();
            // Negative, out-of-grid, reserved or already-claimed slots are reassigned; an earlier
            // kit keeps a contested slot and later ones move.
            if (slot < 0 || slot >= size || used.contains(slot)) {
                needsSlot.add(kit);
            } else {
                used.add(slot);
            }
        }
        // Kits are placed in the lowest free slots in map order; with no room left a kit gets -1
        // and sorts last.
        for (Kit kit : needsSlot) {
            int slot = findNextFreeSlot(size, used);
            if (slot >= 0) {
                used.add(slot);
                kit.setSlot(slot);
            } else {
                kit.setSlot(-1);
            }
        }
    }

    /**
     * Each kit contributes its default-format, modern and legacy nodes; the set is built under
     * kitLock on the calling thread.
     */
    private void syncKitPermissions() {
        Set<String> desired = new HashSet<>();
        synchronized (kitLock) {
            for (Kit kit : kits.values()) {
                if (kit == null) {
                    continue;
                }
                String kitId = kit.getId();
                if (kitId == null || kitId.isEmpty()) {
                    continue;
                }
                String primary = formatDefaultPermission(kitId);
                String modern = formatPermission(PERMISSION_FORMAT_DEFAULT, kitId);
                String legacy = formatPermission(PERMISSION_FORMAT_LEGACY, kitId);

                if (primary != null && !primary.isEmpty()) {
                    desired.add(primary);
                }
                if (modern != null && !modern.isEmpty()) {
                    desired.add(modern);
                }
                if (legacy != null && !legacy.isEmpty()) {
                    desired.add(legacy);
                }
            }
        }

        // Permission registration runs as a main-thread task, after the snapshot of desired nodes
        // has been taken.
        Bukkit.getScheduler().runTask(plugin, () -> {
            synchronized (permissionLock) {
                Set<String> current = new HashSet<>(registeredKitPermissions);
                // Iterates over a copy so removal from the tracked set is safe; only nodes this
                // manager tracked are unregistered.
                for (String permission : current) {
                    if (!desired.contains(permission)) {
                        org.bukkit.permissions.Permission existing = Bukkit.getPluginManager().getPermission(permission);
                        if (existing != null) {
                            Bukkit.getPluginManager().removePermission(existing);
                        }
                        registeredKitPermissions.remove(permission);
                    }
                }
                for (String permission : desired) {
                    if (permission == null || permission.isEmpty()) {
                        continue;
                    }
                    org.bukkit.permissions.Permission existing = Bukkit.getPluginManager().getPermission(permission);
                    // Nodes are added with PermissionDefault.FALSE only when absent, but every
                    // desired node is tracked either way.
                    if (existing == null) {
                        Bukkit.getPluginManager().addPermission(new org.bukkit.permissions.Permission(
                                permission,
                                PermissionDefault.FALSE));
                    }
                    registeredKitPermissions.add(permission);
                }
            }
        });
    }

    /**
     * Help and create item slots are reserved in both menus, so kits are kept off those positions.
     */
    private Set<Integer> getReservedSlots() {
        Set<Integer> used = new HashSet<>();
        if (guiHelpItem != null) {
            used.add(guiHelpItem.getSlot());
        }
        if (adminHelpItem != null) {
            used.add(adminHelpItem.getSlot());
        }
        if (adminCreateItem != null) {
            used.add(adminCreateItem.getSlot());
        }
        return used;
    }

    /**
     * Returns the lowest slot under size that is not used, or -1 when all are taken or size is not
     * positive.
     */
    private int findNextFreeSlot(int size, Set<Integer> used) {
        if (size <= 0) {
            return -1;
        }
        for (int slot = 0; slot < size; slot++) {
            if (!used.contains(slot)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Null-safe: two nulls are equal, and a single null is never equal to anything.
     */
    private boolean equalsIgnoreCase(String first, String second) {
        if (first == null) {
            return second == null;
        }
        return second != null && first.equalsIgnoreCase(second);
    }

    /**
     * Only the two built-in forms count, compared after trimming and ignoring case.
     */
    private boolean isKnownPermissionFormat(String format) {
        if (format == null) {
            return false;
        }
        String trimmed = format.trim();
        return trimmed.equalsIgnoreCase(PERMISSION_FORMAT_DEFAULT) || trimmed.equalsIgnoreCase(PERMISSION_FORMAT_LEGACY);
    }
}
