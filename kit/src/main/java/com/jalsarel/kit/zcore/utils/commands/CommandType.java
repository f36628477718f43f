package com.jalsarel.kit.zcore.utils.commands;

/**
 * Outcome of VCommand.perform. SYNTAX_ERROR makes the dispatcher show the command's usage.
 */
public enum CommandType {
    SUCCESS,
    SYNTAX_ERROR
}
