package com.jalsarel.kit.zcore.utils;

import com.jalsarel.kit.placeholder.LocalPlaceholder;
import com.jalsarel.kit.zcore.enums.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Text helpers shared by the manager, the commands and the menus.
 */
public class ZUtils {
    private static final Pattern COLOR_CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    private static final Pattern SECTION_CODE = Pattern.compile("\u00a7([0-9a-fk-orA-FK-OR])");

    /**
     * Sends the message with each key replaced by the value after it, for example
     * message(player, Message.KIT_RECEIVED, "%kit%", "VIP").
     */
    protected void message(CommandSender sender, Message message, Object... keysAndValues) {
        String text = message.getMessage();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            text = text.replace(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
        }
        sender.sendMessage(color(text));
    }

    protected String color(String text) {
        return text == null ? null : COLOR_CODE.matcher(text).replaceAll("\u00a7$1");
    }

    protected List<String> color(List<String> lines) {
        final List<String> colored = new ArrayList<>();
        lines.forEach(line -> colored.add(color(line)));
        return colored;
    }

    /**
     * Turns '§' codes back into '&', so a file written from colored text reads as it was typed.
     */
    protected String colorReverse(String text) {
        return text == null ? null : SECTION_CODE.matcher(text).replaceAll("&$1");
    }

    protected List<String> colorReverse(List<String> lines) {
        final List<String> reversed = new ArrayList<>();
        lines.forEach(line -> reversed.add(colorReverse(line)));
        return reversed;
    }

    /**
     * Expands the plugin's own %kits_...% placeholders for the player.
     */
    protected String papi(String text, Player player) {
        return LocalPlaceholder.getInstance().replacePlaceholders(player, text);
    }
}
