/*
 * Runs a citizen's per-tick social behavior and its reaction to being struck. Each tick works
 * through a fixed priority: cooldowns, an active phone call, fleeing a threat, hauling a full
 * load, then greeting, and each earlier step can end the tick. A strike marks the player as a
 * threat for the struck citizen and nearby non-enforcers, and may start a call that reports the
 * player when it ends.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.menu.TradeLine;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** The non-movement life behaviors layered onto residents each tick. */
public final class CitizenLife {
    private CitizenLife() {}

    /**
     * The phone cooldown only counts down while no call is active, so the 600-tick wait set when a
     * call ends starts after the call.
     */
    public static void tick(ServerLevel level, AdvancedCitizen c) {
        if (c.phoneLeft() <= 0 && c.phoneCooldown() > 0) c.setPhoneCooldown(c.phoneCooldown() - 1);
        if (c.talkCooldown() > 0) c.setTalkCooldown(c.talkCooldown() - 1);

        // A ringing phone takes the whole tick, so the citizen does not flee, haul or greet until
        // phoneLeft reaches zero.
        if (c.phoneLeft() > 0) { ring(level, c); return; }

        c.fadeWork();

        // An enforcer never flees; everyone else does.
        if (c.role() != AdvancedCitizen.ROLE_GUARD && flee(level, c)) return;

        // Carrying enough: bring the haul back.
        if (c.carried() >= 32 && CitizenSettlement.haul(level, c)) return;

        greet(level, c);
    }

    /** The strike scares them and those nearby, and a phone call can follow. */
    public static void struck(AdvancedCitizen c, ServerPlayer player) {
        if (!(c.level() instanceof ServerLevel level)) return;
        // Enforcers are not scared themselves; they only spread the scare.
        if (c.role() == AdvancedCitizen.ROLE_GUARD) {
            scareNear(level, c, player);
            return;
        }
        // The expiry is given in this citizen's own tickCount, 200 ticks ahead, the same counter
        // flee checks.
        c.scareFrom(player.getUUID(), c.tickCount + 200);
        scareNear(level, c, player);
        if (c.phoneReady()) c.startPhone();
    }

    /** Makes their phone visible and rings it, sounds and all. */
    private static void ring(ServerLevel level, AdvancedCitizen c) {
        c.getNavigation().stop();
        c.setXRot(-75.0F);
        c.getLookControl().setLookAt(c.getX(), c.getY() + 4.0, c.getZ());
        Item phone = ModItems.BY_ID.get("phone");
        if (phone != null) {
            if (!c.getOffhandItem().is(phone)) {
                c.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(phone));
                c.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
            }
            c.setWork(phone, phone);
        }
        int left = c.phoneLeft();
        // The radius grows as phoneLeft falls. At 80 left, t is 0 and the radius is 0.4; at 40 it
        // is 1.1; at 5 it is about 1.71. The eight particles sit 45 degrees apart on that circle.
        if (left % 5 == 0) { // a ring every 5 ticks
            double t = (80 - left) / 80.0;
            double radius = 0.4 + t * 1.4; // the sound spreads outward
            for (int i = 0; i < 8; i++) {
                double a = (i / 8.0) * Math.PI * 2.0;
                level.sendParticles(ParticleTypes.END_ROD, c.getX() + Math.cos(a) * radius,
                        c.getY() + 1.7, c.getZ() + Math.sin(a) * radius, 1, 0, 0.02, 0, 0.01);
            }
            level.playSound(null, c.blockPosition(), SoundEvents.BELL_BLOCK,
                    SoundSource.NEUTRAL, 0.8F, 1.4F);
        }
        // Because the count drops after the ring, the last ring fires at phoneLeft 5, and the
        // cleanup below runs on the tick that takes it from 1 to 0.
        c.setPhoneLeft(left - 1);
        if (c.phoneLeft() > 0) return;

        if (phone != null && c.getOffhandItem().is(phone)) {
            c.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        }
        // Call the cops on whoever scared them.
        ServerPlayer threat = c.threatId() == null ? null
                : level.getServer().getPlayerList().getPlayer(c.threatId());
        // The report is skipped if the threat is offline or in another level.
        if (threat != null && threat.level() == level) {
            CitizenWanted.phoneCall(level, threat, c.blockPosition());
        }
        c.setPhoneCooldown(600); // 30 seconds until the phone can be used again
    }

    /** Runs from a player they have a grievance with. Returns true while fleeing. */
    private static boolean flee(ServerLevel level, AdvancedCitizen c) {
        if (c.threatId() == null) return false;
        ServerPlayer threat = level.getServer().getPlayerList().getPlayer(c.threatId());
        if (threat == null || threat.level() != level || !threat.isAlive()) {
            c.calm();
            return false;
        }
        boolean wanted = threat.hasEffect(ModEffects.WANTED);
        // A WANTED threat renews the 200-tick scare on every tick, so the fear cannot lapse while
        // the effect lasts. Without it, the fear ends once tickCount passes threatUntil.
        if (!wanted && c.tickCount > c.threatUntil()) { c.calm(); return false; }
        if (wanted) c.scareFrom(threat.getUUID(), c.tickCount + 200); // stays afraid

        double dist = c.distanceTo(threat);
        if (dist < 12.0) {
            // Run directly away from the player.
            Vec3 away = c.position().subtract(threat.position());
            // Within 0.2 blocks (0.04 squared) the direction is unusable, so +X is taken instead.
            if (away.lengthSqr() < 0.04) away = new Vec3(1, 0, 0);
            away = away.normalize();
            // The target lies 8 blocks along the normalized 3D direction, but only X and Z are
            // used, so a height difference shortens the horizontal run.
            c.getNavigation().moveTo(c.getX() + away.x * 8.0, c.getY(),
                    c.getZ() + away.z * 8.0, 1.15);
        } else {
            c.getNavigation().stop();
            c.getLookControl().setLookAt(threat, 30.0F, 30.0F); // watching
        }
        // Both branches return true, so tick skips hauling and greeting while a live threat
        // remains.
        return true;
    }

    /** A strike scares the other non-enforcer citizens nearby too. */
    private static void scareNear(ServerLevel level, AdvancedCitizen from, ServerPlayer player) {
        for (AdvancedCitizen other : level.getEntitiesOfClass(AdvancedCitizen.class,
                from.getBoundingBox().inflate(16.0), LivingEntity::isAlive)) {
            if (other == from || other.role() == AdvancedCitizen.ROLE_GUARD) continue;
            other.scareFrom(player.getUUID(), other.tickCount + 200);
        }
    }

    /** Greets the nearest player by name; shopkeepers pitch their first offer instead. */
    private static void greet(ServerLevel level, AdvancedCitizen c) {
        if (c.talkCooldown() > 0) return;
        if (c.getTarget() instanceof ServerPlayer) return;
        ServerPlayer nearest = null;
        // The search uses squared distance. With <=, a player exactly 6 blocks away still counts,
        // and between equal distances the later player in level.players() wins.
        double best = 36.0; // 6 blocks
        for (ServerPlayer p : level.players()) {
            if (p.isSpectator()) continue;
            double d = c.distanceToSqr(p);
            if (d <= best) { best = d; nearest = p; }
        }
        if (nearest == null) return;
        // The cooldown is set only when someone is greeted, so an empty area is checked again on
        // every tick.
        c.setTalkCooldown(200);
        CitizenNames.ensure(c);

        String line = "Hi. I'm " + c.givenName() + " " + c.familyName() + ", a "
                + CitizenNames.title(c) + ".";
        if (c.role() == AdvancedCitizen.ROLE_SHOP) {
            List<TradeLine> offers =
                    CitizenSettlement.offers(level, c, false);
            if (!offers.isEmpty()) {
                var o = offers.get(0);
                var goods = TradeLine.resolve(o.item());
                String goodsName = goods.getName(new ItemStack(goods)).getString();
                line = "Hi. Want to buy " + goodsName + " for $" + o.price() + "?";
            }
        }
        nearest.sendSystemMessage(Component.literal(
                "<" + c.givenName() + " " + c.familyName() + "> " + line), false);
    }

}
