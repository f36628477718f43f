// Stand-in for the Bukkit API's org.bukkit.command.PluginCommandYamlParser.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {

    /** The commands plugin.yml declares, with their aliases and usage. */
    public static List<Command> parse(Plugin plugin) {
        final List<Command> commands = new ArrayList<>();
        // Unlike Bukkit's parser, command names and aliases holding ':' are kept, and description
        // and permission entries are not read.
        for (final Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            final Map<String, Object> values = entry.getValue();
            final PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            final Object aliases = values.get("aliases");
            if (aliases instanceof List<?> list) {
                command.setAliases(list.stream().map(String::valueOf).toList());
            } else if (aliases != null) {
                command.setAliases(List.of(aliases.toString()));
            }
            if (values.get("usage") != null) {
                command.usageMessage = values.get("usage").toString();
            }
            commands.add(command);
        }
        return commands;
    }
}
