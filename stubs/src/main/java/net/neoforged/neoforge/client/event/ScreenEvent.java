// Stand-in for NeoForge's ScreenEvent: a screen was set up, or got a key or mouse press (cancellable before the screen sees it).
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        private final Consumer<AbstractWidget> add;

        protected Init(Screen screen, Consumer<AbstractWidget> add) {
            super(screen);
            this.add = add;
        }

        /**
         * Takes only widgets here, while NeoForge's takes any GuiEventListener.
         */
        public void addListener(AbstractWidget widget) { add.accept(widget); }

        public static class Post extends Init {
            public Post(Screen screen, Consumer<AbstractWidget> add) { super(screen, add); }
        }
    }

    /**
     * Carries no modifier bits, unlike NeoForge's, whose getModifiers gives the held modifier
     * keys.
     */
    public abstract static class KeyPressed extends ScreenEvent {
        private final int keyCode;
        private final int scanCode;

        protected KeyPressed(Screen screen, int keyCode, int scanCode) {
            super(screen);
            this.keyCode = keyCode;
            this.scanCode = scanCode;
        }

        public int getKeyCode() { return keyCode; }

        public int getScanCode() { return scanCode; }

        public static class Pre extends KeyPressed implements ICancellableEvent {
            public Pre(Screen screen, int keyCode, int scanCode) { super(screen, keyCode, scanCode); }
        }
    }

    /**
     * No cursor position here; NeoForge's also gives getMouseX and getMouseY.
     */
    public abstract static class MouseButtonPressed extends ScreenEvent {
        private final int button;

        protected MouseButtonPressed(Screen screen, int button) {
            super(screen);
            this.button = button;
        }

        public int getButton() { return button; }

        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen, int button) { super(screen, button); }
        }
    }
}
