/*
 * Drives the whole plugin end to end through console lines: most tests type commands, clicks and
 * chat with run from the base class and check the printed text, the data files under plugins/Kits
 * and the registered permissions. The helpers read that output and treat kits.yml as plain text. A
 * test that changes a file on disk must reload or restart before the plugin sees the change. Tests
 * that need a kit with items call fillVip first, which leaves Steve de-opped with an empty
 * inventory.
 */
package com.jalsarel.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;

/** One short test for each thing the plug-in does, each driving the plug-in through the stand-in server. */
class JobsTest extends KitsServerSupport {

    /**
     * Asserts that every part occurs in out; the message is built lazily and includes the whole
     * output, so a failure shows what was actually printed.
     */
    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), () -> "missing \"" + part + "\" in:\n" + out);
        }
    }

    /**
     * Counts non-overlapping occurrences: quote makes regex characters literal, and limit -1 keeps
     * trailing empty pieces so a match at the very end still counts, e.g. "a|b|" split on "|"
     * gives 3 pieces, so the count is 2.
     */
    private static int count(String out, String part) {
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    /** The kit's part of kits.yml. */
    private String kitSection(String kit) throws IOException {
        final String yml = read("kits.yml");
        // The leading newline, two-space indent and colon followed by a newline keep this from
        // matching a longer id or a key with an inline value; a missing kit makes start -1, and
        // substring then throws, failing the test.
        final int start = yml.indexOf("\n  " + kit + ":\n");
        // The section ends at the next two-space key that has nothing after its colon on the same
        // line, or at the end of the file.
        final Matcher next = Pattern.compile("\n  [a-z0-9_-]+:\n").matcher(yml);
        // Searching from start + 1 skips the kit's own key, which begins at start.
        return yml.substring(start, next.find(start + 1) ? next.start() : yml.length());
    }

    private void edit(String file, String from, String to) throws IOException {
        final String text = read(file);
        // Fails loudly instead of writing an unchanged file when from is absent; replace changes
        // every occurrence, not just the first.
        assertTrue(text.contains(from), file + " lacks " + from);
        Files.writeString(dataFile(file), text.replace(from, to));
    }

    @Test
    void enableWritesFilesAndRegistersNodes() throws IOException {
        final String kits = read("kits.yml");
        has(kits, "  member:", "  vip:", "  mvp:", "  elite:", "  legend:", "gui:\n  title: '&8Kits'",
                "  create-item:", "permission-format: kits.%kit%", "cooldown-actionbar:");
        assertTrue(Files.exists(dataFile("messages.yml")) && Files.exists(dataFile("config.json")));
        // Both the kit's format node and its legacy use node are registered with no default grant,
        // checked for vip and legend.
        for (String node : new String[] {"kits.vip", "kits.use.vip", "kits.legend", "kits.use.legend"}) {
            assertEquals(PermissionDefault.FALSE, server.getPluginManager().getPermission(node).getDefault(), node);
        }
        // As op the player passes the permission check, so the seeded kits reach the empty-kit
        // message, through both command aliases.
        has(run("op", "/kits vip", "/kit legend"), "The kit VIP Kit has no items.", "The kit Legend Kit has no items.");
        // Deleted stores must come back from stop alone.
        for (String store : new String[] {"kit_telemetry.json", "player_layouts.json", "cooldowns.json"}) {
            Files.delete(dataFile(store));
        }
        // No command runs between the delete and stop, so only the disable step on stop can have
        // written the files back.
        server.stop();
        has(all(), "[Kits] Disabled");
        for (String store : new String[] {"kit_telemetry.json", "player_layouts.json", "cooldowns.json"}) {
            assertTrue(Files.exists(dataFile(store)), store);
        }
    }

    @Test
    void kitsMenu() {
        // Only vip is granted, so the vip icon shows Available while member shows Locked.
        run("perm kits.vip");
        for (String command : new String[] {"/kits", "/kit"}) {
            // close shuts the menu so that the next command opens a fresh one and its contents are
            // printed again.
            final String out = run(command, "close");
            has(out, "[Steve] (menu) Kits\n", "0: BLACK_STAINED_GLASS_PANE x1 \" \"",
                    "10: WHITE_CANDLE x1 \"Member Kit\" | Status: Locked | Cooldown: 1 hour | Remaining: None",
                    "11: PINK_CANDLE x1 \"VIP Kit\" | Status: Available | Cooldown: 2 hours",
                    "14: LIME_CANDLE x1 \"Legend Kit\"", "Right-click: edit layout", "26: BOOK x1 \"How to use\"");
        }
        // From the console the command answers with the player-only message instead of opening a
        // menu.
        has(run("console kits"), "[console] Only players can use this command.");
    }

    @Test
    void claimKit() throws IOException {
        fillVip();
        // A missing permission and an unknown id are each refused before any item is given.
        has(run("/kits vip", "/kits member", "/kits nope"), "You need the permission kits.vip for this.",
                "You need the permission kits.member for this.", "Kit nope does not exist.");
        // The second claim in the same run hits vip's 2 hour cooldown, reported both in chat and
        // on the action bar.
        has(run("perm kits.vip", "/kits vip", "inv", "/kits vip"), "You received the kit VIP Kit.",
                "(sound) ENTITY_PLAYER_LEVELUP", "0: DIAMOND_SWORD x1\n  5: BREAD x10",
                "You must wait 2 hours before claiming this kit again.", "(action bar) Kit on cooldown: 2 hours");
        // The cooldown is Steve's alone; a full target slot blocks a layout kit.
        has(run("join Alex", "perm kits.vip", "give STONE 1 5", "/kits vip", "clear", "/kits vip"),
                "[Alex] You do not have enough inventory space for this kit.", "[Alex] You received the kit VIP Kit.");
        has(run("perm kits.member", "/kits member"), "[Alex] The kit Member Kit has no items.");
        // A kit with an item list (no layout) fills free slots in order.
        final Matcher bread = Pattern.compile("'5': (\\S+)").matcher(kitSection("vip"));
        assertTrue(bread.find());
        // The from text must match kits.yml exactly, indentation included, or edit fails.
        edit("kits.yml", "    permission: kits.member\n    cooldown: 3600\n    items: []",
                "    permission: kits.member\n    cooldown: 3600\n    items:\n    - " + bread.group(1));
        // The reload picks up the edit; with stone in slot 0, the listed bread lands in slot 1,
        // the first free slot.
        has(run("console kits reload", "clear", "give STONE 1 0", "/kits member", "inv"),
                "[Alex] You received the kit Member Kit.", "0: STONE x1\n  1: BREAD x10");
        // Steve: kits.nocooldown skips the cooldown, and kits.admin (op) bypasses permission and cooldown.
        final String out = run("join Steve", "perm kits.member", "perm kits.nocooldown", "/kits member", "/kits member",
                "perm kits.nocooldown false", "clear", "/kits member", "clear", "/kits member");
        // Both claims made with kits.nocooldown pass and leave no cooldown, so the first claim
        // without it also passes and only the last one waits: three receipts in all.
        assertEquals(3, count(out, "[Steve] You received the kit Member Kit."), out);
        has(out, "You must wait 1 hour");
        // As op, vip is given despite the cooldown Steve started earlier in this test.
        has(run("clear", "op", "/kits vip", "/kits mvp"), "You received the kit VIP Kit.", "The kit MVP Kit has no items.");
    }

    @Test
    void menuClicks() {
        fillVip();
        // A middle click on slot 11 opens a read-only preview of the kit.
        has(run("perm kits.vip", "/kits", "click 11 MIDDLE"), "Previewing VIP Kit.",
                "(menu) Preview: VIP Kit\n  0: DIAMOND_SWORD x1");
        // A right click edits the layout: it needs kits.edit first, and after that the kit's own
        // permission too, so mvp on slot 12 is refused.
        has(run("/kits", "click 11 RIGHT", "perm kits.edit", "click 12 RIGHT"),
                "You need the permission kits.edit for this.", "You need the permission kits.mvp for this.");
        has(run("click 11 RIGHT", "close"), "(menu) Edit Kit: VIP Kit\n  0: DIAMOND_SWORD x1");
        // A plain left click on an icon claims the kit.
        final String out = run("/kits", "click 11", "close", "inv");
        has(out, "You received the kit VIP Kit.", "0: DIAMOND_SWORD x1\n  5: BREAD x10");
    }

    @Test
    void previewKit() {
        fillVip();
        final String out = run("/kits preview vip", "close", "/kits pv vip", "close");
        // preview and pv are aliases, and each use prints the message once.
        assertEquals(2, count(out, "Previewing VIP Kit."), out);
        has(out, "(menu) Preview: VIP Kit\n  0: DIAMOND_SWORD x1\n  5: BREAD x10");
        final String bad = run("/kits preview", "/kits pv", "/kits pv nope");
        // Both calls without a kit id print the usage line, while an unknown id gets the not-found
        // message.
        assertEquals(2, count(bad, "Usage: /kits preview <kit>"), bad);
        has(bad, "Kit nope does not exist.");
        // Both previews from this test were counted for vip.
        has(run("console kits stats vip"), "[console] Previews: 2");
    }

    @Test
    void personalLayout() throws IOException {
        fillVip();
        // The stone sits in slot 9 of the player's own inventory, below the editor's slots.
        has(run("perm kits.vip", "perm kits.edit", "give STONE 1 9", "/kits", "click 11 RIGHT"), "(menu) Edit Kit: VIP Kit");
        // The player's own stone (raw 54) must not enter the layout; the sword moves from 0 to 3.
        final String out = run("click 54", "click 0", "click 3", "close");
        has(out, "3: DIAMOND_SWORD x1\n", "Kit layout of vip saved.");
        assertFalse(out.contains("STONE"), out);
        // The layout is stored per player under the kit id, with the sword on slot 3 and the bread
        // still on 5.
        has(read("player_layouts.json"), "\"vip\": {", "\"3\":", "\"5\":");
        // The claim uses Steve's own layout, and the stone already in slot 9 does not collide with
        // it.
        has(run("/kits vip", "inv"), "3: DIAMOND_SWORD x1\n  5: BREAD x10\n  9: STONE x1");
        // Reopening and closing without moving anything reports no change.
        has(run("clear", "/kits", "click 11 RIGHT", "close"), "Kit layout of vip not changed.");
        // Closing with a kit item still on the cursor puts it back, so the layout keeps it.
        has(run("/kits", "click 11 RIGHT", "click 5", "close"), "Kit layout of vip not changed.");
    }

    @Test
    void adminMenu() throws IOException {
        fillVip();
        // Without op, the admin menu is refused.
        has(run("/kits admin"), "[Steve] You do not have permission to do that.");
        has(run("op", "/kits admin"), "(menu) Kits (Admin)",
                "11: PINK_CANDLE x1 \"VIP Kit\" | Cooldown: 2 hours | Permission: kits.vip",
                "22: ANVIL x1 \"Create Kit\"", "26: BOOK x1 \"Admin Help\"");
        // Pick the icon up, swap it onto slot 3 and put the filler pane back where it was.
        has(run("click 11", "click 3", "click 11", "close"), "Kit order saved.");
        // The new order is written back to kits.yml as the kit's slot value.
        has(kitSection("vip"), "slot: 3\n");
        // The drop key or a number key on an icon must not carry it out of the menu.
        final String kept = run("/kits admin", "click 3 DROP", "click 3 NUMBER_KEY 0", "close", "inv");
        // Neither a dropped item nor the icon placed in hotbar slot 0 may show up.
        assertFalse(kept.contains("(dropped)") || kept.contains("  0: PINK_CANDLE"), kept);
        // The player menu follows the same order as the admin menu.
        has(run("/kits", "close"), "3: PINK_CANDLE x1 \"VIP Kit\"");
        // Double click gives the kit with no kits.vip permission and no cooldown.
        final String out = run("deop", "perm kits.admin", "/kits admin", "click 3 DOUBLE_CLICK", "clear",
                "click 3 DOUBLE_CLICK", "close", "inv");
        // kits.admin alone is enough: both double clicks give the kit, the second one despite the
        // cooldown from the first.
        assertEquals(2, count(out, "You received the kit VIP Kit."), out);
        has(out, "0: DIAMOND_SWORD x1\n  5: BREAD x10");
    }

    @Test
    void kitEditor() throws IOException {
        fillVip();
        // The admin's editor shows the kit's own layout, not a player layout.
        has(run("op", "give IRON_SWORD 1 9", "/kits admin", "click 11 RIGHT"), "(menu) Edit Kit: VIP Kit\n  0: DIAMOND_SWORD x1");
        // Take the diamond sword out to hotbar 1 (raw 82), put the iron sword (raw 54) on slot 7.
        has(run("click 0", "click 82", "click 54", "click 7", "close"), "Kit layout of vip saved.");
        final String inv = run("inv");
        has(inv, "1: DIAMOND_SWORD x1\n");
        // Panes that fill empty editor slots must never reach the player's inventory.
        assertFalse(inv.contains("GLASS_PANE"), "a placeholder was kept: " + inv);
        final String vip = kitSection("vip");
        // kits.yml stores slot keys as quoted strings: after the edit, 0 is gone, 5 stays and 7 is
        // added.
        assertTrue(vip.contains("'5':") && vip.contains("'7':") && !vip.contains("'0':"), vip);
        // The claim follows the edited kit layout.
        has(run("clear", "/kits vip", "inv"), "5: BREAD x10\n  7: IRON_SWORD x1");
    }

    @Test
    void chatInput() throws IOException {
        // Slot 22 holds the create item, and the next chat line becomes the new id; after the bad
        // id and the existing id are refused, the prompt stays open, so starter is created.
        has(run("op", "/kits admin", "click 22", "chat Bad Id!", "chat vip", "chat starter", "click 22", "chat second"),
                "Type the id of the new kit in chat", "Invalid kit id", "The kit vip already exists.",
                "Kit starter created.", "Kit second created.");
        // New kits take the first free menu slots, 0 and 1, and the default permission format.
        has(run("view", "close"), "0: WHITE_CANDLE", "Permission: kits.starter", "1: WHITE_CANDLE", "Permission: kits.second");
        has(run("/kits", "close"), "\n  0: WHITE_CANDLE", "\n  1: WHITE_CANDLE");
        // A created kit registers its node with no default grant.
        assertEquals(PermissionDefault.FALSE, server.getPluginManager().getPermission("kits.second").getDefault());
        // A shift left click sets the clicked kit's cooldown and a shift right click sets its
        // permission; -5 and abc are refused and the prompt stays open until 0 is typed.
        final String out = run("/kits admin", "click 11 SHIFT_LEFT", "chat -5", "chat abc", "chat 0", "click 12 SHIFT_LEFT",
                "chat 90", "click 11 SHIFT_RIGHT", "chat none", "click 12 SHIFT_RIGHT", "chat kits.mvp.gold");
        assertEquals(2, count(out, "Please type a whole number of seconds, 0 or more."), out);
        has(out, "Cooldown of vip set to None.", "Cooldown of mvp set to 1 minute 30 seconds.",
                "Permission of vip cleared.", "Permission of mvp set to kits.mvp.gold.");
        // A cooldown of 0 shows as None, and none clears the permission to an empty string.
        has(kitSection("vip"), "permission: ''", "cooldown: 0\n");
        has(kitSection("mvp"), "permission: kits.mvp.gold", "cooldown: 90\n");
        // Text consumed by a prompt is never sent as ordinary chat.
        assertFalse(all().contains("<Steve>"), "typed input was broadcast");
        // cancel ends the prompt, so the next line is ordinary chat.
        has(run("click 22", "chat cancel", "chat hello"), "Input cancelled.", "<Steve> hello");
        // Leaving drops the prompt, so the text after rejoining is plain chat.
        final String left = run("click 22", "quit", "join Steve", "chat third");
        has(left, "<Steve> third");
        assertFalse(left.contains("Kit third created."), left);
    }

    @Test
    void importInventory() {
        // As op with an empty inventory there is nothing to import, and an unknown kit is refused.
        has(run("op", "/kits admin import vip", "/kits admin import nope"),
                "Your inventory is empty, nothing to import.", "Kit nope does not exist.");
        // One stack is counted per filled slot: three here.
        has(run("give BOW 1 2", "give ARROW 32 9", "give TORCH 5 40", "/kits admin import vip"),
                "Imported 3 item stack(s) into VIP Kit.");
        // A middle click in the admin menu imports into the clicked kit; slot 12 holds mvp.
        has(run("clear", "give GOLDEN_APPLE 2 4", "/kits admin", "click 12 MIDDLE", "close"),
                "Imported 1 item stack(s) into MVP Kit.");
        // Imported items keep the slot numbers they had in the inventory.
        has(run("/kits preview vip", "close"), "2: BOW x1\n  9: ARROW x32\n  40: TORCH x5");
        has(run("/kits preview mvp", "close"), "(menu) Preview: MVP Kit\n  4: GOLDEN_APPLE x2");
    }

    @Test
    void stats() {
        fillVip();
        // Trace: the first vip claim is blocked for permission; then one claim, one cooldown block
        // and one preview. Alex, with stone in slot 0 where the sword goes, is blocked for space
        // on vip and for permission on mvp.
        run("/kits vip", "perm kits.vip", "/kits vip", "/kits vip", "/kits pv vip", "close",
                "join Alex", "perm kits.vip", "give STONE 1 0", "/kits vip", "/kits mvp");
        has(run("console kits stats"), "[console] Kit statistics (all kits):", "[console] Claims: 1",
                "[console] Previews: 1", "[console] Blocked (permission): 2", "[console] Blocked (cooldown): 1",
                "[console] Blocked (no space): 1");
        // kits.admin lets Alex read the stats.
        has(run("perm kits.admin", "/kits stats vip", "/kits stats nope"), "[Alex] Kit statistics for vip:",
                "[Alex] Blocked (permission): 1", "[Alex] Blocked (no space): 1", "[Alex] Kit nope does not exist.");
        has(run("console kits stats mvp"), "[console] Blocked (permission): 1\n[console] Blocked (cooldown): 0");
    }

    @Test
    void reload() throws IOException {
        fillVip();
        run("perm kits.vip", "/kits vip");
        edit("kits.yml", "title: '&8Kits'", "title: '&8Kit Shop'");
        edit("messages.yml", "kit-not-found: '&cKit &f%kit% &cdoes not exist.'", "kit-not-found: '&cNo kit %kit%!'");
        // Reload needs op; the second attempt rereads both edited files.
        has(run("/kits reload", "op", "/kits reload"), "You do not have permission to do that.", "Configuration reloaded.");
        // Reading the files again must not undo the claim's running cooldown.
        has(run("deop", "/kits vip", "/kits", "close", "/kits nope"), "You must wait", "(menu) Kit Shop\n",
                "[Steve] No kit nope!");
    }

    @Test
    void persistence() throws IOException {
        fillVip();
        // Before the restart: a personal layout with the sword on slot 3, a vip claim, and a new
        // kit named starter.
        run("perm kits.vip", "perm kits.edit", "/kits", "click 11 RIGHT", "click 0", "click 3", "close",
                "/kits vip", "op", "/kits admin", "click 22", "chat starter", "close");
        edit("messages.yml", "kit-cooldown: '&cYou must wait &f%time% &cbefore claiming this kit again.'",
                "kit-cooldown: '&cWait %time%.'");
        // restart stops the server, which saves the stores, then loads everything again from the
        // same folder.
        restart();
        // The cooldown survives the restart and uses the edited message.
        has(run("perm kits.vip", "/kits vip", "/kits preview vip", "close"), "[Steve] Wait ",
                "(menu) Preview: VIP Kit\n  3: DIAMOND_SWORD x1\n  5: BREAD x10");
        // Telemetry survives the restart as well.
        has(run("console kits stats vip"), "[console] Claims: 1", "[console] Blocked (cooldown): 1");
        has(run("op", "/kits admin", "close"), "Permission: kits.starter");
    }

    @Test
    void updateCheck() throws IOException {
        // Port 0 makes the server pick a free loopback port.
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/version", exchange -> {
            final byte[] body = "9.9.9\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            final String base = "http://127.0.0.1:" + http.getAddress().getPort();
            // Stopped first: stop writes config.json from memory.
            server.stop();
            // The update URL is read from config.json when the plugin starts.
            Files.writeString(dataFile("config.json"), "{\"updateUrl\": \"" + base + "/version\"}");
            startServer();
            has(all(), "[Kits] A new version is available: 9.9.9 (running ");
            server.stop();
            // HttpServer answers 404 for a path with no context, which is logged as a warning.
            Files.writeString(dataFile("config.json"), "{\"updateUrl\": \"" + base + "/missing\"}");
            startServer();
            has(all(), "WARNING: [Kits] Could not check for updates: ");
            server.stop();
            // An empty URL skips the check, so nothing about versions or updates is logged.
            Files.writeString(dataFile("config.json"), "{\"updateUrl\": \"\"}");
            startServer();
            assertFalse(all().contains("version") || all().contains("updates"), all());
        } finally {
            // Stops the HTTP server at once, even when an assertion failed.
            http.stop(0);
        }
    }

    @Test
    void bStats() throws IOException {
        // The other tests switch bStats off, so only this one starts its (daemon) thread.
        Files.writeString(folder.resolve("plugins/bStats/config.yml"), "enabled: true\n");
        // The restart reloads with bStats enabled.
        restart();
        final String config = Files.readString(folder.resolve("plugins/bStats/config.yml"));
        // bStats writes a server id into its config when it starts.
        has(config, "enabled: true", "serverUuid: ");
    }
}
