// Stand-in for Minecraft's SignText: the four lines of one side of a sign.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.network.chat.Component;

public class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    /**
     * Both getters ignore the filtered flag here. Minecraft gives the filtered lines when it is
     * true.
     */
    public Component getMessage(int line, boolean filtered) {
        return messages[line];
    }

    public List<Component> getMessages(boolean filtered) {
        return List.of(messages);
    }

    public SignText setMessage(int line, Component message) {
        Component[] copy = messages.clone();
        copy[line] = message;
        return new SignText(copy);
    }

    public Mutable asMutable() {
        return new Mutable(messages.clone());
    }

    public static final class Mutable {
        private final Component[] messages;

        private Mutable(Component[] messages) {
            this.messages = messages;
        }

        public Mutable setLine(int line, Component message) {
            messages[line] = message;
            return this;
        }

        public SignText asImmutable() {
            return new SignText(messages.clone());
        }
    }
}
