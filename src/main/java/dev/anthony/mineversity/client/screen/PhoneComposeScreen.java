/*
 * Lets the player type a short message to one contact in a small centered panel, and sends it when
 * the screen closes, whether through Done, one of the handled keys or any other call to onClose.
 * The message is sent at most once per screen. Nothing is sent when the trimmed text or the
 * contact id is empty. A sent message also sets PhoneScreen.nextTab, so the next phone screen
 * opens on its messages tab. The value sent is the contact id, SEP, then the text, under the
 * "message" action.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.network.PhoneActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Tiny text box for writing a message to a contact; the message is sent when the screen closes. */
public final class PhoneComposeScreen extends Screen {
    /**
     * Character code 31, placed between the contact id and the message text in the sent value.
     */
    private static final char SEP = 31;
    private final String id;
    private final String name;
    private EditBox box;
    /**
     * Set on the first onClose so repeated calls cannot send the message twice.
     */
    private boolean sent;

    public PhoneComposeScreen(String id, String name) {
        super(Component.literal("Message"));
        // A null id becomes empty, which later stops the send; a null or empty name shows as
        // "Someone" in the title.
        this.id = id == null ? "" : id;
        this.name = name == null || name.isEmpty() ? "Someone" : name;
    }

    @Override
    protected void init() {
        // The panel is 220 by 80 and centered; extractBackground repeats this arithmetic so the
        // drawn panel lines up with the widgets.
        int left = (width - 220) / 2;
        int top = (height - 80) / 2;
        box = new EditBox(font, left + 10, top + 28, 200, 18, Component.literal("Message"));
        box.setMaxLength(200);
        addRenderableWidget(box);
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> close())
                .bounds(left + 70, top + 52, 80, 18)
                .build());
        setInitialFocus(box);
    }

    private void close() {
        // Closing is skipped while the screen has no client.
        if (minecraft != null) {
            onClose();
        }
    }

    @Override
    public void onClose() {
        if (!sent) {
            sent = true;
            String text = box == null ? "" : box.getValue().trim();
            if (!text.isEmpty() && !id.isEmpty()) {
                // Set before sending so a phone screen built afterwards opens on the messages tab;
                // PhoneScreen's constructor resets it to HOME.
                PhoneScreen.nextTab = PhoneScreen.MESSAGES;
                ClientPlayNetworking.send(new PhoneActionPayload("message",
                        id + SEP + text));
            }
        }
        super.onClose();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key code 40, and key code 88 while the box is not focused, close the screen and are
        // consumed.
        if (event.key() == 40 || (event.key() == 88 && (box == null || !box.isFocused()))) {
            close();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = (width - 220) / 2;
        int top = (height - 80) / 2;
        graphics.fill(left, top, left + 220, top + 80, 0xF01C2430);
        String title = "Message " + name;
        // Titles wider than 200 pixels are cut to that width without an ellipsis.
        if (font.width(title) > 200) {
            title = font.plainSubstrByWidth(title, 200);
        }
        graphics.text(font, title, left + 10, top + 10, 0xFFE6EEF5, false);
    }
}
