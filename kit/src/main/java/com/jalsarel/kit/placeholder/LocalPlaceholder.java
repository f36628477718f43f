package com.jalsarel.kit.placeholder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * Holds the plugin's placeholders and expands "%prefix_label%" in a text through the first
 * handler whose start matches the label.
 */
public class LocalPlaceholder {
    private static final LocalPlaceholder INSTANCE = new LocalPlaceholder();

    private final List<AutoPlaceholder> placeholders = new ArrayList<>();
    private String prefix = "template";

    public static LocalPlaceholder getInstance() {
        return INSTANCE;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void register(String startWith, ReturnConsumer<Player, String> consumer) {
        placeholders.add(new AutoPlaceholder(startWith, consumer));
    }

    public void register(String startWith, ReturnBiConsumer<Player, String, String> biConsumer) {
        placeholders.add(new AutoPlaceholder(startWith, biConsumer));
    }

    /**
     * A bi-consumer gets the part of the label after its start. Labels no handler matches stay as
     * they are.
     */
    public String replacePlaceholders(Player player, String text) {
        if (text == null || placeholders.isEmpty()) {
            return text;
        }
        final Matcher matcher = Pattern.compile("%" + Pattern.quote(prefix) + "_([^%]+)%").matcher(text);
        final StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            final String label = matcher.group(1);
            String value = matcher.group();
            for (AutoPlaceholder placeholder : placeholders) {
                if (placeholder.startsWith(label)) {
                    value = placeholder.accept(player, label.substring(placeholder.getStartWith().length()));
                    break;
                }
            }
            matcher.appendReplacement(builder, Matcher.quoteReplacement(String.valueOf(value)));
        }
        matcher.appendTail(builder);
        return builder.toString();
    }
}
