// Plain stand-in for Brigadier, written from the mod's calls.
package com.mojang.brigadier.builder;

import java.util.Map;

/** A node matched by a fixed word. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean parse(String word, Map<String, Object> arguments) {
        return literal.equals(word);
    }
}
