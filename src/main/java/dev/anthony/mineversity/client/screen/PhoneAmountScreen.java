package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.network.PhoneActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Prompt for a custom cash amount to take from a phone contact. Closing the
 * screen sends a withdraw action with the typed amount, if any.
 */
public final class PhoneAmountScreen extends Screen {
    /** Separates the id from the typed amount in the action argument. */
    private static final char SEP = (char) 31;

    private final String id;
    private final String name;

    private EditBox box;
    private boolean sent;

    public PhoneAmountScreen(String id, String name) {
        super(Component.literal("Choose amount"));
        this.id = id == null ? "" : id;
        this.name = name == null || name.isEmpty() ? "Someone" : name;
    }

    protected void init() {
        // The 220 by 80 panel is centered. extractBackground recomputes the same origin, so the
        // fill lines up with the widgets.
        int left = (this.width - 220) / 2;
        int top = (this.height - 80) / 2;

        this.box = new EditBox(this.font, left + 10, top + 28, 200, 18, Component.literal("Amount"));
        // Nine characters keep an all-digit entry below 1,000,000,000, inside int range.
        this.box.setMaxLength(9);
        this.addRenderableWidget(this.box);

        this.addRenderableWidget(
                Button.builder(Component.literal("Done"), button -> this.close())
                        .bounds(left + 70, top + 52, 80, 18)
                        .build());

        this.setInitialFocus(this.box);
    }

    /** Closes the prompt; onClose sends the typed amount. */
    private void close() {
        if (this.minecraft != null) this.onClose();
    }

    @Override
    public void onClose() {
        // onClose can fire again while the screen transitions; never double-send.
        if (!this.sent) {
            // Set before anything is sent, and also when nothing is sent, so a later onClose never
            // sends.
            this.sent = true;
            String text = this.box == null ? "" : this.box.getValue().trim();
            // Nothing is sent for a blank entry, an empty id, or when init never created the box.
            if (!text.isEmpty() && !this.id.isEmpty()) {
                PhoneScreen.nextTab = PhoneScreen.MONEY;
                ClientPlayNetworking.send(new PhoneActionPayload(
                        "withdraw", this.id + SEP + text));
            }
        }
        // super.onClose runs on every call, whether or not anything was sent.
        super.onClose();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key codes 40 and 88 ("X") close the prompt like Done.
        if (event.key() != 40 && event.key() != 88) {
            // Every other key, typing included, goes to the default handling.
            return super.keyPressed(event);
        }
        this.close();
        return true;
    }

    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(
            GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = (this.width - 220) / 2;
        int top = (this.height - 80) / 2;
        graphics.fill(left, top, left + 220, top + 80, 0xF01C2430);
        graphics.text(this.font, "Take cash from " + this.fit(this.name),
                left + 10, top + 10, 0xFFE7D38A, false);
    }

    /** Trims the name to at most 120 pixels. */
    private String fit(String text) {
        // plainSubstrByWidth keeps the longest prefix that fits in 120 px.
        if (this.font.width(text) <= 120) return text;
        return this.font.plainSubstrByWidth(text, 120);
    }
}
