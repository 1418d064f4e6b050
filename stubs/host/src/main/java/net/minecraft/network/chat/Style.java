// Stand-in for Minecraft's Style: the colour of a text component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

/**
 * Colour only, while Minecraft's Style also holds bold and italic.
 */
public final class Style {
    public static final Style EMPTY = new Style(null);
    private final @Nullable ChatFormatting color;

    private Style(@Nullable ChatFormatting color) {
        this.color = color;
    }

    public Style withColor(@Nullable ChatFormatting color) {
        return new Style(color);
    }

    public @Nullable ChatFormatting getColor() {
        return color;
    }
}
