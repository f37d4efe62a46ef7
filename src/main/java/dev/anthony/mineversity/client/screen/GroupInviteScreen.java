/*
 * Opens a small prompt, without pausing the game, that tells the player who invited them to a
 * group. Accept sends a phone action to the server with the code gaccept and an empty argument,
 * then closes the prompt. Later only closes it and sends nothing.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.network.PhoneActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GroupInviteScreen extends Screen {
    private final String from;

    public GroupInviteScreen(String from) {
        super(Component.literal("Group"));
        // A null or empty name is shown as Someone.
        this.from = from == null || from.isEmpty() ? "Someone" : from;
    }

    @Override
    protected void init() {
        // The panel is 220 by 80 and centred. init and extractBackground compute the same corner,
        // so the buttons stay inside the drawn panel after a resize.
        int left = (width - 220) / 2;
        int top = (height - 80) / 2;
        addRenderableWidget(Button.builder(Component.literal("Accept"), button -> {
            ClientPlayNetworking.send(new PhoneActionPayload("gaccept", ""));
            close();
        }).bounds(left + 16, top + 46, 88, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Later"), button -> close())
                .bounds(left + 116, top + 46, 88, 18).build());
    }

    private void close() {
        if (minecraft != null) {
            // Passing null clears the screen.
            minecraft.setScreenAndShow(null);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the prompt is open.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = (width - 220) / 2;
        int top = (height - 80) / 2;
        graphics.fill(left, top, left + 220, top + 80, 0xF01C2430);
        graphics.text(font, from + " invited you.", left + 12, top + 16, 0xFFE7D38A, false);
    }
}
