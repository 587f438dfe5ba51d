// Stand-in for Brigadier's DoubleArgumentType: a number within its bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/**
 * Unlike Brigadier, this stub has no doubleArg(min) overload.
 */
public class DoubleArgumentType extends NumberArgumentType<Double> {
    private DoubleArgumentType(double minimum, double maximum) {
        super("Double", minimum, maximum, Double::parseDouble);
    }

    public static DoubleArgumentType doubleArg() {
        return new DoubleArgumentType(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }
}
