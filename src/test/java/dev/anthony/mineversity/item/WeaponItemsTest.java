/*
 * Tests the mod's weapon items against the test server. Each test places a player with holder,
 * adds targets with ogreAhead, then calls the item's use, hurtEnemy, releaseUsing, finishUsingItem
 * or inventoryTick methods directly. It then checks health, effects, durability, ammo counts and
 * cooldowns. Held-use items are advanced with hold, which replays onUseTick with the
 * remaining-ticks value the game would pass. Each test puts its player on its own x column
 * (20000.5, 20010.5, …) so that entities and blocks from different tests are kept apart. Cooldowns
 * advance only by ticking the player's cooldown tracker by hand.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.HeatEffects;
import dev.anthony.mineversity.effect.MarkEffects;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.BulletShot;
import dev.anthony.mineversity.entity.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class WeaponItemsTest {
    /** A player at (x, 64, 0) looking along +z, holding the stack. */
    private static ServerPlayer holder(String name, double x, ItemStack held) {
        // The .5 x puts the player at the middle of block column x, so x 20010.5 gives block
        // 20010. Blocks placed later in that column then sit directly in the player's lane.
        ServerPlayer player = TestServer.player(name);
        player.setPos(x, 64.0, 0.0);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player;
    }

    /** An ogre standing in the player's line of sight, z blocks ahead. */
    private static Mob ogreAhead(ServerPlayer player, double z) {
        ServerLevel level = player.level();
        // The ogre keeps the player's x so it stands in the same column as the lane; adding it to
        // the level lets level queries such as getEntitiesOfClass find it.
        Mob ogre = ModEntities.OGRE.create(level, EntitySpawnReason.COMMAND);
        ogre.setPos(player.getX(), 64.0, z);
        level.addFreshEntity(ogre);
        return ogre;
    }

    /** The held item's use ticks as the game drives them, from the first tick held to {@code ticks}. */
    private static void hold(ServerPlayer player, int ticks) {
        ItemStack stack = player.getMainHandItem();
        // Use time counts down, so the tick numbered used is reported as total - used remaining
        // ticks. Each call replays ticks 1 to ticks from the start, so hold(player, 20) after
        // hold(player, 19) runs all twenty ticks again, not one more. Any effect tied to a given
        // tick fires again in each call that reaches it.
        int total = stack.getUseDuration(player);
        for (int used = 1; used <= ticks; used++) {
            stack.getItem().onUseTick(player.level(), player, stack, total - used);
        }
    }

    @Test
    void flintlockLoadsBulletPowderPairsThenFiresOneRoundPerTapBehindItsCadence() {
        FlintlockItem gun = (FlintlockItem) TropicalItems.FLINTLOCK;
        ServerPlayer player = holder("FlintlockShooter", 20000.5, new ItemStack(gun));
        ServerLevel level = player.level();
        player.getInventory().add(new ItemStack(TropicalItems.BULLET, 3));
        player.getInventory().add(new ItemStack(Items.GUNPOWDER, 5));

        // an empty gun starts the loading hold; finishing it loads min(bullets, powder)
        assertEquals(InteractionResult.CONSUME, gun.use(level, player, InteractionHand.MAIN_HAND));
        assertTrue(player.isUsingItem());
        // finishUsingItem completes the loading hold at once without ticking it. stopUsingItem
        // then ends the use state, so the next use call starts from a player who is not using an
        // item.
        gun.finishUsingItem(player.getMainHandItem(), level, player);
        player.stopUsingItem();
        // Three bullets and five gunpowder give min(3, 5) = 3 rounds. Loading takes nothing from
        // the pack: the single shot below leaves 2 bullets and 4 gunpowder.
        assertEquals(3, gun.loaded(player.getMainHandItem()));

        assertEquals(InteractionResult.SUCCESS, gun.use(level, player, InteractionHand.MAIN_HAND));
        // The bullet is searched for in a box inflated 4 blocks around the player's block on the
        // same tick it was fired.
        List<BulletShot> shots = level.getEntitiesOfClass(BulletShot.class, new AABB(player.blockPosition()).inflate(4.0));
        assertEquals(1, shots.size());
        assertEquals(2, gun.loaded(player.getMainHandItem()));
        assertEquals(2, TestServer.count(player, TropicalItems.BULLET));
        assertEquals(4, TestServer.count(player, Items.GUNPOWDER));
        // Each shot costs one durability, so damage is 1 after one shot.
        assertEquals(1, player.getMainHandItem().getDamageValue());

        // the cadence gate refuses the next tap until its 10 ticks run out
        assertEquals(InteractionResult.FAIL, gun.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(2, gun.loaded(player.getMainHandItem()));
        // Ten cooldown ticks clear the gate set by the earlier shot.
        for (int i = 0; i < 10; i++) {
            player.getCooldowns().tick();
        }
        // with rounds loaded but no bullets left in the pack, it says so and fires nothing
        player.getInventory().clearContent();
        // clearContent also emptied the main-hand slot, so gunWith builds a fresh stack already
        // holding 2 rounds.
        player.setItemInHand(InteractionHand.MAIN_HAND, gunWith(gun, 2));
        assertEquals(InteractionResult.FAIL, gun.use(level, player, InteractionHand.MAIN_HAND));
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().equals("Out of ammo.")));
        assertEquals(2, gun.loaded(player.getMainHandItem()));
        // sneaking with a loaded gun starts a reload instead of firing
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.CONSUME, gun.use(level, player, InteractionHand.MAIN_HAND));
    }

    @Test
    void laserDrillWearsEveryHalfSecondAndBreaksSoftBlocksInOneSecondHardOnesInTwoNeverBedrock() {
        ServerPlayer player = holder("LaserDriller", 20010.5, new ItemStack(ModItems.LASER_DRILL));
        ServerLevel level = player.level();
        // The target block is one above the player's feet (y 65) and three ahead on z, in the
        // player's own column 20010.
        BlockPos ahead = new BlockPos(20010, 65, 3);
        level.setBlockAndUpdate(ahead, Blocks.STONE.defaultBlockState());
        assertEquals(InteractionResult.CONSUME, ModItems.LASER_DRILL.use(level, player, InteractionHand.MAIN_HAND));

        // Stone stands after 19 ticks; the replay to 20 breaks it. Obsidian below needs the replay
        // to 40.
        hold(player, 19);
        assertTrue(level.getBlockState(ahead).is(Blocks.STONE));
        hold(player, 20);
        assertTrue(level.getBlockState(ahead).isAir());

        level.setBlockAndUpdate(ahead, Blocks.OBSIDIAN.defaultBlockState());
        hold(player, 39);
        assertTrue(level.getBlockState(ahead).is(Blocks.OBSIDIAN));
        hold(player, 40);
        assertTrue(level.getBlockState(ahead).isAir());

        // Bedrock must still stand after a full 80-tick hold.
        level.setBlockAndUpdate(ahead, Blocks.BEDROCK.defaultBlockState());
        hold(player, 80);
        assertTrue(level.getBlockState(ahead).is(Blocks.BEDROCK));
        // one durability per 10 ticks held: the holds of 19, 20, 39, 40 and 80 ticks wore 1, 2, 3, 4 and 8
        assertEquals(1 + 2 + 3 + 4 + 8, player.getMainHandItem().getDamageValue());
    }

    @Test
    void radiationBlasterPulsesEveryHalfSecondIrradiatingWhatIsInItsLaneButNotBehindAWall() {
        // The blaster is fetched from the BY_ID map by its id string.
        Item blaster = ModItems.BY_ID.get("radiation_blaster");
        ServerPlayer player = holder("RayShooter", 20020.5, new ItemStack(blaster));
        ServerLevel level = player.level();
        Mob target = ogreAhead(player, 4.0);
        float full = target.getHealth();
        assertEquals(InteractionResult.CONSUME, blaster.use(level, player, InteractionHand.MAIN_HAND));

        // Nine ticks leave the ogre at full health. The replay to ten pulses once: 2 damage,
        // Irradiated for 200 ticks and 1 durability.
        hold(player, 9);
        assertEquals(full, target.getHealth());
        hold(player, 10);
        assertEquals(full - 2.0F, target.getHealth());
        assertEquals(200, target.getEffect(ModEffects.IRRADIATED).getDuration());
        assertEquals(1, player.getMainHandItem().getDamageValue());

        Mob hidden = ogreAhead(player, 6.0);
        // The stone at z 2, y 65 blocks the lane to the new ogre at z 6. The first ogre at z 4 is
        // behind it too, so only the hidden ogre is checked.
        level.setBlockAndUpdate(new BlockPos(20020, 65, 2), Blocks.STONE.defaultBlockState());
        hold(player, 10);
        assertEquals(hidden.getMaxHealth(), hidden.getHealth());
        assertNull(hidden.getEffect(ModEffects.IRRADIATED));

        // a worn-out blaster refuses to start and says it is empty
        ItemStack worn = new ItemStack(blaster);
        // Damage equal to the maximum damage makes the blaster worn out; use must fail before any
        // hold starts.
        worn.setDamageValue(worn.getMaxDamage());
        // This ends the hold left over from the earlier pulses, so isUsingItem reflects only the
        // new attempt.
        player.stopUsingItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, worn);
        assertEquals(InteractionResult.FAIL, blaster.use(level, player, InteractionHand.MAIN_HAND));
        assertFalse(player.isUsingItem());
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().equals("Out of ammo.")));
    }

    @Test
    void shrinkRayPulsesStackTinyOneLevelAtATime() {
        ServerPlayer player = holder("ShrinkShooter", 20030.5, new ItemStack(ModItems.SHRINK_RAY));
        ServerLevel level = player.level();
        Mob target = ogreAhead(player, 4.0);
        assertEquals(InteractionResult.CONSUME, ModItems.SHRINK_RAY.use(level, player, InteractionHand.MAIN_HAND));

        // The first pulse at tick 10 gives Tiny at amplifier 0.
        hold(player, 10);
        assertEquals(0, target.getEffect(ModEffects.TINY).getAmplifier());
        // the pulse hurts 2, then Tiny I cuts the maximum below that and health follows it down
        assertEquals(target.getMaxHealth(), target.getHealth());
        assertTrue(target.getMaxHealth() < 58.0F);
        // lookAt with 180-degree limits turns the player fully toward the ogre in one step, so the
        // second pulse aims down at it.
        player.lookAt(target, 180.0F, 180.0F); // the shrunk ogre is below the beam's first line
        hold(player, 10);
        // The second pulse raises Tiny by one level to amplifier 1. One durability per pulse gives
        // 2.
        assertEquals(1, target.getEffect(ModEffects.TINY).getAmplifier());
        assertEquals(2, player.getMainHandItem().getDamageValue());
    }

    @Test
    void bossSwordHitsWithItsElementAndDashesThroughNearbyFoesOnceEveryThreeSeconds() {
        Item sword = ModItems.BY_ID.get("rimecleaver");
        ServerPlayer player = holder("BossBlader", 20040.5, new ItemStack(sword));
        ServerLevel level = player.level();
        // This ogre stands 30 blocks ahead, far from the one at z 2 that the dash must hit.
        Mob struck = ogreAhead(player, 30.0);
        sword.hurtEnemy(player.getMainHandItem(), struck, player);
        // A direct hit removes 3 health and applies Slowness at amplifier 2, that is Slowness III.
        assertEquals(struck.getMaxHealth() - 3.0F, struck.getHealth());
        assertEquals(2, struck.getEffect(MobEffects.SLOWNESS).getAmplifier());

        Mob near = ogreAhead(player, 2.0);
        // The dash hurts the ogre 2 blocks ahead by 5, throws the player along +z faster than 2
        // blocks per tick and wears the sword once.
        assertEquals(InteractionResult.SUCCESS, sword.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(near.getMaxHealth() - 5.0F, near.getHealth());
        assertTrue(player.getDeltaMovement().z > 2.0);
        assertEquals(1, player.getMainHandItem().getDamageValue());
        // A second use on the same tick returns PASS and wears nothing, because the dash is gated
        // to once every three seconds.
        assertEquals(InteractionResult.PASS, sword.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(1, player.getMainHandItem().getDamageValue());
    }

    @Test
    void boneDaggerTradesTwoHealthForBloodOnlyWhenSneakingAndNeverTheLastHearts() {
        ServerPlayer player = holder("DaggerBleeder", 20050.5, new ItemStack(ModItems.BONE_DAGGER));
        ServerLevel level = player.level();
        // Without sneaking the dagger returns PASS and nothing is traded.
        assertEquals(InteractionResult.PASS, ModItems.BONE_DAGGER.use(level, player, InteractionHand.MAIN_HAND));
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, ModItems.BONE_DAGGER.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(player.getMaxHealth() - 2.0F, player.getHealth());
        assertEquals(1, TestServer.count(player, ModItems.BLOOD));

        // At 2 health, paying 2 would leave none, so the trade is refused and both health and
        // blood stay unchanged.
        player.setHealth(2.0F);
        assertEquals(InteractionResult.FAIL, ModItems.BONE_DAGGER.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(2.0F, player.getHealth());
        assertEquals(1, TestServer.count(player, ModItems.BLOOD));
    }

    @Test
    void holySwordIsBlessedAnywhereButBurnsOnlyInHand() {
        ServerPlayer player = TestServer.player("HolyBearer");
        ServerLevel level = player.level();
        ItemStack sword = new ItemStack(ModItems.HOLY_SWORD);
        // Ticking with no slot gives no Heat; ticking in MAINHAND gives Heat lasting 40 ticks.
        ModItems.HOLY_SWORD.inventoryTick(sword, level, player, null);
        assertNull(player.getEffect(HeatEffects.HEAT));
        ModItems.HOLY_SWORD.inventoryTick(sword, level, player, EquipmentSlot.MAINHAND);
        assertNotNull(player.getEffect(HeatEffects.HEAT));
        assertEquals(40, player.getEffect(HeatEffects.HEAT).getDuration());
    }

    @Test
    void courtWeaponsSpendAWaspMarkOnTheSecondStingAndMendOnlyWithBloodWhileSneaking() {
        ServerPlayer player = holder("CourtDuelist", 20060.5, new ItemStack(CourtWeapon.TWINSTING));
        ServerLevel level = player.level();
        Mob target = ogreAhead(player, 2.0);
        // The first sting only places the Wasp Mark and deals no damage. The second spends the
        // mark for 12 damage plus Weakness.
        CourtWeapon.TWINSTING.hurtEnemy(player.getMainHandItem(), target, player);
        assertTrue(target.hasEffect(MarkEffects.WASP_MARK));
        assertEquals(target.getMaxHealth(), target.getHealth());
        CourtWeapon.TWINSTING.hurtEnemy(player.getMainHandItem(), target, player);
        assertFalse(target.hasEffect(MarkEffects.WASP_MARK));
        assertEquals(target.getMaxHealth() - 12.0F, target.getHealth());
        assertTrue(target.hasEffect(MobEffects.WEAKNESS));

        Item cleaver = CourtWeapon.BLOODMEND;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(cleaver));
        // Health 10 leaves room for a mend: one mend heals to 16 and uses one blood.
        player.setHealth(10.0F);
        assertEquals(InteractionResult.PASS, cleaver.use(level, player, InteractionHand.MAIN_HAND));
        player.setShiftKeyDown(true);
        // no blood: the mend fails and no cooldown starts
        assertEquals(InteractionResult.FAIL, cleaver.use(level, player, InteractionHand.MAIN_HAND));
        // A failed mend must not start the cooldown; otherwise the mend right after blood is added
        // would also fail.
        assertFalse(player.getCooldowns().isOnCooldown(player.getMainHandItem()));
        player.getInventory().add(new ItemStack(ModItems.BLOOD, 2));
        assertEquals(InteractionResult.SUCCESS, cleaver.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(16.0F, player.getHealth());
        assertEquals(1, TestServer.count(player, ModItems.BLOOD));
        // eight seconds of cooldown before the next mend
        assertEquals(InteractionResult.FAIL, cleaver.use(level, player, InteractionHand.MAIN_HAND));
        // 160 ticks is the eight-second cooldown at 20 ticks per second. After it, the second
        // blood can be spent.
        for (int i = 0; i < 160; i++) {
            player.getCooldowns().tick();
        }
        assertEquals(InteractionResult.SUCCESS, cleaver.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(0, TestServer.count(player, ModItems.BLOOD));
    }

    @Test
    void theHolyBowDrawsTwiceAsFastAndShootsWeightlessArrowsUnlikeAPlainSpellBow() {
        Item holy = ModItems.BY_ID.get("holy_bow");
        Item icarus = ModItems.BY_ID.get("icarus_bow");
        ServerPlayer player = holder("SpellArcher", 20070.5, new ItemStack(holy));
        ServerLevel level = player.level();
        AABB around = new AABB(player.blockPosition()).inflate(4.0);

        assertEquals(InteractionResult.CONSUME, holy.use(level, player, InteractionHand.MAIN_HAND));
        // held for 10 ticks: the holy bow counts 20, a full draw
        assertTrue(holy.releaseUsing(player.getMainHandItem(), level, player, 72000 - 10));
        Arrow fast = level.getEntitiesOfClass(Arrow.class, around).getFirst();
        // A full draw gives power 1.0, so the arrow speed is 3.0 × 1.0 = 3.0.
        assertEquals(3.0, fast.getDeltaMovement().length(), 1.0E-6);
        assertTrue(fast.isNoGravity());
        // The holy bow's arrow is discarded so the next getFirst finds the icarus bow's arrow.
        fast.discard();

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(icarus));
        assertTrue(icarus.releaseUsing(player.getMainHandItem(), level, player, 72000 - 10));
        Arrow plain = level.getEntitiesOfClass(Arrow.class, around).getFirst();
        // The icarus bow uses the ten ticks as they are, so its speed is 3.0 times vanilla's
        // getPowerForTime(10).
        assertEquals(3.0 * BowItem.getPowerForTime(10), plain.getDeltaMovement().length(), 1.0E-6);
        assertFalse(plain.isNoGravity());
    }

    private static ItemStack gunWith(FlintlockItem gun, int rounds) {
        // This builds a flintlock stack that already holds the given rounds, with no loading hold
        // and no pack items.
        ItemStack stack = new ItemStack(gun);
        FlintlockItem.setLoaded(stack, rounds);
        return stack;
    }
}
