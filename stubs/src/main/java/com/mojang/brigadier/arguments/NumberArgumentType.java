// Stand-in for what Brigadier's IntegerArgumentType and DoubleArgumentType share: a number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

/**
 * Parses the whole word with Integer.parseInt or Double.parseDouble, which accept forms such as
 * 1e3 that Brigadier's StringReader does not read.
 */
abstract class NumberArgumentType<T extends Number & Comparable<T>> implements ArgumentType<T> {
    private final String kind;
    private final T minimum;
    private final T maximum;
    private final Function<String, T> parser;

    NumberArgumentType(String kind, T minimum, T maximum, Function<String, T> parser) {
        this.kind = kind;
        this.minimum = minimum;
        this.maximum = maximum;
        this.parser = parser;
    }

    @Override
    public T parse(String word) throws CommandSyntaxException {
        T value;
        try {
            value = parser.apply(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid " + kind.toLowerCase() + " '" + word + "'");
        }
        if (value.compareTo(minimum) < 0) {
            throw new CommandSyntaxException(kind + " must not be less than " + minimum + ", found " + value);
        }
        if (value.compareTo(maximum) > 0) {
            throw new CommandSyntaxException(kind + " must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}
