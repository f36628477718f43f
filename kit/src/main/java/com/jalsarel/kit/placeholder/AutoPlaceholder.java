/*
 * Wraps one placeholder handler under a prefix, in one of two modes set by the constructor. A
 * one-argument consumer matches only a label equal to the prefix, ignoring case. A two-argument
 * consumer matches any label starting with the prefix and also gets the argument.
 */
package com.jalsarel.kit.placeholder;

import org.bukkit.entity.Player;

public class AutoPlaceholder {
    private final String startWith;
    private final ReturnBiConsumer<Player, String, String> biConsumer;
    private final ReturnConsumer<Player, String> consumer;

    public AutoPlaceholder(String startWith, final ReturnBiConsumer<Player, String, String> biConsumer) {
        this.startWith = startWith;
        this.biConsumer = biConsumer;
        this.consumer = null;
    }

    public AutoPlaceholder(String startWith, final ReturnConsumer<Player, String> consumer) {
        this.startWith = startWith;
        this.biConsumer = null;
        this.consumer = consumer;
    }

    public String getStartWith() {
        return startWith;
    }

    public ReturnBiConsumer<Player, String, String> getBiConsumer() {
        return biConsumer;
    }

    public ReturnConsumer<Player, String> getConsumer() {
        return consumer;
    }

    /**
     * The consumer is checked first, and the fallback text comes back only when both handlers are
     * null.
     */
    public String accept(Player player, String argument) {
        if (consumer != null) return consumer.accept(player);
        return biConsumer != null ? biConsumer.accept(player, argument) : "Error with consumer !";
    }

    /**
     * Exact mode ignores case but prefix mode doesn't, so with the prefix kit_ the label KIT_x
     * fails.
     */
    public boolean startsWith(String label) {
        if (consumer != null) {
            return startWith.equalsIgnoreCase(label);
        }

        return label.startsWith(startWith);
    }
}
