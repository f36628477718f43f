package com.jalsarel.kit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * KitManager's rules: permission nodes, slots given on load, menu sizes and the order of the claim checks.
 */
class KitManagerRulesTest extends KitsServerSupport {

    // An empty kit says "has no items" only after its permission check passed.
    private static final String PASSED = "has no items.";

    /**
     * Replaces, in kits.yml, the first match of each pattern by the text after it, then reloads.
     */
    private void editKits(String... pairs) throws IOException {
        String text = read("kits.yml");
        for (int i = 0; i < pairs.length; i += 2) {
            text = text.replaceFirst(pairs[i], pairs[i + 1]);
        }
        Files.writeString(dataFile("kits.yml"), text);
        run("console kits reload");
    }

    @Test
    void permissionRules() throws IOException {
        assertTrue(run("perm kits.use.member true", "/kits member").contains(PASSED), "legacy alias");
        assertTrue(run("/kits vip").contains("You need the permission kits.vip for this."));

        editKits("permission-format: kits.%kit%", "permission-format: kits.use.%kit%",
                "permission: kits.member", "permission: none",
                "permission: kits.mvp", "permission: ''",
                "permission: kits.vip", "permission: group.vip.extra",
                "permission: kits.elite", "permission: rank.gold",
                "permission: kits.legend", "permission: kits.use.legend");
        run("perm kits.use.member false", "perm kits.vip true");
        assertTrue(run("/kits member").contains(PASSED), "none is open to all");
        assertTrue(run("/kits mvp").contains(PASSED), "blank is open to all");
        // A custom node holding the kit id is kept, and the kit's default node does not open it.
        assertTrue(run("/kits vip").contains("You need the permission group.vip.extra for this."));
        assertTrue(run("perm group.vip.extra true", "/kits vip").contains(PASSED));
        // A node without the kit id, and the legacy node, become the default node.
        assertTrue(run("/kits elite").contains("You need the permission kits.elite for this."));
        assertTrue(run("/kits legend").contains("You need the permission kits.legend for this."));
        assertTrue(run("perm kits.use.legend true", "/kits legend").contains(PASSED), "legacy alias");

        final String file = read("kits.yml");
        assertTrue(file.contains("permission-format: kits.%kit%\n"), file);
        assertTrue(file.contains("permission: kits.legend\n") && file.contains("permission: kits.elite\n"), file);
        assertTrue(file.contains("permission: group.vip.extra\n") && file.contains("permission: none\n")
                && file.contains("permission: ''\n"), file);
    }

    @Test
    void slotsAssignedOnLoad() throws IOException {
        // Help item moved to 0; member on the create slot, vip negative, elite a duplicate, legend out of range.
        editKits("slot: 26", "slot: 0", "slot: 10", "slot: 22", "slot: 11", "slot: -3",
                "slot: 13", "slot: 12", "slot: 14", "slot: 99");
        final String menu = run("/kits");
        assertTrue(menu.contains("  0: BOOK") && menu.contains("  1: WHITE_CANDLE") && menu.contains("  2: PINK_CANDLE")
                && menu.contains("  3: GREEN_CANDLE") && menu.contains("  4: LIME_CANDLE")
                && menu.contains("  12: PURPLE_CANDLE"), menu);
        assertTrue(run("op", "/kits admin").contains("  22: ANVIL"));
    }

    @Test
    void guiSizesRoundedToRows() throws IOException {
        // gui.size 27 -> 60, admin-gui.size 27 -> 20, editor.size 54 -> 5
        editKits("size: 27", "size: 60", "size: 27", "size: 20", "size: 54", "size: 5");
        final String kits = run("/kits");
        assertTrue(kits.contains("  53: BLACK_STAINED_GLASS_PANE") && !kits.contains("  54: "), kits);
        assertTrue(run("op", "/kits admin").contains("  26: BOOK"));
        final String editor = run("click 10 RIGHT");
        assertTrue(editor.contains("  8: GRAY_STAINED_GLASS_PANE") && !editor.contains("  9: "), editor);
        restart();
        final YamlConfiguration file = YamlConfiguration.loadConfiguration(dataFile("kits.yml").toFile());
        assertTrue(file.getInt("gui.size") == 54 && file.getInt("admin-gui.size") == 27
                && file.getInt("editor.size") == 9, read("kits.yml"));
    }

    @Test
    void claimChecksInOrder() {
        fillVip();
        assertTrue(run("/kits member").contains("You need the permission kits.member"), "permission before empty");
        assertTrue(run("perm kits.vip true", "/kits vip").contains("You received the kit VIP Kit."));
        // The sword now fills slot 0 of the layout, so this claim would also fail for space.
        assertTrue(run("/kits vip").contains("You must wait 2 hours"), "cooldown before space");
        // The admin takes both items out of the kit.
        run("op", "/kits admin", "click 11 RIGHT", "click 0", "click 54", "click 5", "click 55", "close",
                "clear", "deop");
        final String empty = run("/kits vip");
        assertTrue(empty.contains("You must wait 2 hours") && !empty.contains(PASSED), "cooldown before empty");
        assertTrue(run("perm kits.vip false", "/kits vip").contains("You need the permission kits.vip"),
                "permission before cooldown");
        assertFalse(run("inv").contains("BREAD"));
    }
}
