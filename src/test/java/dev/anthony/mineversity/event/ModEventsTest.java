/*
 * Tests the mod's gameplay event hooks by driving the real server paths: breaking blocks through
 * the player's game mode, using items, damage and death, respawning, and one client tick for the
 * join toast. Effects such as Stoned and Greed, special pickaxes, race, dimension and worn items
 * each change what those paths do, and the tests read back block states, drops, health, inventory
 * and messages. The dropped helper and mineStone remove what they count, so a later count at the
 * same spot starts from zero. Each test uses its own x.
 */
package dev.anthony.mineversity.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.CaveOres;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.SpaceItems;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.phone.PhoneReturns;
import dev.anthony.mineversity.skill.RaceSkills;
import dev.anthony.mineversity.world.Purgatory;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ModEventsTest {
    /** The player breaks the block as the game does (ServerPlayerGameMode.destroyBlock); false when BEFORE refused. */
    private static boolean breakBlock(ServerLevel level, ServerPlayer player, BlockPos pos) {
        return player.gameMode.destroyBlock(pos);
    }

    /**
     * Sums the stack sizes of item entities of the given item within 1.5 blocks of pos and
     * discards each one it counts; other items are left where they are.
     */
    private static int dropped(ServerLevel level, BlockPos pos, Item item) {
        int n = 0;
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5))) {
            if (drop.getItem().is(item)) {
                n += drop.getItem().getCount();
                drop.discard();
            }
        }
        return n;
    }

    @Test
    void stonedPlayersCannotBreakAndGreedKeepsBlockItemsFromBeingPlaced() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Stoner");
        BlockPos pos = new BlockPos(24000, 64, 0);
        level.setBlock(pos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        // A plain break succeeds first, showing that the refusal below comes from Stoned.
        assertTrue(breakBlock(level, player, pos));
        level.setBlock(pos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        player.addEffect(new MobEffectInstance(ModEffects.STONED, 200, 0));
        assertFalse(breakBlock(level, player, pos));
        assertTrue(level.getBlockState(pos).is(Blocks.DIRT));

        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.OAK_PLANKS, 4));
        player.addEffect(new MobEffectInstance(ModEffects.GREED, 200, 0));
        // Under Greed, both using the block item and using it on the dirt fail, and no plank
        // appears on top; once Greed is removed, the same use places it.
        assertEquals(InteractionResult.FAIL, player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.FAIL, player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
        assertTrue(level.getBlockState(pos.above()).isAir());
        player.removeEffect(ModEffects.GREED);
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
        assertTrue(level.getBlockState(pos.above()).is(Blocks.OAK_PLANKS));
    }

    @Test
    void pickaxePerksOnOresAndBedrock() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Prospector");
        BlockPos ore = new BlockPos(24010, 64, 0);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.PICKAXE_OF_GREED));
        level.setBlock(ore, CaveOres.ANCIENT_RUBY.defaultBlockState(), Block.UPDATE_ALL);
        // With the Pickaxe of Greed the ruby count is the block's own drop plus four, while dirt
        // gives only its own drop.
        breakBlock(level, player, ore);
        assertEquals(5, dropped(level, ore, ModItems.BY_ID.get("ruby")), "its own drop and four more");
        level.setBlock(ore, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        breakBlock(level, player, ore);
        assertEquals(1, dropped(level, ore, Items.DIRT), "not an ore: only its own drop");
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(SpaceItems.GALAXITE_PICKAXE));
        // At 2%, 1000 breaks should give about 20 raw galaxite, and the bounds of 6 to 40 allow
        // for chance.
        for (int i = 0; i < 1000; i++) {
            level.setBlock(ore, CaveOres.ANCIENT_RUBY.defaultBlockState(), Block.UPDATE_ALL);
            breakBlock(level, player, ore);
        }
        int galaxite = dropped(level, ore, SpaceItems.RAW_GALAXITE);
        assertTrue(galaxite >= 6 && galaxite <= 40, "2% of 1000 ores, got " + galaxite);

        BlockPos bedrock = new BlockPos(24020, 64, 0);
        level.setBlock(bedrock, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.STARFORGED_PICKAXE));
        breakBlock(level, player, bedrock);
        // Breaking bedrock with the starforged pickaxe costs 80 durability and drops one bedrock.
        assertEquals(80, player.getMainHandItem().getDamageValue());
        assertEquals(1, dropped(level, bedrock, Items.BEDROCK));
    }

    @Test
    void dwarvesSometimesFindAnExtraOreInTheStoneTheyMine() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Delver");
        // The player is made an operator so the loreadmin commands run; race is set to human
        // first, then dwarf, and both runs mine the same spot.
        TestServer.server().getPlayerList().op(player.getGameProfile());
        TestServer.run(player, "/loreadmin set Delver race human");
        BlockPos pos = new BlockPos(24050, 64, 0);
        assertEquals(0, mineStone(level, player, pos, 200), "humans find nothing extra");
        TestServer.run(player, "/loreadmin set Delver race dwarf");
        // Any FINDS drops from the human run were counted and discarded there, so this count
        // covers only the dwarf's 400 breaks.
        int found = mineStone(level, player, pos, 400);
        assertTrue(found >= 8 && found <= 45, "about 5% of 400 stones plus rare finds, found " + found);
    }

    /**
     * Items that count as a find; anything else dropped, such as the stone's own drop, is neither
     * counted nor discarded by mineStone.
     */
    private static final Set<Item> FINDS = Set.of(Items.COAL, Items.REDSTONE, Items.RAW_GOLD, Items.RAW_IRON,
            Items.EMERALD, Items.DIAMOND, Items.ANCIENT_DEBRIS);

    /**
     * Resets the block to stone before each break, so every break happens at pos, then counts the
     * finds within 1.5 blocks.
     */
    private static int mineStone(ServerLevel level, ServerPlayer player, BlockPos pos, int times) {
        for (int i = 0; i < times; i++) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            breakBlock(level, player, pos);
        }
        int n = 0;
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5))) {
            if (!FINDS.contains(drop.getItem().getItem())) continue;
            n += drop.getItem().getCount();
            drop.discard();
        }
        return n;
    }

    @Test
    void boneDaggerKillsDropBloodAndDeadPlayersLeaveASoul() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Butcher");
        BlockPos at = new BlockPos(24030, 64, 0);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BONE_DAGGER));
        // The zombie is hurt 10 at a time until it dies, every hit credited to the player holding
        // the bone dagger.
        LivingEntity zombie = spawn(level, EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED), at);
        while (zombie.isAlive()) zombie.hurtServer(level, level.damageSources().playerAttack(player), 10f);
        assertEquals(1, dropped(level, at, ModItems.BLOOD));
        assertEquals(0, dropped(level, at, ModItems.SOUL), "a zombie has no soul");

        ServerPlayer victim = TestServer.player("Victim");
        // The victim is placed at the block centre so its drops land where dropped looks for them;
        // this kill uses an iron sword instead.
        victim.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        while (victim.isAlive()) victim.hurtServer(level, level.damageSources().playerAttack(player), 10f);
        assertEquals(0, dropped(level, at, ModItems.BLOOD), "no bone dagger");
        assertEquals(1, dropped(level, at, ModItems.SOUL), "players leave a soul");
    }

    @Test
    void aPlayerDyingInPurgatoryWakesAtHomeWhileOthersDieThere() {
        ServerLevel purgatory = TestServer.server().getLevel(Purgatory.LEVEL);
        ServerPlayer player = TestServer.player("Lost Soul");
        // TeleportTransition moves the player into the Purgatory level before the 100 magic
        // damage.
        player.teleport(new TeleportTransition(purgatory, new Vec3(24040.5, 64, 0.5), Vec3.ZERO, 0f, 0f));
        float max = player.getMaxHealth();
        // Damage that would kill leaves the player alive in the overworld, with a raised maximum
        // and full health.
        player.hurtServer(purgatory, purgatory.damageSources().magic(), 100f);
        assertTrue(player.isAlive());
        assertTrue(player.getMaxHealth() > max, "each wake adds a purgatory stack");
        assertEquals(player.getMaxHealth(), player.getHealth(), "healed to the raised maximum");
        assertEquals(TestServer.server().overworld(), player.level());
        assertTrue(player.getMessages().stream().map(Component::getString).toList().contains("You wake from Purgatory, stronger."));

        // A zombie taking the same damage in Purgatory dies as usual.
        LivingEntity zombie = spawn(purgatory, EntityTypes.ZOMBIE.create(purgatory, EntitySpawnReason.MOB_SUMMONED), new BlockPos(24040, 64, 0));
        zombie.hurtServer(purgatory, purgatory.damageSources().magic(), 100f);
        assertFalse(zombie.isAlive());
    }

    @Test
    void icarusWingsBreakWhenTheirGliderClimbsAboveTwoHundred() {
        ServerPlayer player = TestServer.player("Icarus");
        // At y 190 one server tick leaves the wings on; after moving to y 210, one tick removes
        // them from the chest slot.
        player.teleportTo(24060.5, 190, 0.5);
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ICARUS_WINGS));
        player.startFallFlying();
        TestServer.server().tickServer();
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.ICARUS_WINGS), "below y 200");
        player.teleportTo(24060.5, 210, 0.5);
        TestServer.server().tickServer();
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEmpty(), "the sun melts them");
    }

    @Test
    void aJoiningPlayerIsGivenARaceAndToldItInAToast() {
        ServerPlayer player = TestServer.player("Newcomer");
        // One client tick lets the toast manager show the race toast; the race given must pass
        // RaceSkills.valid, and the toast title uses its pretty name.
        Minecraft.getInstance().tick();
        String race = LoreService.get(player).race();
        assertTrue(RaceSkills.valid(race), race);
        assertTrue(Minecraft.getInstance().gui.toastManager().toasts().stream()
                .anyMatch(toast -> toast.title().getString().equals("Race: " + RaceSkills.pretty(race))));
    }

    @Test
    void aRespawnedPlayerGetsBackThePhonesOwedToThem() {
        ServerPlayer player = TestServer.player("Caller");
        // The player's UUID string is queued in the overworld's PhoneReturns; respawning hands
        // back one phone, and a second respawn still shows one, so the phone is owed only once.
        PhoneReturns.get(TestServer.server().overworld()).add(player.getUUID().toString());
        ServerPlayer back = TestServer.server().getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
        assertEquals(1, phones(back));
        ServerPlayer again = TestServer.server().getPlayerList().respawn(back, true, Entity.RemovalReason.KILLED);
        assertEquals(1, phones(again), "owed once");
        // The messages of the first respawned player are filtered to the phone notice, and exactly
        // one is expected.
        assertEquals(List.of("Your phone came back."),
                back.getMessages().stream().map(Component::getString).filter(s -> s.contains("phone came")).toList());
    }

    /**
     * Counts the slots that hold a phone, not the items in them.
     */
    private static int phones(ServerPlayer player) {
        Item phone = ModItems.BY_ID.get("phone");
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) n += player.getInventory().getItem(i).is(phone) ? 1 : 0;
        return n;
    }

    /**
     * Moves the mob to the centre of the block at its y, adds it to the level and returns the same
     * mob.
     */
    private static LivingEntity spawn(ServerLevel level, LivingEntity mob, BlockPos at) {
        mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
        level.addFreshEntity(mob);
        return mob;
    }
}
