// Stand-in for brigadier: a whole number within a range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record IntegerArgumentType(int minimum, int maximum) implements ArgumentType<Integer> {
    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String token) throws CommandSyntaxException {
        try {
            int value = Integer.parseInt(token);
            if (value >= minimum && value <= maximum) {
                return value;
            }
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Expected a whole number, got " + token);
        }
        // Brigadier's own message reads like "Integer must not be more than 3000, found 3001".
        throw new CommandSyntaxException("Expected a number from " + minimum + " to " + maximum + ", got " + token);
    }
}
