package com.jalsarel.kit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The menus' rules: what the layout editors refuse and save, and the admin menu's locked slots.
 */
class MenuRulesTest extends KitsServerSupport {

    @Test
    void playerLayoutEditorRefusals() {
        fillVip();
        run("perm kits.vip true", "perm kits.edit true", "give DIRT 1 0", "/kits", "click 11 RIGHT");
        // Own inventory (raw 81 is hotbar 0), shift, number key, drops, a pane, double click, a drag
        // into the own inventory and a click outside: none may move anything.
        final String refused = run("click 81", "click 0 SHIFT_LEFT", "click 0 NUMBER_KEY 0", "click 0 DROP",
                "click 5 CONTROL_DROP", "click 2", "click 5", "click 3 DOUBLE_CLICK", "drag 60 61", "click -999",
                "click 5");
        assertFalse(refused.contains("(dropped)"), refused);
        final String view = run("view");
        assertTrue(view.contains("  0: DIAMOND_SWORD x1") && view.contains("  5: BREAD x10")
                && view.contains("  2: GRAY_STAINED_GLASS_PANE") && !view.contains("DIRT"), view);
        final String inv = run("inv");
        assertTrue(inv.contains("  0: DIRT x1") && !inv.contains("cursor"), inv);

        // A kit item dropped on a pane takes its slot.
        assertTrue(run("click 0", "click 1", "close").contains("Kit layout of vip saved."));
        assertTrue(run("/kits", "click 11 RIGHT", "close").contains("Kit layout of vip not changed."));
        final String claimed = run("/kits vip", "inv");
        assertTrue(claimed.contains("  0: DIRT x1") && claimed.contains("  1: DIAMOND_SWORD x1")
                && claimed.contains("  5: BREAD x10"), claimed);
    }

    @Test
    void kitEditorNeverSavesPlaceholders() {
        fillVip();
        // The sword replaces the pane of slot 1, and the click on the emptied slot 0 puts nothing there.
        run("op", "/kits admin", "click 11 RIGHT", "click 0", "click 1", "click 0");
        assertTrue(run("close").contains("Kit layout of vip saved."));
        final String claimed = run("deop", "perm kits.vip true", "/kits vip", "inv");
        assertTrue(claimed.contains("  1: DIAMOND_SWORD x1") && claimed.contains("  5: BREAD x10"), claimed);
        assertFalse(claimed.contains("GLASS_PANE"), claimed);
    }

    @Test
    void adminMenuReservedAndOutOfLimitSlots() throws IOException {
        final String admin54 = read("kits.yml").replace("(Admin)'\n  size: 27", "(Admin)'\n  size: 54");
        Files.writeString(dataFile("kits.yml"), admin54);
        run("console kits reload", "op", "/kits admin");
        // With gui.size 27, slots 27 and up are beyond the kits menu; 26 holds the help item.
        run("click 40", "click 10", "click 30", "click 26", "click 53");
        assertTrue(run("inv").contains("cursor: WHITE_CANDLE"));
        final String view = run("view");
        assertTrue(view.contains("  26: BOOK") && view.contains("  30: GRAY_STAINED_GLASS_PANE")
                && view.contains("  40: GRAY_STAINED_GLASS_PANE") && view.contains("  53: GRAY_STAINED_GLASS_PANE")
                && !view.contains("  10: "), view);
        final String closed = run("close", "inv");
        assertFalse(closed.contains("Kit order saved.") || closed.contains("CANDLE"), closed);
    }
}
