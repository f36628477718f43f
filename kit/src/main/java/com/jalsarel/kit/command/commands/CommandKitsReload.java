package com.jalsarel.kit.command.commands;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.command.VCommand;
import com.jalsarel.kit.save.Config;
import com.jalsarel.kit.save.MessageLoader;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.enums.Permission;
import com.jalsarel.kit.zcore.utils.commands.CommandType;

/**
 * "/kits reload" reads kits.yml, messages.yml and config.json again. The console may run it.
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
        // Only the files people edit are read: the stores (layouts, counters, cooldowns) are newer
        // in memory than on disk until the next save, so reading them would undo claims.
        plugin.getKitsConfig().load(plugin.getPersist());
        new MessageLoader(plugin).load(plugin.getPersist());
        Config.getInstance().load(plugin.getPersist());
        message(sender, Message.RELOAD);
        return CommandType.SUCCESS;
    }
}
