/*
 * Checks three store rules through the running plugin. Telemetry, reached directly through the
 * plugin object, trims and lower-cases kit ids. An emptied player layout is removed from
 * player_layouts.json. kits.yml keeps the values it has, fills in missing settings, and seeds the
 * sample kits only when it holds none.
 */
package com.jalsarel.kit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import com.jalsarel.kit.save.KitTelemetry;
import org.junit.jupiter.api.Test;

/**
 * The stores' rules: telemetry ids, emptied player layouts and the defaults of kits.yml.
 */
class StoreRulesTest extends KitsServerSupport {

    @Test
    void telemetryNormalisesKitIds() throws IOException {
        // Casting to Template reaches the telemetry store directly, without going through
        // commands.
        final KitTelemetry telemetry = ((Template) server.getPlugin()).getKitTelemetry();
        // " VIP " and "Vip" both count for vip, so the stats show one claim and one cooldown
        // block.
        telemetry.recordClaim(" VIP ");
        telemetry.recordBlockedCooldown("Vip");
        final String stats = run("console kits stats vip");
        assertTrue(stats.contains("Claims: 1") && stats.contains("Blocked (cooldown): 1"), stats);
        // The restart saves the telemetry, so the file holds only the normalised key.
        restart();
        final String file = read("kit_telemetry.json");
        assertTrue(file.contains("\"vip\": 1") && !file.contains("VIP"), file);
    }

    @Test
    void emptiedPlayerLayoutIsDropped() throws IOException {
        run("op", "give DIAMOND_SWORD 1 0", "/kits admin import vip", "clear", "deop",
                "perm kits.vip true", "perm kits.edit true");
        // Moving the sword from 0 to 1 saves a personal layout.
        run("/kits", "click 11 RIGHT", "click 0", "click 1", "close");
        assertTrue(read("player_layouts.json").contains("\"vip\""));
        // The only item is put on slot 45, past the 41 slots a layout keeps.
        assertTrue(run("/kits", "click 11 RIGHT", "click 1", "click 45", "close").contains("Kit layout of vip saved."));
        // With no slot kept, the vip entry is dropped and the layouts map is empty.
        assertTrue(read("player_layouts.json").contains("\"layouts\": {}"), read("player_layouts.json"));
        // The kit's own layout applies again.
        final String claimed = run("/kits vip", "inv");
        assertTrue(claimed.contains("You received the kit VIP Kit.") && claimed.contains("  0: DIAMOND_SWORD x1"),
                claimed);
    }

    @Test
    void kitsConfigKeepsSetValuesAndSeedsOnlyWithoutKits() throws IOException {
        // The file holds only a title, an empty click lore and one kit.
        Files.writeString(dataFile("kits.yml"),
                "gui:\n  title: '&2Shop'\n  click-lore: []\nkits:\n  starter:\n    permission: none\n");
        run("console kits reload");
        final String menu = run("/kits");
        // The empty click lore is kept too: no icon shows "Middle-click: preview".
        assertTrue(menu.contains("(menu) Shop") && menu.contains("WHITE_CANDLE") && !menu.contains("preview |"), menu);
        // The sample kits are not added while any kit exists.
        assertTrue(run("/kits member").contains("Kit member does not exist."));
        final String file = read("kits.yml");
        // Missing settings such as the menu size are filled in when the file is saved.
        assertTrue(file.contains("title: '&2Shop'") && file.contains("click-lore: []") && file.contains("  size: 27")
                && !file.contains("member:"), file);

        // An empty kits map counts as no kits, so the samples are seeded again.
        Files.writeString(dataFile("kits.yml"), "kits: {}\n");
        run("console kits reload");
        assertTrue(read("kits.yml").contains("  member:") && read("kits.yml").contains("  legend:"), read("kits.yml"));
    }
}
