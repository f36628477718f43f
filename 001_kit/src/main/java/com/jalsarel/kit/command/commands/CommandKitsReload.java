package com.jalsarel.kit.command.commands;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.command.VCommand;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.enums.Permission;
import com.jalsarel.kit.zcore.utils.commands.CommandType;

/**
 * "/kits reload" reads every registered save again: kits.yml, messages.yml, config.json and the
 * stores. The console may run it.
 */
public class CommandKitsReload extends VCommand {

    public CommandKitsReload(Template plugin) {
        super(plugin);

        this.setPermission(Permission.KITS_ADMIN);
        this.addSubCommand("reload");

        this.setDescription(Message.DESCRIPTION_KITS_RELOAD);
    }

    @Override
    protected CommandType perform(Template plugin) {
        plugin.loadFiles();
        message(sender, Message.RELOAD);
        return CommandType.SUCCESS;
    }
}
