// Stand-in for brigadier: a command tree node, used directly as the node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private final String name;
    /** Null for a literal, which matches its own name. */
    private final ArgumentType<?> type;
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return (T) this;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return (T) this;
    }

    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The child the token leads to; a child the source may not use stays unknown. */
    public ArgumentBuilder<S, ?> child(String token, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            Object value = child.type == null ? (token.equals(child.name) ? token : null) : child.type.parse(token);
            if (value != null && child.requirement.test(source)) {
                arguments.put(child.name, value);
                return child;
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }
}
