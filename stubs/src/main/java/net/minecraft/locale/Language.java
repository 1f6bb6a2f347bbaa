// Stand-in for Minecraft's Language: en_us translations read from each loaded namespace's lang file.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> translations = new HashMap<>();

    static {
        // The game loads every namespace's lang file, not one.
        INSTANCE.load("enderio");
    }

    public static Language getInstance() { return INSTANCE; }

    @SuppressWarnings("unchecked")
    public void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) translations.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** An unknown key reads as itself, as in the game. */
    public String getOrDefault(String key) { return translations.getOrDefault(key, key); }
}
