/*
 * Routes a typed command through a tree of command objects. execute strips the first argument
 * while it matches a sub-command's label. The command it reaches then checks permission, sender
 * type and argument count. It stores the sender, player and arguments in fields and calls perform,
 * which reads them through argAsString. The parent links set by addSubCommand build the syntax
 * text sent on a bad count or a SYNTAX_ERROR result.
 */
package com.jalsarel.kit.command;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.enums.Permission;
import com.jalsarel.kit.zcore.utils.ZUtils;
import com.jalsarel.kit.zcore.utils.commands.CommandType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A command or sub-command. A first argument that matches a sub-command's label walks down to
 * it; otherwise this command checks its permission, sender and arguments, then runs perform.
 */
public abstract class VCommand extends ZUtils {
    protected final Template plugin;
    /**
     * Set by execute just before perform, so they describe the latest call; player is null for the
     * console.
     */
    protected CommandSender sender;
    protected Player player;

    /**
     * Matched case-insensitively against the first argument; getSyntax reads the first label of
     * every command in the chain, so each needs at least one.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<VCommand> subCommands = new ArrayList<>();
    private final List<String> requireArgs = new ArrayList<>();
    private final List<String> optionalArgs = new ArrayList<>();
    /**
     * Null marks the root, whose label gets the leading slash in getSyntax.
     */
    private VCommand parent;
    private Permission permission;
    private Message description;
    private boolean consoleCanUse = true;
    private String[] args = new String[0];

    public VCommand(Template plugin) {
        this.plugin = plugin;
    }

    protected abstract CommandType perform(Template plugin);

    protected void onlyPlayers() {
        this.consoleCanUse = false;
    }

    /**
     * Adds labels to this command itself, not a child command.
     */
    public void addSubCommand(String... labels) {
        this.labels.addAll(Arrays.asList(labels));
    }

    protected void addSubCommand(VCommand command) {
        command.parent = this;
        subCommands.add(command);
    }

    protected void addRequireArg(String name) {
        requireArgs.add(name);
    }

    protected void addOptionalArg(String name) {
        optionalArgs.add(name);
    }

    protected void setPermission(Permission permission) {
        this.permission = permission;
    }

    protected void setDescription(Message description) {
        this.description = description;
    }

    /**
     * The argument at the index among this command's own arguments, or the default.
     */
    protected String argAsString(int index, String defaultValue) {
        return index < args.length ? args[index] : defaultValue;
    }

    /**
     * Runs the command for the sender with the arguments typed after its label.
     */
    public void execute(CommandSender sender, String[] arguments) {
        // Sub-commands are tried before this command's own checks, so a matching child runs with
        // only its own permission and sender rules.
        if (arguments.length > 0) {
            for (VCommand subCommand : subCommands) {
                if (subCommand.labels.stream().anyMatch(label -> label.equalsIgnoreCase(arguments[0]))) {
                    // For "/kits reload", arguments ["reload"] reach the child as an empty array.
                    subCommand.execute(sender, Arrays.copyOfRange(arguments, 1, arguments.length));
                    return;
                }
            }
        }
        if (permission != null && !sender.hasPermission(permission.getPermission())) {
            message(sender, Message.COMMAND_NO_PERMISSION);
            return;
        }
        if (!consoleCanUse && !(sender instanceof Player)) {
            message(sender, Message.COMMAND_NO_CONSOLE);
            return;
        }
        // With one required and one optional argument, 1 or 2 arguments pass; 0 or 3 get the
        // syntax message.
        if (arguments.length < requireArgs.size() || arguments.length > requireArgs.size() + optionalArgs.size()) {
            sendSyntax(sender);
            return;
        }
        this.sender = sender;
        this.player = sender instanceof Player ? (Player) sender : null;
        this.args = arguments;
        // Any result other than SYNTAX_ERROR needs no further handling here.
        if (perform(plugin) == CommandType.SYNTAX_ERROR) {
            sendSyntax(sender);
        }
    }

    private void sendSyntax(CommandSender sender) {
        // An unset description shows as an empty string.
        message(sender, Message.COMMAND_SYNTAX_ERROR, "%syntax%", getSyntax(),
                "%description%", description == null ? "" : description.getMessage());
    }

    /**
     * For example "/kits preview <kit>": the first label of each command down the chain, then the
     * required and optional arguments.
     */
    private String getSyntax() {
        final StringBuilder builder = new StringBuilder();
        for (VCommand command = this; command != null; command = command.parent) {
            // Walking up from this command, each label is inserted at the front, so a child
            // "preview" under a root "kits" gives "/kits preview".
            builder.insert(0, (command.parent == null ? "/" : " ") + command.labels.get(0));
        }
        requireArgs.forEach(arg -> builder.append(" <").append(arg).append('>'));
        optionalArgs.forEach(arg -> builder.append(" [").append(arg).append(']'));
        return builder.toString();
    }
}
