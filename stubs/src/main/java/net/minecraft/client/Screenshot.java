// Stand-in for Minecraft's Screenshot: writes the render target's image (blank: nothing is drawn) to screenshots/ and answers with the file's name.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale,
            Consumer<Component> callback) {
        File folder = new File(gameDirectory, "screenshots");
        File file = new File(folder, name);
        // The image is blank and only its size follows the target, unlike Minecraft's, which reads
        // the target's pixels.
        BufferedImage image = new BufferedImage(Math.max(1, target.width / downscale), Math.max(1, target.height / downscale),
                BufferedImage.TYPE_INT_ARGB);
        try {
            folder.mkdirs();
            ImageIO.write(image, "png", file);
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
