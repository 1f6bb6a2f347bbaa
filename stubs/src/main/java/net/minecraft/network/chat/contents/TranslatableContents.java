// Stand-in for Minecraft's TranslatableContents: a translation key and its arguments, resolved through the language file.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public String getKey() { return key; }

    @Override
    public String text() {
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) resolved[i] = args[i] instanceof Component c ? c.getString() : args[i];
        // Minecraft parses only %s forms, not String.format.
        return String.format(Language.getInstance().getOrDefault(key), resolved);
    }
}
