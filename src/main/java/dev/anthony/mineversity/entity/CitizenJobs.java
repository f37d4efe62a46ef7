/*
 * Static helpers run an AdvancedCitizen's hands-on behaviour: sorting held items into weapons and
 * tools, finding and harvesting job blocks near the employer, firing ranged weapons, riding
 * elevators, claiming posts, and choosing threats for guards. All state lives on the citizen,
 * including the job position, remembered shaft, floor goal, shot cooldown, post and role, so these
 * methods read and update it on each tick. hasJob decides whether a job exists and work then walks
 * to it and harvests it. needsElevator and ride share destination, which picks the target floor
 * from the contract, the shelter at night, or a self-set goal. The item tests axe, pick and hoe
 * feed matches, which both find and valid use, so changing the held tool silently invalidates a
 * stored job.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.BlueberryBushBlock;
import dev.anthony.mineversity.block.CashRegisterBlock;
import dev.anthony.mineversity.block.ElevatorBlock;
import dev.anthony.mineversity.block.PureEnchantTableBlock;
import dev.anthony.mineversity.block.PurgatoryBlocks;
import dev.anthony.mineversity.item.BlowDartItem;
import dev.anthony.mineversity.item.ModContent;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.OceanStaffItem;
import dev.anthony.mineversity.item.ShrinkRayItem;
import dev.anthony.mineversity.item.SpellBowItem;
import dev.anthony.mineversity.item.UniqueItem;
import dev.anthony.mineversity.item.WandItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The shared vocabulary of what a citizen can do with their hands: what a tool is
 * for, where the work is, shooting, watching the elevator, spotting threats, and
 * picking a post.
 */
public final class CitizenJobs {
    /**
     * Only static members, so the class is never instantiated.
     */
    private CitizenJobs() {
    }

    /** True for anything a citizen fights with. */
    public static boolean fights(ItemStack stack) {
        // melee rejects anything ranged, so every fighting item falls into exactly one of the two
        // groups.
        return melee(stack) || ranged(stack);
    }

    /** A sword, axe, or item that is fought up close with. */
    public static boolean melee(ItemStack stack) {
        // Ranged is tested first so a laser blaster, which is a UniqueItem, is not also counted as
        // melee.
        if (ranged(stack)) return false;
        // Pickaxes, hoes and shovels are kept as work tools even if they would otherwise qualify,
        // but axes are not excluded, so an axe-holder both fights and chops.
        if (pick(stack) || hoe(stack) || shovel(stack)) return false;
        Item item = stack.getItem();
        // Any UniqueItem that is not a laser blaster reaches this line and counts as melee.
        return sword(stack) || axe(stack) || item instanceof MaceItem || item instanceof TridentItem
                || item instanceof UniqueItem;
    }

    /** A gun, wand, or bow: shoot it instead of closing the distance. */
    public static boolean ranged(ItemStack stack) {
        Item item = stack.getItem();
        return item instanceof BowItem || item instanceof CrossbowItem || item instanceof ShrinkRayItem
                || item instanceof BlowDartItem || item instanceof OceanStaffItem || item instanceof WandItem
                || item instanceof UniqueItem u && u.kind() == UniqueItem.Kind.LASER_BLASTER;
    }

    /** The citizen's destination is on another floor: ride the elevator first. */
    public static boolean needsElevator(AdvancedCitizen c) {
        Integer floor = destination(c);
        // A gap of more than 2.5 blocks counts as another floor: a target floor of 70 with the
        // citizen at Y 66 gives 4, so the elevator is needed.
        return floor != null && Math.abs(floor - c.getY()) > 2.5;
    }

    /** Walk to the pad if far, step aboard if near. */
    public static void ride(AdvancedCitizen c) {
        Integer floor = destination(c);
        // While the elevator cooldown runs, nothing happens, which keeps a citizen from riding
        // again right after arriving.
        if (floor == null || c.coolingElevator()) return;
        if (ElevatorBlock.onPad(c)) {
            // The direction is up when the destination is above the citizen's Y. The cooldown
            // starts only if the ride actually happened.
            if (ElevatorBlock.ride(c, floor > c.getY())) c.coolElevator();
            return;
        }
        // Without a remembered shaft, only search for a pad every 10 ticks.
        if (c.tickCount % 10 != 0 && c.shaft() == null) return;
        // Once a shaft is remembered, the tick throttle above no longer applies and this lookup
        // runs on every call.
        BlockPos pad = ElevatorBlock.nearestPad(c.level(), c.blockPosition(), c.shaft());
        if (pad == null) return;
        c.rememberShaft(pad);
        // Aims at the centre of the space on top of the pad block, at a slightly faster speed than
        // job walking.
        c.getNavigation().moveTo(pad.getX() + 0.5, pad.getY() + 1, pad.getZ() + 0.5, 0.9D);
    }

    /** A job target, refreshed on a tick and erased once the block stops matching. */
    public static boolean hasJob(AdvancedCitizen c) {
        // An ended contract also wipes any stored job, so a rehired citizen starts a fresh search.
        if (!c.contractActive()) {
            c.setJob(null);
            return false;
        }
        // A citizen with a melee weapon and a target fights instead of working.
        if (c.getTarget() != null && melee(c.getMainHandItem())) return false;
        BlockPos held = c.job();
        // A still-valid job is reused on every tick. A new search only runs on every tenth tick,
        // which throttles find's 17 by 7 by 17 scan of 2023 blocks.
        if (held != null && valid(c, held)) return true;
        if (c.tickCount % 10 != 0) return false;
        BlockPos job = find(c);
        c.setJob(job);
        return job != null;
    }

    /** Walk to the job, then swing: break the wood, crack the stone, reap the crop. */
    public static void work(AdvancedCitizen c) {
        BlockPos job = c.job();
        if (job == null || !valid(c, job)) {
            c.setJob(null);
            return;
        }
        // 9.0 is three blocks squared, so the citizen keeps walking until its centre is within
        // three blocks of the block's centre.
        if (c.distanceToSqr(job.getX() + 0.5, job.getY() + 0.5, job.getZ() + 0.5) > 9.0) {
            c.getNavigation().moveTo(job.getX() + 0.5, job.getY(), job.getZ() + 0.5, 0.8D);
            return;
        }
        harvest(c, job);
        // The job is cleared after a single harvest, so the next block is picked by a later hasJob
        // search.
        c.setJob(null);
    }

    /** Fires the held ranged weapon at the target once the shot cooldown has run out. */
    public static void shoot(AdvancedCitizen c, LivingEntity target) {
        // Each call spends one tick of cooldown while keeping the gaze on the target, so a value
        // of 20 lasts about 20 calls.
        if (c.shotCooldown > 0) {
            c.shotCooldown--;
            c.getLookControl().setLookAt(target, 30f, 30f);
            return;
        }
        if (!(c.level() instanceof ServerLevel sl)) return;
        // face sets the rotation first because every shootFromRotation call below launches along
        // the citizen's current pitch and yaw.
        face(c, target);
        ItemStack weapon = c.getMainHandItem();
        Item item = weapon.getItem();
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            ItemStack ammo = c.takeArrow();
            // With no arrow, the method returns before any durability loss or cooldown, so the
            // shot is retried on the next call.
            if (ammo.isEmpty()) return;
            Arrow arrow = new Arrow(sl, c, ammo, weapon);
            // Spell bows dress the arrow before it is launched.
            if (item instanceof SpellBowItem spell) spell.dress(arrow);
            arrow.shootFromRotation(c, c.getXRot(), c.getYRot(), 0f, 1.6f, 1f);
            sl.addFreshEntity(arrow);
            sl.playSound(null, c.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.NEUTRAL, 0.8f, 1f);
        } else if (item instanceof UniqueItem u && u.kind() == UniqueItem.Kind.LASER_BLASTER) {
            LaserBolt bolt = new LaserBolt(ModEntities.LASER_BOLT, c, sl, new ItemStack(ModItems.LASER_BOLT));
            bolt.shootFromRotation(c, c.getXRot(), c.getYRot(), 0f, 2.8f, 1f);
            sl.addFreshEntity(bolt);
        } else if (item instanceof ShrinkRayItem) {
            ShrinkRayItem.fire(sl, c);
        } else if (item instanceof BlowDartItem) {
            DartShot dart = new DartShot(ModEntities.DART_SHOT, c, sl, new ItemStack(ModItems.DART));
            dart.shootFromRotation(c, c.getXRot(), c.getYRot(), 0f, 2.4f, 1f);
            sl.addFreshEntity(dart);
            sl.playSound(null, c.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.NEUTRAL, 0.8f, 1.4f);
        } else if (item instanceof OceanStaffItem) {
            OceanStaffItem.shoot(sl, c);
        } else if (item instanceof WandItem wand) {
            WandBolt bolt = new WandBolt(ModEntities.WAND_BOLT, c, sl, new ItemStack(wand.essence()));
            // A random charge from 1 to 3 also sets the bolt's speed.
            int charge = 1 + c.getRandom().nextInt(3);
            bolt.setCharge(charge);
            bolt.shootFromRotation(c, c.getXRot(), c.getYRot(), 0f, WandItem.speedFor(charge), 1f);
            sl.addFreshEntity(bolt);
            sl.playSound(null, c.blockPosition(), SoundEvents.SNOWBALL_THROW, SoundSource.NEUTRAL, 0.6f, 0.9f);
        } else {
            // An item with no matching branch fires nothing and sets no cooldown.
            return;
        }
        // Wands never lose durability here, and every other weapon loses one point per shot.
        if (!(item instanceof WandItem)) weapon.hurtAndBreak(1, c, EquipmentSlot.MAINHAND);
        // If the shot broke the weapon, a fresh copy of the same item is equipped with a zero drop
        // chance, so the citizen keeps its weapon type without adding drops.
        if (c.getMainHandItem().isEmpty()) {
            c.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item));
            c.setDropChance(EquipmentSlot.MAINHAND, 0f);
        }
        c.swingForAttack(InteractionHand.MAIN_HAND);
        // Wands recharge slower than other weapons.
        c.shotCooldown = item instanceof WandItem ? 36 : 20;
    }

    /** Unhired citizens now and then pick a random floor to visit during the day. */
    public static void ponder(AdvancedCitizen c) {
        // Hired citizens, and anyone at night, drop their self-chosen floor.
        if (c.contractActive() || c.level().isDarkOutside()) {
            c.clearFloorGoal();
            return;
        }
        // Checked every 200 ticks with a one-in-three chance, so a new floor is picked about once
        // per 600 ticks on average.
        if (c.tickCount % 200 != 0 || c.getRandom().nextInt(3) != 0) return;
        BlockPos pad = c.shaft();
        if (pad == null) {
            pad = ElevatorBlock.nearestPad(c.level(), c.blockPosition(), null);
            if (pad == null) return;
            c.rememberShaft(pad);
        }
        // Picks one of three levels spaced five blocks apart above the pad: a pad at Y 64 gives
        // 65, 70 or 75. A level the citizen is already on is cleared by destination.
        c.setFloorGoal(pad.getY() + c.getRandom().nextInt(3) * 5 + 1);
    }

    /** The floor the citizen wants to reach this instant, if any. */
    private static Integer destination(AdvancedCitizen c) {
        if (c.contractActive()) {
            ServerPlayer player = c.employer();
            // While hired, the citizen follows the employer's floor, using the same 2.5-block
            // threshold as needsElevator.
            if (player != null && Math.abs(player.getY() - c.getY()) > 2.5) return player.getBlockY();
            return null;
        }
        // At night the shelter's floor wins over any self-set floor.
        if (c.level().isDarkOutside() && c.shelterPos() != null) return c.shelterPos().getY();
        int goal = c.floorGoal();
        // Integer.MIN_VALUE is the sentinel for no floor goal.
        if (goal == Integer.MIN_VALUE) return null;
        if (Math.abs(goal - c.getY()) <= 2.5) {
            // Reaching the goal clears it, so a self-set floor is visited only once.
            c.clearFloorGoal();
            return null;
        }
        return goal;
    }

    /** The nearest block this tool means to harvest, within leash range of the employer. */
    private static BlockPos find(AdvancedCitizen c) {
        ItemStack hand = c.getMainHandItem();
        // A tool in several tags acts as the first kind that matches tests, in the order axe,
        // pickaxe, hoe.
        boolean log = axe(hand), ore = pick(hand), farm = hoe(hand);
        if (!log && !ore && !farm) return null;
        ServerPlayer player = c.employer();
        if (player == null) return null;
        Level level = c.level();
        BlockPos center = c.blockPosition();
        BlockPos best = null;
        // Starting at 65 means only blocks whose squared distance is under 65 (about 8.06 blocks)
        // can win. A corner such as (8, 3, 8) scores 137 and is never picked.
        double bestDist = 65;
        for (int dx = -8; dx <= 8; dx++) for (int dy = -3; dy <= 3; dy++) for (int dz = -8; dz <= 8; dz++) {
            BlockPos pos = new BlockPos(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
            // 144 is 12 squared: candidates must lie within 12 blocks of the employer, the same
            // leash that valid applies.
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) > 144) continue;
            if (!matches(c.getMainHandItem(), level.getBlockState(pos))) continue;
            double dist = center.distSqr(pos);
            // The strict comparison keeps the first block found on ties, in loop order of
            // ascending dx, dy, then dz.
            if (dist < bestDist) {
                bestDist = dist;
                best = pos;
            }
        }
        return best;
    }

    private static boolean valid(AdvancedCitizen c, BlockPos pos) {
        ServerPlayer player = c.employer();
        // Losing the employer, or the employer moving more than 12 blocks from the block, drops
        // the job.
        if (player == null || player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) > 144) return false;
        return matches(c.getMainHandItem(), c.level().getBlockState(pos));
    }

    private static boolean axe(ItemStack stack) {
        return stack.is(ItemTags.AXES)
                || kind(stack, UniqueItem.Kind.BEASTBREAKER_AXE);
    }

    private static boolean pick(ItemStack stack) {
        return stack.is(ItemTags.PICKAXES)
                || stack.is(ModItems.PICKAXE_OF_GREED);
    }

    private static boolean hoe(ItemStack stack) {
        return stack.is(ItemTags.HOES);
    }

    private static boolean shovel(ItemStack stack) {
        return stack.is(ItemTags.SHOVELS);
    }

    private static boolean sword(ItemStack stack) {
        return stack.is(ItemTags.SWORDS);
    }

    private static boolean kind(ItemStack stack, UniqueItem.Kind kind) {
        return stack.getItem() instanceof UniqueItem u && u.kind() == kind;
    }

    private static boolean matches(ItemStack tool, BlockState state) {
        // Axes only target logs; other blocks never match an axe.
        if (axe(tool)) return state.is(BlockTags.LOGS);
        if (pick(tool)) {
            // Skip ores this pickaxe can't mine for drops.
            if (state.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(state)) return false;
            // Any block whose registry path contains "_ore", from any namespace, counts as ore
            // once the harvest check passes.
            String block = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
            return block.contains("_ore");
        }
        if (hoe(tool)) {
            // Crops must be fully grown. Blueberry bushes qualify from age 3 up, the same test
            // harvest uses for picking.
            if (state.getBlock() instanceof CropBlock crop) return crop.isMaxAge(state);
            return state.getBlock() instanceof BlueberryBushBlock && state.getValue(BlueberryBushBlock.AGE) >= 3;
        }
        return false;
    }

    private static void harvest(AdvancedCitizen c, BlockPos pos) {
        if (!(c.level() instanceof ServerLevel sl)) return;
        BlockState state = sl.getBlockState(pos);
        ItemStack tool = c.getMainHandItem();
        // A ripe bush is picked and set back to age 1 instead of breaking.
        if (state.getBlock() instanceof BlueberryBushBlock && state.getValue(BlueberryBushBlock.AGE) >= 3) {
            // nextInt(2) yields 0 or 1, so one or two berries.
            int berries = 1 + c.getRandom().nextInt(2);
            c.keep(new ItemStack(ModContent.BLUEBERRY, berries));
            sl.setBlock(pos, state.setValue(BlueberryBushBlock.AGE, 1), Block.UPDATE_ALL);
            tool.hurtAndBreak(1, c, EquipmentSlot.MAINHAND);
            c.swingForAttack(InteractionHand.MAIN_HAND);
            return;
        }
        // Drops are computed with the citizen and its tool before the block is destroyed, while
        // the state and block entity still exist.
        List<ItemStack> drops = Block.getDrops(state, sl, pos, sl.getBlockEntity(pos), c, tool);
        // Ripeness is captured now, because the block is gone after the next step.
        boolean grown = state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
        // Drops were gathered above, so the block breaks without dropping anything.
        sl.destroyBlock(pos, false, c, 512);
        tool.hurtAndBreak(1, c, EquipmentSlot.MAINHAND);
        c.swingForAttack(InteractionHand.MAIN_HAND);
        // A fully grown crop is replanted using one of its own block-item drops.
        boolean replanted = false;
        for (ItemStack drop : drops) {
            // Only the first stack whose item places this very crop block loses one item, and the
            // crop is replanted in its default state.
            if (!replanted && grown && drop.getItem() instanceof BlockItem bi && bi.getBlock() == state.getBlock()) {
                drop.shrink(1);
                sl.setBlock(pos, state.getBlock().defaultBlockState(), Block.UPDATE_ALL);
                replanted = true;
            }
            // Every non-empty stack, including a reduced seed stack, goes to the citizen as a
            // copy.
            if (!drop.isEmpty()) c.keep(drop.copy());
        }
    }

    /** Keeps an unhired adult's post and role in step with the blocks around them. */
    public static void refreshPost(AdvancedCitizen c) {
        if (c.contractActive() || c.isBabyCitizen()) return;
        // Citizens on duty keep what they have.
        if (c.duty() != CitizenTown.DUTY_NONE) return;
        if (!(c.level() instanceof ServerLevel sl)) return;
        // An unloaded post is left alone until it loads.
        if (c.post() != null) {
            // While the post block is loaded, a block that no longer gives a role demotes the
            // citizen to resident and clears the post. A different post block switches the role to
            // match.
            if (!sl.isLoaded(c.post())) return;
            // Posts that CitizenPosts recognises are managed there.
            if (CitizenPosts.kindOf(sl.getBlockState(c.post())) >= 0) return;
            int have = roleOf(sl.getBlockState(c.post()));
            if (have < 0) {
                c.setPost(null);
                if (c.role() != AdvancedCitizen.ROLE_RESIDENT) c.assignRole(AdvancedCitizen.ROLE_RESIDENT);
            } else if (have != c.role()) {
                c.assignRole(have);
            }
            return;
        }
        // Role 2 searches around home if it has one; everyone else around their shelter.
        BlockPos anchor = c.role() == AdvancedCitizen.ROLE_GUARD && c.homePos() != null ? c.homePos() : c.shelterPos();
        if (anchor == null) anchor = c.blockPosition();
        // Guards search 8 blocks out and everyone else 6, always only 2 blocks up or down; a guard
        // scans a 17 by 5 by 17 box.
        int reach = c.role() == AdvancedCitizen.ROLE_GUARD ? 8 : 6;
        int wanted = c.role();
        // A post matching the current role wins; role 0 otherwise takes the nearest free post of any kind.
        BlockPos exact = null, seat = null;
        int exactRole = -1, seatRole = -1;
        double exactDist = Double.MAX_VALUE, seatDist = Double.MAX_VALUE;
        for (int dx = -reach; dx <= reach; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -reach; dz <= reach; dz++) {
            BlockPos pos = anchor.offset(dx, dy, dz);
            int role = roleOf(sl.getBlockState(pos));
            // Posts held by another citizen near that spot are skipped.
            if (role < 0 || taken(sl, c, pos)) continue;
            double d = anchor.distSqr(pos);
            if (role == wanted && d < exactDist) {
                exactDist = d;
                exact = pos;
                exactRole = role;
            }
            // Only residents track the nearest post of any kind, so a resident beside a barrel can
            // take it and become a banker.
            if (wanted == AdvancedCitizen.ROLE_RESIDENT && d < seatDist) {
                seatDist = d;
                seat = pos;
                seatRole = role;
            }
        }
        BlockPos best = exact != null ? exact : seat;
        int bestRole = exact != null ? exactRole : seatRole;
        if (best == null) {
            // A wizard with no free magic table falls back to resident; other roles keep their
            // role without a post.
            if (c.role() == AdvancedCitizen.ROLE_WIZARD) c.assignRole(AdvancedCitizen.ROLE_RESIDENT);
            return;
        }
        c.setPost(best);
        // Taking the post also sets the role the post block gives.
        if (c.role() != bestRole) c.assignRole(bestRole);
    }

    /** A wanted target, a player who recently hurt a nearby citizen, or the most pressing hostile mob. */
    public static LivingEntity citizenThreat(AdvancedCitizen guard) {
        if (!(guard.level() instanceof ServerLevel sl)) return null;
        LivingEntity wanted = CitizenWanted.quarry(guard);
        if (wanted != null) return wanted;
        // Both searches below look 24 blocks around the guard.
        AABB box = guard.getBoundingBox().inflate(24.0);
        List<AdvancedCitizen> folk = sl.getEntitiesOfClass(AdvancedCitizen.class, box);
        for (AdvancedCitizen person : folk) {
            if (person == guard || person.isBabyCitizen()) continue;
            if (!(person.getLastHurtByMob() instanceof Player attacker)) continue;
            // A player counts only if alive, not a spectator, not in creative, not the guard's
            // employer, and only within 200 ticks of the hit.
            if (attacker.isAlive() && !attacker.isSpectator() && !attacker.getAbilities().instabuild
                    && attacker != guard.employer() && person.tickCount - person.getLastHurtByMobTimestamp() <= 200) {
                return attacker;
            }
        }
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (Mob mob : sl.getEntitiesOfClass(Mob.class, box)) {
            if (mob == guard || mob instanceof AdvancedCitizen) continue;
            boolean hunting = mob.getTarget() instanceof AdvancedCitizen || mob.getTarget() instanceof Player;
            boolean close = false;
            for (AdvancedCitizen person : folk) {
                // 100.0 is 10 blocks squared, the range at which a citizen counts as near the mob.
                if (person.distanceToSqr(mob) > 100.0) continue;
                close = true;
                if (person.getLastHurtByMob() == mob) hunting = true;
            }
            boolean monster = mob.getType().getCategory() == MobCategory.MONSTER;
            ServerPlayer employer = guard.employer();
            // Monsters within 10 blocks of the employer also count as close.
            if (monster && employer != null && employer.distanceToSqr(mob) <= 100.0) close = true;
            // Hunting mobs of any category are kept, but mobs that are not hunting are kept only
            // if they are monsters near a citizen or the employer.
            if (!hunting && (!monster || !close)) continue;
            // Mobs that are already attacking someone jump the queue.
            double score = guard.distanceToSqr(mob) - (hunting ? 1000.0 : 0.0);
            if (score < bestScore) {
                bestScore = score;
                best = mob;
            }
        }
        return best;
    }

    /** What role a block's post gives its citizen, or -1. */
    private static int roleOf(BlockState state) {
        Block block = state.getBlock();
        // The checks run in order and the first match decides the role, so each block gives a
        // single role.
        if (block instanceof CashRegisterBlock || block == Blocks.LECTERN) return AdvancedCitizen.ROLE_SHOP;
        if (block == Blocks.BARREL) return AdvancedCitizen.ROLE_BANK;
        // Besides the vanilla stand, any block whose registry path contains "brewing_stand" makes
        // a scientist post.
        if (block == Blocks.BREWING_STAND || BuiltInRegistries.BLOCK.getKey(block).getPath().contains("brewing_stand")) {
            return AdvancedCitizen.ROLE_SCIENTIST;
        }
        if (magicTable(block)) return AdvancedCitizen.ROLE_WIZARD;
        if (block == Blocks.BELL) return AdvancedCitizen.ROLE_GUARD;
        return -1;
    }

    private static boolean magicTable(Block block) {
        if (block == Blocks.ENCHANTING_TABLE || block instanceof PureEnchantTableBlock) return true;
        // The registered table is compared only when the field is non-null.
        if (PurgatoryBlocks.PURE_MAGIC_TABLE != null && block == PurgatoryBlocks.PURE_MAGIC_TABLE) return true;
        String id = BuiltInRegistries.BLOCK.getKey(block).getPath();
        // Any block whose path contains "enchant" or "magic_table" also counts as a magic table.
        return id.contains("enchant") || id.contains("magic_table");
    }

    /** Whether another citizen already holds this post, so two never serve one counter. */
    private static boolean taken(ServerLevel level, AdvancedCitizen self, BlockPos pos) {
        // Only citizens inside a box reaching 12 blocks beyond the post are checked for holding
        // it.
        for (AdvancedCitizen c : level.getEntitiesOfClass(AdvancedCitizen.class, new AABB(pos).inflate(12))) {
            if (c != self && pos.equals(c.post())) return true;
        }
        return false;
    }

    private static void face(AdvancedCitizen c, LivingEntity target) {
        double dx = target.getX() - c.getX();
        double dy = target.getEyeY() - c.getEyeY();
        double dz = target.getZ() - c.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Converts the horizontal direction to a yaw in degrees and subtracts 90 so that 0 faces
        // +Z: a target straight along +Z gives atan2 of 90 degrees, so the yaw is 0.
        float yaw = (float) (Math.atan2(dz, dx) * (180 / Math.PI)) - 90f;
        // The pitch is negated so targets above give negative values. A target as high as it is
        // far gives -45, looking up.
        float pitch = (float) -(Math.atan2(dy, horizontal) * (180 / Math.PI));
        c.setYRot(yaw);
        c.setXRot(pitch);
        // The head yaw is set along with the body so the look matches the firing direction.
        c.setYHeadRot(yaw);
        c.getLookControl().setLookAt(target, 30f, 30f);
    }
}
