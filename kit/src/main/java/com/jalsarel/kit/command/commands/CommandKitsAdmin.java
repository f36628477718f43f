/*
 * Defines the admin subcommand, limited to players with the kits admin permission, which opens the
 * admin menu through the KitManager.
 */
package com.jalsarel.kit.command.commands;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.command.VCommand;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.enums.Permission;
import com.jalsarel.kit.zcore.utils.commands.CommandType;

public class CommandKitsAdmin extends VCommand {

    public CommandKitsAdmin(Template plugin) {
        super(plugin);

        this.setPermission(Permission.KITS_ADMIN);
        this.addSubCommand("admin");

        onlyPlayers();

        this.setDescription(Message.DESCRIPTION_KITS_ADMIN);
        // Import is nested here, so it is reached beneath admin rather than from the base command.
        this.addSubCommand(new CommandKitsImport(plugin));
    }

    @Override
    protected CommandType perform(Template plugin) {
        plugin.getKitManager().openAdminMenu(player);
        return CommandType.SUCCESS;
    }
}
