// Stand-in for Minecraft's SoundManager: keeps the sounds played, in order.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    public final List<String> played = new ArrayList<>();

    /**
     * Only records the name; nothing is played.
     */
    public void play(String sound) { played.add(sound); }
}
