// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** A line of text with an optional colour; compared by value. */
public record Component(String text, ChatFormatting style) {
    public static Component literal(String text) {
        return new Component(text, null);
    }

    public Component withStyle(ChatFormatting style) {
        return new Component(text, style);
    }

    public String getString() {
        return text;
    }
}
