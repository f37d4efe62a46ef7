/*
 * Runs one tick of behaviour for a tropical citizen. Every 40 ticks it sets idle monsters within
 * 16 blocks to target the citizen. At night the citizen only walks home; by day fighting comes
 * first. Ocean nomads strike whatever hurt a tropical-leisure citizen, and other citizens attack
 * the nearest monster. With no fight, hunger rises and every 20 ticks one of five harvesting jobs
 * runs. Each job equips an item, records it through setWork and stashes the yield through
 * CitizenSettlement.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.PineappleCropBlock;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.TropicalItems;

import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class TropicalLife {
    private TropicalLife() {}

    public static void tick(AdvancedCitizen citizen) {
        if (!(citizen.level() instanceof ServerLevel level)) return;
        if (citizen.tickCount % 40 == 0) drawHostiles(level, citizen);
        // Night skips everything below: the citizen paths to the centre of its shelter block at
        // speed 0.8, or does nothing when it has no shelter.
        if (level.isDarkOutside()) {
            BlockPos bed = citizen.shelterPos();
            if (bed != null) citizen.getNavigation().moveTo(bed.getX() + 0.5D, bed.getY(), bed.getZ() + 0.5D, 0.8D);
            return;
        }
        // Nomads answer attacks on tropical-leisure citizens within 24 blocks, which may include
        // this one. With no attacker or no registered staff, the target is cleared.
        if (citizen.oceanNomad()) {
            LivingEntity attacker = attacker(level, citizen);
            if (attacker != null && TropicalItems.OCEAN_STAFF != null) {
                hold(citizen, TropicalItems.OCEAN_STAFF);
                citizen.setWork(TropicalItems.OCEAN_STAFF, null);
                citizen.setTarget(attacker);
                return;
            }
            citizen.setTarget(null);
        } else {
            Monster monster = nearestMonster(level, citizen);
            if (monster != null) {
                // 16 is 4 squared: a monster under 4 blocks away gets the spear, one farther off
                // the blow dart. The target is set even if that item is unregistered.
                boolean close = citizen.distanceToSqr(monster) < 16.0D;
                Item weapon = close ? TropicalItems.BAMBOO_SPEAR : ModItems.BLOW_DART;
                if (weapon != null) {
                    hold(citizen, weapon);
                    citizen.setWork(weapon, null);
                }
                citizen.setTarget(monster);
                return;
            }
        }
        // Hunger rises by one every 200 ticks. At 8 or more, eating is attempted on each daytime
        // tick that has no fight.
        if (citizen.tickCount % 200 == 0) citizen.setHunger(citizen.hunger() + 1);
        if (citizen.hunger() >= 8) CitizenSettlement.eat(level, citizen);
        if (citizen.tickCount % 20 != 0) return;
        // Jobs form a 100-tick cycle. For example, tickCount 60 gives 60/20 = 3, 3 mod 5 = 3,
        // bamboo; tickCount 80 gives 4, chopping.
        int job = Math.floorMod(citizen.tickCount / 20, 5);
        switch (job) {
            case 0 -> pineapple(level, citizen);
            case 1 -> cane(level, citizen);
            case 2 -> cocoa(level, citizen);
            case 3 -> bamboo(level, citizen);
            default -> chop(level, citizen);
        }
    }

    private static void drawHostiles(ServerLevel level, AdvancedCitizen citizen) {
        for (Monster monster : level.getEntitiesOfClass(Monster.class, citizen.getBoundingBox().inflate(16.0D), LivingEntity::isAlive)) {
            if (monster.getTarget() == null) monster.setTarget(citizen);
        }
    }

    private static LivingEntity attacker(ServerLevel level, AdvancedCitizen citizen) {
        // Returns the first living non-citizen attacker in the order the level lists the friends,
        // not the nearest.
        for (AdvancedCitizen friend : level.getEntitiesOfClass(AdvancedCitizen.class, citizen.getBoundingBox().inflate(24.0D), e -> e.isAlive() && e.leisure() == AdvancedCitizen.LEISURE_TROPICAL)) {
            LivingEntity hurt = friend.getLastHurtByMob();
            if (hurt != null && hurt.isAlive() && !(hurt instanceof AdvancedCitizen)) return hurt;
        }
        return null;
    }

    private static Monster nearestMonster(ServerLevel level, AdvancedCitizen citizen) {
        Monster best = null;
        // Starting at 256, which is 16 squared, limits picks to monsters under 16 blocks away,
        // although the box reaches farther at its corners.
        double bestDistance = 256.0D;
        for (Monster monster : level.getEntitiesOfClass(Monster.class, citizen.getBoundingBox().inflate(16.0D), LivingEntity::isAlive)) {
            double distance = citizen.distanceToSqr(monster);
            if (distance < bestDistance) {
                best = monster;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static void pineapple(ServerLevel level, AdvancedCitizen citizen) {
        // Only the lower half at age 7 or more is picked. The fruit goes straight to the stash,
        // the lower block resets to age 0, and a crop block above is cleared.
        BlockPos crop = find(level, citizen, 10, state -> state.is(ModBlocks.PINEAPPLE_CROP) && state.getValue(PineappleCropBlock.HALF) == DoubleBlockHalf.LOWER && state.getValue(PineappleCropBlock.AGE) >= 7);
        if (crop == null) return;
        hold(citizen, PineappleCropBlock.fruit().asItem());
        citizen.setWork(PineappleCropBlock.fruit().asItem(), PineappleCropBlock.fruit().asItem());
        CitizenSettlement.stash(level, citizen, new ItemStack(PineappleCropBlock.fruit()));
        BlockState state = level.getBlockState(crop);
        level.setBlock(crop, state.setValue(PineappleCropBlock.AGE, 0), Block.UPDATE_ALL);
        if (level.getBlockState(crop.above()).is(ModBlocks.PINEAPPLE_CROP)) level.setBlock(crop.above(), Blocks.AIR.defaultBlockState(), 34);
        citizen.swingForAttack(InteractionHand.MAIN_HAND);
    }

    private static void cane(ServerLevel level, AdvancedCitizen citizen) {
        BlockPos top = null;
        BlockPos origin = citizen.blockPosition();
        // Scans 21 by 7 by 21 blocks and keeps the last match in scan order: a cane with cane
        // beneath it. The bottom cane is never cut.
        for (int dx = -10; dx <= 10; dx++) for (int dy = -2; dy <= 4; dy++) for (int dz = -10; dz <= 10; dz++) {
            BlockPos pos = origin.offset(dx, dy, dz);
            if (!level.isLoaded(pos) || !level.getBlockState(pos).is(Blocks.SUGAR_CANE) || !level.getBlockState(pos.below()).is(Blocks.SUGAR_CANE)) continue;
            top = pos;
        }
        if (top == null) return;
        hold(citizen, Items.SUGAR_CANE);
        citizen.setWork(Items.SUGAR_CANE, Items.SUGAR_CANE);
        level.destroyBlock(top, false, citizen);
        CitizenSettlement.stash(level, citizen, new ItemStack(Items.SUGAR_CANE));
        citizen.swingForAttack(InteractionHand.MAIN_HAND);
    }

    private static void cocoa(ServerLevel level, AdvancedCitizen citizen) {
        // A pod at age 2 or more is broken without drops and 1 or 2 beans are stashed. The saved
        // state is then put back at age 0, keeping its other properties.
        BlockPos pod = find(level, citizen, 10, state -> state.is(Blocks.COCOA) && state.getValue(CocoaBlock.AGE) >= 2);
        if (pod == null) return;
        hold(citizen, Items.COCOA_BEANS);
        citizen.setWork(Items.COCOA_BEANS, Items.COCOA_BEANS);
        BlockState state = level.getBlockState(pod);
        level.destroyBlock(pod, false, citizen);
        CitizenSettlement.stash(level, citizen, new ItemStack(Items.COCOA_BEANS, 1 + citizen.getRandom().nextInt(2)));
        level.setBlock(pod, state.setValue(CocoaBlock.AGE, 0), Block.UPDATE_ALL);
        citizen.swingForAttack(InteractionHand.MAIN_HAND);
    }

    private static void bamboo(ServerLevel level, AdvancedCitizen citizen) {
        BlockPos origin = citizen.blockPosition();
        BlockPos top = null;
        for (int dx = -10; dx <= 10; dx++) for (int dy = 0; dy <= 6; dy++) for (int dz = -10; dz <= 10; dz++) {
            BlockPos pos = origin.offset(dx, dy, dz);
            if (!level.isLoaded(pos) || !level.getBlockState(pos).is(Blocks.BAMBOO) || !level.getBlockState(pos.above()).is(Blocks.BAMBOO)) continue;
            // Keeps the block above the last bamboo found with bamboo on top, scanning from the
            // citizen's level up to 6 blocks higher.
            top = pos.above();
        }
        if (top == null) {
            // With no two-high bamboo nearby, bamboo is planted on tropical grass or sand that has
            // air above it.
            BlockPos ground = findWhere(level, citizen, 8, (pos, state) -> (state.is(ModBlocks.TROPICAL_GRASS) || state.is(Blocks.SAND)) && level.getBlockState(pos.above()).isAir());
            if (ground != null && level.getBlockState(ground.above()).isAir()) {
                hold(citizen, Items.BAMBOO);
                level.setBlock(ground.above(), Blocks.BAMBOO.defaultBlockState(), Block.UPDATE_ALL);
            }
            return;
        }
        // Tops under 6 blocks above the citizen with air above grow one block. Otherwise the top
        // block is broken and stashed.
        if (level.getBlockState(top.above()).isAir() && top.getY() - origin.getY() < 6) {
            hold(citizen, Items.BAMBOO);
            citizen.setWork(Items.BAMBOO, Items.BAMBOO);
            level.setBlock(top.above(), Blocks.BAMBOO.defaultBlockState(), Block.UPDATE_ALL);
            return;
        }
        hold(citizen, Items.BAMBOO);
        citizen.setWork(Items.BAMBOO, Items.BAMBOO);
        level.destroyBlock(top, false, citizen);
        CitizenSettlement.stash(level, citizen, new ItemStack(Items.BAMBOO));
        citizen.swingForAttack(InteractionHand.MAIN_HAND);
    }

    private static void chop(ServerLevel level, AdvancedCitizen citizen) {
        // Other logs are preferred. Palm and jungle logs are fallbacks, and jungle logs still
        // match when PALM_LOG is null. A log touching cocoa above or on a side is left standing so
        // the pods stay attached.
        BlockPos log = findWhere(level, citizen, 8, (pos, state) -> state.is(BlockTags.LOGS) && !state.is(Blocks.JUNGLE_LOG) && !cocoaBeside(level, pos));
        if (log == null) log = findWhere(level, citizen, 8, (pos, state) -> (ModBlocks.PALM_LOG != null && state.is(ModBlocks.PALM_LOG) || state.is(Blocks.JUNGLE_LOG)) && !cocoaBeside(level, pos));
        if (log == null) return;
        hold(citizen, Items.WOODEN_AXE);
        BlockState state = level.getBlockState(log);
        citizen.setWork(Items.WOODEN_AXE, state.getBlock().asItem());
        ItemStack axe = citizen.getMainHandItem();
        // Drops are computed before destroyBlock turns the log to air, using the axe now in hand,
        // and each is stashed as a copy.
        List<ItemStack> drops = Block.getDrops(state, level, log, level.getBlockEntity(log), citizen, axe);
        level.destroyBlock(log, false, citizen);
        for (ItemStack drop : drops) CitizenSettlement.stash(level, citizen, drop.copy());
        citizen.swingForAttack(InteractionHand.MAIN_HAND);
    }

    private static BlockPos find(ServerLevel level, AdvancedCitizen citizen, int radius, Predicate<BlockState> test) {
        return findWhere(level, citizen, radius, (pos, state) -> test.test(state));
    }

    /**
     * Returns the first loaded match, scanning dx, then dy from -2 to +4, then dz. This favours
     * the lowest x offset rather than the nearest block; the result is null when nothing matches.
     */
    private static BlockPos findWhere(ServerLevel level, AdvancedCitizen citizen, int radius, BiPredicate<BlockPos, BlockState> test) {
        BlockPos origin = citizen.blockPosition();
        for (int dx = -radius; dx <= radius; dx++) for (int dy = -2; dy <= 4; dy++) for (int dz = -radius; dz <= radius; dz++) {
            BlockPos pos = origin.offset(dx, dy, dz);
            if (level.isLoaded(pos) && test.test(pos, level.getBlockState(pos))) return pos;
        }
        return null;
    }

    private static boolean cocoaBeside(ServerLevel level, BlockPos pos) {
        // Checks above and the four horizontal sides, not below.
        return level.getBlockState(pos.above()).is(Blocks.COCOA) || level.getBlockState(pos.north()).is(Blocks.COCOA) || level.getBlockState(pos.south()).is(Blocks.COCOA) || level.getBlockState(pos.east()).is(Blocks.COCOA) || level.getBlockState(pos.west()).is(Blocks.COCOA);
    }

    private static void hold(AdvancedCitizen citizen, Item item) {
        if (item == null) return;
        // The stack is replaced only for a different item. Its drop chance is set to 0 so the
        // equipped item is not dropped on death.
        if (!citizen.getMainHandItem().is(item)) {
            citizen.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item));
            citizen.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        }
    }
}
