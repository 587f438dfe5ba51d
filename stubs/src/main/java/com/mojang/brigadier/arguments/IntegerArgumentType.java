// Stand-in for Brigadier's IntegerArgumentType: a whole number within its bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/**
 * Unlike Brigadier, only the bounded integer(min, max) factory exists here.
 */
public class IntegerArgumentType extends NumberArgumentType<Integer> {
    private IntegerArgumentType(int minimum, int maximum) {
        super("Integer", minimum, maximum, Integer::parseInt);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }
}
