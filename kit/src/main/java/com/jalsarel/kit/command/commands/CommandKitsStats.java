/*
 * Shows kit usage counters from the KitManager's telemetry to senders with the admin permission.
 * With no kit id it prints global totals; with an id it prints the same five counters for that
 * kit: claims, previews, and blocks for permission, cooldown and lack of space. Unlike the other
 * kit subcommands it does not call onlyPlayers, and it messages sender rather than player.
 */
package com.jalsarel.kit.command.commands;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.command.VCommand;
import com.jalsarel.kit.kits.Kit;
import com.jalsarel.kit.save.KitTelemetry;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.enums.Permission;
import com.jalsarel.kit.zcore.utils.commands.CommandType;

public class CommandKitsStats extends VCommand {

    public CommandKitsStats(Template plugin) {
        super(plugin);

        this.setPermission(Permission.KITS_ADMIN);
        this.addSubCommand("stats");
        this.addOptionalArg("kit");

        this.setDescription(Message.DESCRIPTION_KITS_STATS);
    }

    @Override
    protected CommandType perform(Template plugin) {
        KitTelemetry telemetry = plugin.getKitManager().getTelemetry();
        // A null telemetry prints the empty-stats message and still returns success.
        if (telemetry == null) {
            message(sender, Message.KITS_STATS_EMPTY);
            return CommandType.SUCCESS;
        }

        String kitId = argAsString(0, null);
        // A blank id is treated like no id, so the global totals are shown.
        if (kitId == null || kitId.trim().isEmpty()) {
            message(sender, Message.KITS_STATS_HEADER_GLOBAL);
            message(sender, Message.KITS_STATS_LINE_CLAIMS, "%value%", telemetry.getTotalClaims());
            message(sender, Message.KITS_STATS_LINE_PREVIEWS, "%value%", telemetry.getTotalPreviews());
            message(sender, Message.KITS_STATS_LINE_BLOCKED_PERMISSION, "%value%", telemetry.getTotalBlockedPermission());
            message(sender, Message.KITS_STATS_LINE_BLOCKED_COOLDOWN, "%value%", telemetry.getTotalBlockedCooldown());
            message(sender, Message.KITS_STATS_LINE_BLOCKED_NO_SPACE, "%value%", telemetry.getTotalBlockedNoSpace());
            return CommandType.SUCCESS;
        }

        Kit kit = plugin.getKitManager().getKit(kitId);
        // An unknown id reports kit not found but still returns success rather than a syntax
        // error.
        if (kit == null) {
            message(sender, Message.KIT_NOT_FOUND, "%kit%", kitId);
            return CommandType.SUCCESS;
        }

        // Counters are read with the id from the found kit, not the raw typed argument.
        String id = kit.getId();
        message(sender, Message.KITS_STATS_HEADER_KIT, "%kit%", id);
        message(sender, Message.KITS_STATS_LINE_CLAIMS, "%value%", telemetry.getClaims(id));
        message(sender, Message.KITS_STATS_LINE_PREVIEWS, "%value%", telemetry.getPreviews(id));
        message(sender, Message.KITS_STATS_LINE_BLOCKED_PERMISSION, "%value%", telemetry.getBlockedPermission(id));
        message(sender, Message.KITS_STATS_LINE_BLOCKED_COOLDOWN, "%value%", telemetry.getBlockedCooldown(id));
        message(sender, Message.KITS_STATS_LINE_BLOCKED_NO_SPACE, "%value%", telemetry.getBlockedNoSpace(id));
        return CommandType.SUCCESS;
    }
}
