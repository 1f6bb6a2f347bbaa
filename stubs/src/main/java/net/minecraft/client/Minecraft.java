// Stand-in for Minecraft's client: its level, player, open screen, font, sounds, input handlers and client tick.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public Level level;
    public Player player;
    public Screen screen;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;

    public static Minecraft getInstance() { return INSTANCE; }

    public SoundManager getSoundManager() { return soundManager; }

    public ClientPacketListener getConnection() { return connection; }

    /** Joins a world through the connection: its level and player become the client's. */
    public void connect(ClientPacketListener connection) {
        this.connection = connection;
        this.level = connection == null ? null : connection.level;
        this.player = connection == null ? null : connection.player;
    }

    /** Opens a screen at the GUI-scaled size of a 1920x1080 window at scale 4. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, 480, 270);
    }

    public void tick() {
        // Only Post fires here, while the game posts ClientTickEvent.Pre and runs the tick first.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
