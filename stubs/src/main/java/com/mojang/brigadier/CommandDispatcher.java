// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses a line against it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The command tree of a server. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** How far a line parsed: the last node matched, the reader after it, the arguments, and why it stopped. */
    private record Parse<S>(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
            List<CommandSyntaxException> errors) {
    }

    public CommandDispatcher() {
    }

    /** Builds the command and merges it into the tree under the root. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line (without a leading slash) for the source and runs the command of the last node matched. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), new LinkedHashMap<>(), source);
        if (parse.reader().canRead()) {
            if (parse.errors().size() == 1) {
                throw parse.errors().get(0);
            }
            throw new CommandSyntaxException(parse.node() == root ? "Unknown command" : "Incorrect argument for command",
                    parse.reader());
        }
        Command<S> command = parse.node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.reader());
        }
        return command.run(new CommandContext<>(source, parse.arguments()));
    }

    /** Tries the usable children in order; the first that parses the whole rest of the line wins. */
    private Parse<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> partial = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            childReader);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> result;
            if (childReader.canRead(2)) {
                childReader.skip();
                result = parse(child, childReader, childArguments, source);
            } else {
                result = new Parse<>(child, childReader, childArguments, List.of());
            }
            if (!result.reader().canRead()) {
                return result;
            }
            if (partial == null) {
                partial = result;
            }
        }
        return partial != null ? partial : new Parse<>(node, reader, arguments, errors);
    }
}
