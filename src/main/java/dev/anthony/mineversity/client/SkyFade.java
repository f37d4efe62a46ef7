package dev.anthony.mineversity.client;

import dev.anthony.mineversity.world.SkyDungeonSites;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

/**
 * Fades out the terrain of sky dungeons as the camera moves away from them. Sections at or above
 * y 192 that overlap a dungeon box get an alpha from the camera's distance to that box.
 */
public final class SkyFade {

    /** Distance from a box at which its terrain is fully faded. */
    private static final double DISTANCE = 50.0;

    /** Width of the band inside {@link #DISTANCE} over which the alpha falls from 1 to 0. */
    private static final double FADE = 4.0;

    /** The section being built on this thread, set by {@link #begin} and cleared by {@link #end}. */
    private static final ThreadLocal<SectionPos> SECTION = new ThreadLocal<>();

    /** Written by {@link #tick}, read by {@link #quadAlpha}, possibly from another thread.
     *  volatile so the reader is guaranteed to see the writer's latest value. */
    private static volatile double camX, camY, camZ;
    /**
     * Holds every box's fade bucket, each from 0 to 8, combined into one value. The initial -1 makes the first tick with
     * boxes mark their sections dirty. Only tick touches it.
     */
    private static int bucket = -1;

    private SkyFade() {}

    public static void begin(final SectionPos section) {
        SECTION.set(section);
    }

    public static void end() {
        SECTION.remove();
    }

    /** Alpha for quads of the current section; 1.0 when no section is set or it overlaps no box. */
    public static float quadAlpha() {
        final SectionPos section = SECTION.get();
        // Sections that start below y 192 are never faded, even when a box reaches down into them.
        if (section == null || section.minBlockY() < 192 || SkyDungeonSites.BOXES.isEmpty()) {
            return 1.0f;
        }
        final int minX = section.minBlockX();
        final int minY = section.minBlockY();
        final int minZ = section.minBlockZ();
        // The section span is inclusive, min to min + 15, which matches BoundingBox's inclusive
        // max.
        final int maxX = minX + 15;
        final int maxY = minY + 15;
        final int maxZ = minZ + 15;
        BoundingBox hit = null;
        // The first overlapping box wins, and a later box that also overlaps the section is
        // ignored.
        for (final BoundingBox box : SkyDungeonSites.BOXES) {
            if (box.maxX() >= minX && box.minX() <= maxX
                    && box.maxY() >= minY && box.minY() <= maxY
                    && box.maxZ() >= minZ && box.minZ() <= maxZ) {
                hit = box;
                break;
            }
        }
        if (hit == null) {
            return 1.0f;
        }
        return alpha(hit, camX, camY, camZ);
    }

    /** Records the camera position and marks the dungeon sections dirty when the fade level changes. */
    public static void tick(final Minecraft client) {
        if (client.player == null || !(client.level instanceof ClientLevel level)) {
            return;
        }
        // The camera is stored even when there are no boxes yet.
        final Vec3 camera = client.gameRenderer.mainCamera().position();
        camX = camera.x;
        camY = camera.y;
        camZ = camera.z;
        if (SkyDungeonSites.BOXES.isEmpty()) {
            return;
        }
        // Each box adds its bucket as one base-9 digit: alpha 1.0 gives 8, 0.5 gives
        // 4, and anything under 0.125 gives 0.
        int next = 0;
        for (final BoundingBox box : SkyDungeonSites.BOXES) {
            final float alpha = alpha(box, camX, camY, camZ);
            // Quantise to buckets: mark dirty only when the bucket changed, so the walking
            // camera triggers no per-frame rebuild storm.
            next = next * 9 + (int) (alpha * 8.0f);
        }
        if (next == bucket) {
            return;
        }
        bucket = next;
        // Every box's sections are rebuilt, so their quads pick up alpha from the new camera
        // position.
        for (final BoundingBox box : SkyDungeonSites.BOXES) {
            level.setSectionRangeDirty(
                    box.minX() >> 4, box.minY() >> 4, box.minZ() >> 4,
                    box.maxX() >> 4, box.maxY() >> 4, box.maxZ() >> 4);
        }
    }

    /** 1 within {@code DISTANCE - FADE} of the box, 0 at or beyond {@code DISTANCE}, linear between.
     *  The distance is measured to the nearest point of the box, so it is 0 inside it. */
    private static float alpha(final BoundingBox box, final double x, final double y, final double z) {
        // Max + 1 is used because BoundingBox max is the last block, inclusive, so the box's far
        // face is at max + 1. Example: 47 blocks from the face gives (50 - 47) / 4 = 0.75, and 46
        // or less gives 1.
        final double dx = x - Math.max(box.minX(), Math.min(x, box.maxX() + 1.0));
        final double dy = y - Math.max(box.minY(), Math.min(y, box.maxY() + 1.0));
        final double dz = z - Math.max(box.minZ(), Math.min(z, box.maxZ() + 1.0));
        final double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist <= DISTANCE - FADE) return 1.0f;
        if (dist >= DISTANCE) return 0.0f;
        return (float) ((DISTANCE - dist) / FADE);
    }
}
