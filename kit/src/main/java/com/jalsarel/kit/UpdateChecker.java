package com.jalsarel.kit;

import com.jalsarel.kit.save.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

/**
 * Reads the newest version, the first line of a plain-text answer, from the URL in config.json
 * and logs whether it differs from the running one. An empty URL skips the check.
 */
public class UpdateChecker {
    private final Template plugin;

    public UpdateChecker(Template plugin) {
        this.plugin = plugin;
    }

    /**
     * onEnable calls this before config.json is loaded, so the check waits for the first tick and
     * then runs off the main thread.
     */
    public void checkForUpdates() {
        Bukkit.getScheduler().runTask(plugin, () -> {
            final String url = Config.getInstance().getUpdateUrl();
            if (url == null || url.trim().isEmpty()) {
                return;
            }
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> check(url.trim()));
        });
    }

    private void check(String url) {
        final String current = plugin.getDescription().getVersion();
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            final String latest;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                latest = reader.readLine();
            } finally {
                connection.disconnect();
            }
            if (latest == null || latest.trim().isEmpty()) {
                plugin.getLogger().warning("Could not check for updates: empty answer from " + url);
            } else if (latest.trim().equals(current)) {
                plugin.getLogger().info("You are running the latest version (" + current + ").");
            } else {
                plugin.getLogger().info("A new version is available: " + latest.trim() + " (running " + current + ").");
            }
        } catch (Exception exception) {
            plugin.getLogger().warning("Could not check for updates: " + exception);
        }
    }
}
