/*
 * Draws the client-side presentation of effects on the local player and drives per-tick client
 * behaviour. init registers a HUD layer and an end-of-tick handler. The HUD layer stacks animated
 * texture overlays in table order, then translucent colour fills. The tick handler runs the
 * static, horn-spark and aura particle passes before any forced turning of the player's view.
 * Wrath's target is remembered per player UUID in a concurrent map, so the lock lasts across
 * ticks.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.EffectLook;
import dev.anthony.mineversity.effect.HeatEffects;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.DeeperItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Client-only presentation bindings for server-applied effects.
 */
public final class EffectClient {
    private static final Identifier BLEED_OVERLAY = Mineversity.id("textures/misc/bleed_overlay.png");
    private static final Identifier GREYSCALE = Mineversity.id("greyscale");
    private static final Identifier GREEN = Mineversity.id("green_vision");
    // Wrath target per player, kept until it dies or is no longer loaded.
    private static final Map<UUID, UUID> WRATH_TARGET = new ConcurrentHashMap<>();

    /**
     * Effects with animated full-screen overlays; each name is the texture folder of its frames.
     */
    private static final Overlay[] OVERLAYS = {
            new Overlay("wrath", ModEffects.WRATH),
            new Overlay("lust", ModEffects.LUST),
            new Overlay("wet", ModEffects.WET),
            new Overlay("dizzy", ModEffects.DIZZY),
            new Overlay("black_plague", ModEffects.BLACK_PLAGUE),
            new Overlay("rooted", ModEffects.ROOTED),
            new Overlay("irradiated", ModEffects.IRRADIATED),
            new Overlay("icarus", ModEffects.ICARUS),
            new Overlay("bloodthirsty", ModEffects.BLOODTHIRSTY),
            new Overlay("icy", ModEffects.ICY),
            new Overlay("gooned", ModEffects.GOONED),
            new Overlay("pride", ModEffects.PRIDE),
            new Overlay("sloth", ModEffects.SLOTH),
            new Overlay("envy", ModEffects.ENVY),
            new Overlay("gluttony", ModEffects.GLUTTONY),
            new Overlay("greed", ModEffects.GREED),
            new Overlay("heavy", ModEffects.HEAVY),
            new Overlay("true_love", ModEffects.TRUE_LOVE),
            new Overlay("stone", ModEffects.STONED),
            new Overlay("drunk", ModEffects.DRUNK),
            new Overlay("blind", ModEffects.BLIND)
    };
    /**
     * Frame paths are built once, at class load. Row o holds eight ids for OVERLAYS[o]; for
     * example, row 0 frame 3 is textures/gui/overlays/wrath/frame_03.png. Rows must stay in
     * OVERLAYS order, because the HUD passes the array index to blitOverlay.
     */
    private static final Identifier[][] FRAMES = new Identifier[OVERLAYS.length][8];
    static {
        for (int o = 0; o < OVERLAYS.length; o++) for (int f = 0; f < 8; f++)
            FRAMES[o][f] = Mineversity.id(String.format("textures/gui/overlays/%s/frame_%02d.png", OVERLAYS[o].name, f));
    }

    private EffectClient() {}

    public static void init() {
        // Added last, so it draws after HUD elements registered before it. Texture overlays come
        // first and the fills after, so every wash tints the overlays beneath it.
        HudElementRegistry.addLast(Mineversity.id("effect_overlay"), (g, t) -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            boolean goonActive = mc.player.hasEffect(ModEffects.GOONED);
            for (int o = 0; o < OVERLAYS.length; o++) {
                Overlay overlay = OVERLAYS[o];
                // The lust overlay is hidden while Gooned is active.
                if (overlay.name.equals("lust") && goonActive) continue;
                if (!mc.player.hasEffect(overlay.effect)) continue;
                blitOverlay(g, o);
            }
            // Purgatory sickness: a tinted colour wash over the screen.
            if (mc.player.hasEffect(ModEffects.PURGATORY_SICKNESS)) {
                // Colours are ARGB; an alpha of 0x66 is about 40% opacity.
                g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0x66502080);
            }
            if (mc.player.hasEffect(ModEffects.DEMON_FIRE)) {
                g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0x66D7A6FF);
            }
            if (mc.player.hasEffect(ModEffects.BLEED)) {
                // The 256x256 bleed texture is stretched to the full GUI size; the trailing -1 is
                // an opaque white tint, which leaves its colours unchanged.
                g.blit(RenderPipelines.GUI_TEXTURED, BLEED_OVERLAY, 0, 0, 0, 0, g.guiWidth(), g.guiHeight(), 256, 256, 256, 256, -1);
            }
            MobEffectInstance blizzard = mc.player.getEffect(ModEffects.BLIZZARD);
            if (blizzard != null) {
                // Opacity starts at 0x32 and grows by 0x28 per amplifier level, capped at 0xD2:
                // amplifier 0 gives 0x32, 1 gives 0x5A, and 4 or more give 0xD2. The alpha is
                // shifted into the top byte and ORed with the RGB.
                int a = Math.min(0xD2, 0x32 + blizzard.getAmplifier() * 0x28);
                g.fill(0, 0, g.guiWidth(), g.guiHeight(), (a << 24) | 0x00C8E8FF);
            }
            // Colour washes for the optional melting and heat effects, when they are registered:
            if (HeatEffects.MELTING != null) {
                var melt = mc.player.getEffect(HeatEffects.MELTING);
                if (melt != null) {
                    // Same scheme with a gentler slope: 0x3C plus 0x0A per level, capped at 0xAA,
                    // which is reached at amplifier 11.
                    int a = Math.min(0xAA, 0x3C + melt.getAmplifier() * 0x0A);
                    g.fill(0, 0, g.guiWidth(), g.guiHeight(), (a << 24) | 0x00FF7A24);
                }
            }
            if (HeatEffects.HEAT != null
                    && mc.player.hasEffect(HeatEffects.HEAT)) {
                g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0x44FFB15A);
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(EffectClient::tick);
    }

    /**
     * The post-processing effect the entity's current effects call for, or {@code null} if none do.
     */
    public static Identifier postEffect(LivingEntity entity) {
        // STONED is checked first, so greyscale wins when both effects are present.
        if (entity.hasEffect(ModEffects.STONED)) return GREYSCALE;
        if (entity.hasEffect(ModEffects.IRRADIATED)) return GREEN;
        return null;
    }

    /** Whether a given post-effect id is one of ours. */
    public static boolean isOurs(Identifier id) {
        return GREYSCALE.equals(id) || GREEN.equals(id);
    }

    public static boolean dizzy(LivingEntity entity) {
        return entity.hasEffect(ModEffects.DIZZY);
    }

    /**
     * The particle passes run before the Gooned check, so they continue while look control is held
     * off. The early return also stops the Dizzy spin.
     */
    private static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null) return;
        StaticClient.tick(mc);
        var player = mc.player;
        hornSparks(mc);
        EffectAuras.tick(mc);
        if (player.hasEffect(ModEffects.GOONED)) return; // Gooned players cannot look or turn
        // Wrath keeps facing its locked target; otherwise True Love / Lust face the nearest entity.
        if (player.hasEffect(ModEffects.WRATH)) {
            LivingEntity target = locked(player);
            if (target != null) EffectLook.face(player, target);
        } else if (player.hasEffect(ModEffects.TRUE_LOVE) || player.hasEffect(ModEffects.LUST)) {
            // Love and Lust search 16 blocks, narrower than Wrath's 24.
            LivingEntity nearest = EffectLook.nearest(player, 16.0);
            if (nearest != null) EffectLook.face(player, nearest);
        }
        if (player.hasEffect(ModEffects.DIZZY)) {
            // 18 degrees per tick makes a full turn every 20 ticks; the head yaw is then matched
            // to the new body yaw.
            player.setYRot(player.getYRot() + 18.0f);
            player.setYHeadRot(player.getYRot());
        }
    }

    /**
     * Pairs a texture folder name with the effect that turns it on.
     */
    private record Overlay(String name, Holder<MobEffect> effect) {}

    /**
     * Reuses the stored target while it resolves in the player's level to a living entity that is
     * still alive. Otherwise it picks the nearest entity within 24 and stores its UUID. When
     * nothing is found, it removes the entry so the next call searches again.
     */
    private static LivingEntity locked(LivingEntity player) {
        UUID id = WRATH_TARGET.get(player.getUUID());
        if (id != null && player.level().getEntity(id) instanceof LivingEntity living && living.isAlive()) return living;
        LivingEntity next = EffectLook.nearest(player, 24.0);
        if (next == null) { WRATH_TARGET.remove(player.getUUID()); return null; }
        WRATH_TARGET.put(player.getUUID(), next.getUUID());
        return next;
    }

    private static void blitOverlay(GuiGraphicsExtractor g, int overlay) {
        // Frames come from wall-clock milliseconds, not game ticks, at ten per second over an
        // eight-frame cycle. For example, at 12345 ms, 12345/100 = 123 and 123 % 8 = 3. Every
        // overlay shares the same phase, and the 1024x576 texture is stretched to the GUI size.
        int frame = (int)((Util.getMillis() / 100) % 8);
        g.blit(RenderPipelines.GUI_TEXTURED, FRAMES[overlay][frame], 0, 0, 0, 0, g.guiWidth(), g.guiHeight(), 1024, 576, 1024, 576, -1);
    }

    private static void hornSparks(Minecraft mc) {
        // Returns early when the horn item is not registered; after that it runs on even player
        // ticks only.
        if (DeeperItems.THUNDER_BOAR_HORN == null || mc.level == null || mc.player == null) return;
        if ((mc.player.tickCount & 1) != 0) return;
        if (mc.player.getMainHandItem().is(DeeperItems.THUNDER_BOAR_HORN)
                || mc.player.getOffhandItem().is(DeeperItems.THUNDER_BOAR_HORN)) {
            Vec3 look = mc.player.getLookAngle();
            double x = mc.player.getX() + look.x * 0.45;
            double y = mc.player.getEyeY() - 0.20;
            double z = mc.player.getZ() + look.z * 0.45;
            // In first person, the held-horn spark moves to the same forward point park uses in
            // EffectAuras, 1.35 ahead and 0.70 below the eyes. Unlike park, it always sits on the
            // +0.45 side instead of alternating.
            if (mc.options.getCameraType().isFirstPerson()) {
                double rx = -look.z, rz = look.x;
                double n = Math.sqrt(rx * rx + rz * rz);
                if (n < 0.0001) { rx = 1.0; rz = 0.0; } else { rx /= n; rz /= n; }
                x = mc.player.getX() + look.x * 1.35 + rx * 0.45;
                y = mc.player.getEyeY() - 0.70;
                z = mc.player.getZ() + look.z * 1.35 + rz * 0.45;
            }
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z, 0.0, 0.04, 0.0);
        }
        // Dropped horns within 18 blocks spark whether or not the player holds one.
        AABB shell = mc.player.getBoundingBox().inflate(18.0);
        for (var item : mc.level.getEntitiesOfClass(ItemEntity.class, shell,
                e -> e.getItem().is(DeeperItems.THUNDER_BOAR_HORN))) {
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, item.getX(), item.getY() + 0.25, item.getZ(), 0.0, 0.03, 0.0);
        }
    }
}
