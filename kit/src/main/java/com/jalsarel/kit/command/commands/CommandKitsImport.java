/*
 * Defines the import subcommand under admin. For a player with the admin permission, it passes
 * that player and the required kit id to KitManager.importInventory.
 */
package com.jalsarel.kit.command.commands;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.command.VCommand;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.enums.Permission;
import com.jalsarel.kit.zcore.utils.commands.CommandType;

public class CommandKitsImport extends VCommand {

    public CommandKitsImport(Template plugin) {
        super(plugin);

        this.setPermission(Permission.KITS_ADMIN);
        this.addSubCommand("import");

        onlyPlayers();

        this.addRequireArg("kit");
        this.setDescription(Message.DESCRIPTION_KITS_IMPORT);
    }

    @Override
    protected CommandType perform(Template plugin) {
        String kitId = argAsString(0, null);
        // Guards a missing first argument by returning a syntax error instead of calling the
        // manager with null.
        if (kitId == null) {
            return CommandType.SYNTAX_ERROR;
        }
        plugin.getKitManager().importInventory(player, kitId);
        return CommandType.SUCCESS;
    }
}
