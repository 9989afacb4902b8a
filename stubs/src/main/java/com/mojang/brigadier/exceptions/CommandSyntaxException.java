// Plain stand-in for Brigadier, written from the mod's calls.
package com.mojang.brigadier.exceptions;

/** A command that cannot be parsed or run; its message is shown to the source. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
