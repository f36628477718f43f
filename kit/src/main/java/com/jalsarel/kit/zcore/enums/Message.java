/*
 * Each constant keeps a fixed default and a current text. The current text starts equal to the
 * default, and MessageLoader swaps in the messages.yml text when it loads. As enum constants, each
 * text is shared by every sender. Keys come from constant names, so renaming a constant moves its
 * key, and the loader then writes the default under the new key. Placeholders such as %kit% are
 * plain substrings that ZUtils.message replaces.
 */
package com.jalsarel.kit.zcore.enums;

import java.util.Locale;

/**
 * Every text the plugin sends. The default is what messages.yml starts with; MessageLoader puts
 * the file's text in place of it. Codes use '&' and are colored when sent.
 */
public enum Message {
    COMMAND_NO_PERMISSION("&cYou do not have permission to do that."),
    COMMAND_NO_CONSOLE("&cOnly players can use this command."),
    COMMAND_SYNTAX_ERROR("&cUsage: &f%syntax% &7%description%"),
    RELOAD("&aConfiguration reloaded."),

    DESCRIPTION_KITS_ADMIN("Open the kits admin menu"),
    DESCRIPTION_KITS_IMPORT("Import your inventory into a kit"),
    DESCRIPTION_KITS_PREVIEW("Preview a kit"),
    DESCRIPTION_KITS_STATS("Show kit statistics"),
    DESCRIPTION_KITS_RELOAD("Reload the configuration"),

    KIT_NOT_FOUND("&cKit &f%kit% &cdoes not exist."),
    KIT_NO_PERMISSION("&cYou need the permission &f%perm% &cfor this."),
    KIT_COOLDOWN("&cYou must wait &f%time% &cbefore claiming this kit again."),
    KIT_EMPTY("&cThe kit %kit% &chas no items."),
    KIT_NO_SPACE("&cYou do not have enough inventory space for this kit."),
    KIT_DROPPED_ITEMS("&e%amount% item stack(s) did not fit and were dropped at your feet."),
    KIT_RECEIVED("&aYou received the kit %kit%&a."),
    KIT_SAVED("&aKit layout of &f%kit% &asaved."),
    KIT_NOT_CHANGED("&7Kit layout of &f%kit% &7not changed."),
    KIT_PREVIEW_OPENED("&7Previewing %kit%&7."),

    KITS_ADMIN_CREATE_PROMPT("&eType the id of the new kit in chat, or &fcancel&e."),
    KITS_ADMIN_COOLDOWN_PROMPT("&eType the cooldown of &f%kit% &ein seconds in chat, or &fcancel&e."),
    KITS_ADMIN_PERMISSION_PROMPT("&eType the permission of &f%kit% &ein chat (&fnone &eto clear), or &fcancel&e."),
    KITS_ADMIN_ACTION_CANCELLED("&7Input cancelled."),
    KITS_ADMIN_IMPORT_EMPTY("&cYour inventory is empty, nothing to import."),
    KITS_ADMIN_IMPORT_SUCCESS("&aImported &f%amount% &aitem stack(s) into %kit%&a."),
    KITS_ADMIN_ORDER_SAVED("&aKit order saved."),
    KITS_ADMIN_INVALID_ID("&cInvalid kit id: use lowercase letters, digits, '_' or '-'."),
    KITS_ADMIN_KIT_EXISTS("&cThe kit &f%kit% &calready exists."),
    KITS_ADMIN_KIT_CREATED("&aKit &f%kit% &acreated."),
    KITS_ADMIN_INVALID_NUMBER("&cPlease type a whole number of seconds, 0 or more."),
    KITS_ADMIN_COOLDOWN_SET("&aCooldown of &f%kit% &aset to &f%time%&a."),
    KITS_ADMIN_PERMISSION_CLEARED("&aPermission of &f%kit% &acleared."),
    KITS_ADMIN_PERMISSION_SET("&aPermission of &f%kit% &aset to &f%perm%&a."),

    /**
     * Each stats line takes its number through %value%; the per-kit header uses %kit% and the
     * global header has no placeholder.
     */
    KITS_STATS_EMPTY("&7No statistics are available."),
    KITS_STATS_HEADER_GLOBAL("&6Kit statistics (all kits):"),
    KITS_STATS_HEADER_KIT("&6Kit statistics for &f%kit%&6:"),
    KITS_STATS_LINE_CLAIMS("&7Claims: &f%value%"),
    KITS_STATS_LINE_PREVIEWS("&7Previews: &f%value%"),
    KITS_STATS_LINE_BLOCKED_PERMISSION("&7Blocked (permission): &f%value%"),
    KITS_STATS_LINE_BLOCKED_COOLDOWN("&7Blocked (cooldown): &f%value%"),
    KITS_STATS_LINE_BLOCKED_NO_SPACE("&7Blocked (no space): &f%value%");

    /**
     * This is never changed after construction, so MessageLoader can always write it into
     * messages.yml for a missing key.
     */
    private final String defaultMessage;
    /**
     * This is mutable on a shared constant: setMessage changes the text that every later send
     * uses, until the next load.
     */
    private String message;

    Message(String defaultMessage) {
        this.defaultMessage = defaultMessage;
        this.message = defaultMessage;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public String getMessage() {
        return message;
    }

    /**
     * MessageLoader passes the file's text here and falls back to the default when the key is
     * absent.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The key under which messages.yml keeps this text, for example "kit-not-found".
     */
    public String getKey() {
        // For example, KITS_ADMIN_CREATE_PROMPT gives "kits-admin-create-prompt". Locale.ROOT
        // keeps the lower-casing the same whatever the server's default locale is, as in Turkish,
        // where 'I' would otherwise not become 'i'.
        return name().toLowerCase(Locale.ROOT).replace('_', '-');
    }
}
