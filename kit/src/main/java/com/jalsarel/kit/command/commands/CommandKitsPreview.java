/*
 * Defines the preview subcommand, also reachable as pv, which opens a kit preview for the calling
 * player through the KitManager.
 */
package com.jalsarel.kit.command.commands;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.command.VCommand;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.utils.commands.CommandType;

public class CommandKitsPreview extends VCommand {

    public CommandKitsPreview(Template plugin) {
        super(plugin);

        this.addSubCommand("preview", "pv");

        onlyPlayers();
        this.addRequireArg("kit");

        this.setDescription(Message.DESCRIPTION_KITS_PREVIEW);
    }

    @Override
    protected CommandType perform(Template plugin) {
        String kitId = argAsString(0, null);
        // A missing or blank id gets a syntax error, for example "  " trims to empty. Any other id
        // is passed on untrimmed.
        if (kitId == null || kitId.trim().isEmpty()) {
            return CommandType.SYNTAX_ERROR;
        }
        plugin.getKitManager().openPreview(player, kitId);
        return CommandType.SUCCESS;
    }
}
