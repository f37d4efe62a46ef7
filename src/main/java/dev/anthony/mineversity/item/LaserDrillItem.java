/*
 * A held-use item that traces a beam up to 10 blocks from the eye and wears down the block it
 * hits. Use starts a long hold, and onUseTick runs on the server for each tick of it. Each tick
 * traces to the first block outline and draws dust particles along the beam. Every 10 ticks of use
 * cost 1 durability. A breakable hit block is destroyed with drops on multiples of 20 or 40 use
 * ticks, depending on its hardness.
 */
package dev.anthony.mineversity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LaserDrillItem extends Item {
    /**
     * Beam length in blocks, measured from the eye.
     */
    public static final int REACH = 10;
    /**
     * The dust particle, at scale 0.4, drawn at each beam point.
     */
    private static final DustParticleOptions BEAM = new DustParticleOptions(0xFFFF2020, 0.4F);

    public LaserDrillItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // While the use button is held, the game keeps calling onUseTick until the player releases
        // it or the duration runs out.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72,000 ticks is an hour, so in practice use ends when the player lets go.
        return 72_000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Only a player on the server side is handled.
        if (level.isClientSide() || !(level instanceof ServerLevel server) || !(entity instanceof Player player)) return;

        Vec3 look = player.getLookAngle();
        Vec3 eye = player.getEyePosition();
        // Particles start 0.4 blocks in front of the eye, while the trace itself starts at the
        // eye.
        Vec3 start = eye.add(look.scale(0.4D));
        Vec3 limit = eye.add(look.scale(REACH));
        // The trace stops at block outline shapes and ignores fluids, so it passes through water
        // and lava.
        BlockHitResult hit = server.clip(new ClipContext(eye, limit, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // On a miss the beam is drawn to full reach.
        Vec3 end = hit.getType() == HitResult.Type.MISS ? limit : hit.getLocation();
        beam(server, start, end);

        // This counts ticks since use began: 71,990 remaining gives 10 used.
        int used = getUseDuration(stack, entity) - remaining;
        // Durability drains at used 10, 20, 30 and so on, even when nothing is hit.
        if (used <= 0 || used % 10 != 0) return;

        stack.hurtAndBreak(1, player, player.getUsedItemHand());
        if (hit.getType() != HitResult.Type.BLOCK) return;

        BlockPos pos = hit.getBlockPos();
        BlockState state = server.getBlockState(pos);
        float hardness = state.getDestroySpeed(server, pos);
        // Negative hardness, such as bedrock's -1, blocks tagged as wrong for netherite tools, and
        // air are never broken.
        if (hardness < 0.0F || state.is(BlockTags.INCORRECT_FOR_NETHERITE_TOOL) || state.isAir()) return;

        // Soft blocks break after one second of drilling, harder ones after two.
        int time = hardness <= 1.5F ? 20 : 40;
        // Stone, at hardness 1.5, gives 20, so it breaks at used 20, 40 and so on; hardness 3
        // gives 40. The timer counts total use, not time on this block, so a new soft block aimed
        // at on tick 39 breaks at tick 40.
        if (used < time || used % time != 0) return;

        // Drops are spawned, and the player is passed as the breaking entity.
        server.destroyBlock(pos, true, player);
        server.playSound(null, pos, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.7F, 1.4F);
        // If the last durability point broke the drill, use is stopped so ticks do not continue on
        // an empty stack.
        if (stack.isEmpty()) player.stopUsingItem();
    }

    private static void beam(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        // Beams shorter than 0.05 blocks are skipped, which also avoids scaling by a near-zero
        // length.
        if (length < 0.05D) return;

        Vec3 step = delta.scale(1.0D / length);
        // A length of 1 gives ceil(2.22) = 3, so points sit at 0, 0.45, 0.9 and 1.35; the last can
        // pass the end by up to 0.45.
        int points = Mth.ceil(length / 0.45D);
        for (int i = 0; i <= points; i++) {
            Vec3 at = start.add(step.scale(i * 0.45D));
            level.sendParticles(BEAM, at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }
}
