// Stand-in for the Bukkit API's org.bukkit.plugin.PluginDescriptionFile.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    /** Reads plugin.yml text. */
    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) {
        final Map<String, Object> map = new Yaml().load(reader);
        // A missing name, version or main becomes the string "null" in this stub, unlike Bukkit,
        // which throws InvalidDescriptionException.
        this.name = String.valueOf(map.get("name"));
        this.version = String.valueOf(map.get("version"));
        this.main = String.valueOf(map.get("main"));
        final Map<String, Object> commandMap = (Map<String, Object>) map.getOrDefault("commands", Map.of());
        commandMap.forEach((command, values) ->
                commands.put(command, values == null ? new LinkedHashMap<>() : (Map<String, Object>) values));
        final Map<String, Object> permissionMap = (Map<String, Object>) map.getOrDefault("permissions", Map.of());
        permissionMap.forEach((node, values) -> {
            // Only the default key is read here; Bukkit also reads description and children and
            // rejects an unknown default value.
            final Object value = values instanceof Map<?, ?> settings ? settings.get("default") : null;
            final PermissionDefault byName = value == null ? null : PermissionDefault.getByName(value.toString());
            permissions.add(new Permission(node, byName == null ? Permission.DEFAULT_PERMISSION : byName));
        });
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
