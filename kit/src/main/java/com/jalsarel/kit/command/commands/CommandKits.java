/*
 * Handles the base kits command for players. With no argument it opens the player kit menu, and
 * with a kit id it asks the KitManager to give that kit. The admin, reload, preview and stats
 * subcommands hang under it.
 */
package com.jalsarel.kit.command.commands;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.command.VCommand;
import com.jalsarel.kit.kits.Kit;
import com.jalsarel.kit.zcore.enums.Permission;
import com.jalsarel.kit.zcore.utils.commands.CommandType;

public class CommandKits extends VCommand {

    public CommandKits(Template plugin) {
        super(plugin);
        onlyPlayers();
        this.addOptionalArg("kit");

        this.addSubCommand(new CommandKitsAdmin(plugin));
        this.addSubCommand(new CommandKitsReload(plugin));
        this.addSubCommand(new CommandKitsPreview(plugin));
        this.addSubCommand(new CommandKitsStats(plugin));
    }

    @Override
    protected CommandType perform(Template plugin) {
        String kitId = argAsString(0, null);
        if (kitId != null) {
            // Admin permission holders get a found kit through the giveKit call that passes true.
            // Anyone else, and any id that getKit does not find, goes through giveKit by id
            // instead.
            boolean bypass = player.hasPermission(Permission.KITS_ADMIN.getPermission());
            Kit kit = plugin.getKitManager().getKit(kitId);
            if (kit != null && bypass) {
                plugin.getKitManager().giveKit(player, kit, true);
            } else {
                plugin.getKitManager().giveKit(player, kitId);
            }
        }else {
            plugin.getKitManager().openPlayerMenu(player);
        }
        return CommandType.SUCCESS;
    }
}
