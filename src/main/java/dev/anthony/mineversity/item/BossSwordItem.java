/*
 * A sword-stat item bound to one Element. Each melee hit is forwarded to element.onHit with
 * strength 3, but only on the server. Right-click calls dash, which lunges the player, spins, and
 * hits every living entity nearby through the element with strength 5. It then draws a particle
 * ribbon, plays a sound, sets a 60-tick cooldown and costs one durability. use turns dash's
 * boolean into SUCCESS or PASS.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.boss.Element;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Netherite boss blade carrying a boss's {@link Element}: every hit triggers the element
 * ({@link Element#onHit}), and right-click unleashes a {@link #dash} that lunges forward and hits
 * nearby entities with the element's magic.
 */
public class BossSwordItem extends Item {
    /**
     * Public and final, so the element is fixed per blade and readable outside the class.
     */
    public final Element element;

    public BossSwordItem(Element element, Properties props) {
        super(props);
        this.element = element;
    }

    /** Boss-blade stats: netherite sword material, fireproof, epic rarity. */
    public static Properties props() {
        // The two floats are the attack-damage and attack-speed values given to the netherite
        // sword setup.
        return new Properties().sword(ToolMaterial.NETHERITE, 3F, -2.4F).fireResistant().rarity(Rarity.EPIC);
    }

    public void hurtEnemy(ItemStack stack, net.minecraft.world.entity.LivingEntity target,
                          net.minecraft.world.entity.LivingEntity attacker) {
        // Runs only when the attacker is in a server level; client-side hits do nothing here.
        if (attacker.level() instanceof ServerLevel level) element.onHit(level, attacker, target, 3F);
    }

    @Override
    public net.minecraft.world.InteractionResult use(net.minecraft.world.level.Level level, Player player,
                                                     InteractionHand hand) {
        return dash(level, player, hand) ? net.minecraft.world.InteractionResult.SUCCESS
                : net.minecraft.world.InteractionResult.PASS;
    }

    /**
     * Returns false only when the blade is cooling down; otherwise the whole lunge runs and it
     * returns true. Being protected, subclasses can replace the lunge.
     */
    protected boolean dash(net.minecraft.world.level.Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) return false;
        Vec3 look = player.getLookAngle();
        // Velocity is scaled from the look vector, e.g. looking level north (0,0,−1) gives push
        // (0, 0.2, −2.2), while looking straight up gives (0, 1.4, 0).
        player.push(look.x * 2.2, look.y * 1.2 + 0.2, look.z * 2.2);
        player.syncVelocity = true;
        // Riptide-style spin lasting 16 ticks with 5 damage, tied to this stack.
        player.startAutoSpinAttack(16, 5F, stack);          // riptide spin trail
        if (level instanceof ServerLevel server) {
            // The push only sets velocity, so targets are taken within 3 blocks of the starting
            // box; other players are included and only the user is excluded.
            for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(3D), e -> e != player)) {
                element.onHit(server, player, entity, 5F);
            }
            for (int i = 0; i < 10; i++) {                   // ribbon of the element's particles along the lunge
                // Ten points spaced 0.6 apart along the look direction, from the feet out to 5.4
                // blocks, raised one block when sent.
                Vec3 p = player.position().add(look.scale(i * 0.6));
                server.sendParticles(element.particle(), p.x, p.y + 1.0, p.z, 8, 0.4, 0.4, 0.4, 0);
            }
            level.playSound(null, player, SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1F, 1F);
        }
        // A 60-tick (3-second) cooldown and one durability point are spent on both sides, but only
        // after a dash actually happened.
        player.getCooldowns().addCooldown(stack, 60);
        stack.hurtAndBreak(1, player, hand);
        return true;
    }
}
