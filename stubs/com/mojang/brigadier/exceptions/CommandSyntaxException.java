// Stand-in for brigadier: an unknown or incomplete command, or a bad argument.
package com.mojang.brigadier.exceptions;

public final class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
