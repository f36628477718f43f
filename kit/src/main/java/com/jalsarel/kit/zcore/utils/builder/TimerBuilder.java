package com.jalsarel.kit.zcore.utils.builder;

/**
 * Turns a number of seconds into readable text.
 */
public final class TimerBuilder {

    private TimerBuilder() {
    }

    /**
     * For example 5400 gives "1 hour 30 minutes" and 45 gives "45 seconds"; parts that are 0 are
     * left out.
     */
    public static String getStringTime(long seconds) {
        final long[] amounts = {seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
        final String[] units = {"day", "hour", "minute", "second"};
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i] > 0) {
                builder.append(builder.length() > 0 ? " " : "").append(amounts[i]).append(' ').append(units[i])
                        .append(amounts[i] > 1 ? "s" : "");
            }
        }
        return builder.length() == 0 ? "0 seconds" : builder.toString();
    }
}
