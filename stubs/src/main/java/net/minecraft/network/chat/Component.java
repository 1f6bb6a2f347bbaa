// Stand-in for Minecraft's Component and MutableComponent: text made of contents, a colour and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Equality is identity here; the game compares contents, style and siblings.
 */
public class Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    private Component(ComponentContents contents) { this.contents = contents; }

    public static Component translatable(String key, Object... args) {
        return new Component(new TranslatableContents(key, args));
    }

    public static Component literal(String text) { return new Component(() -> text); }

    public static Component empty() { return literal(""); }

    /**
     * Keeps only the last formatting; the game merges each into the style.
     */
    public Component withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public ChatFormatting getStyle() { return style; }

    public ComponentContents getContents() { return contents; }

    public List<Component> getSiblings() { return siblings; }

    public String getString() {
        StringBuilder text = new StringBuilder(contents.text());
        for (Component sibling : siblings) text.append(sibling.getString());
        return text.toString();
    }

    @Override
    public String toString() { return getString(); }
}
