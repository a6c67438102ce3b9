package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Replacement for Brigadier's Suggestions: the texts offered for the word being typed.
 */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
