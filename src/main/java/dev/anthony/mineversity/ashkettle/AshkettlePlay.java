/*
 * Runs the server side of a set of fire-themed weapons, armour, a relic and an arena dimension.
 * Two clocks drive it: tick runs once per player, and tickServer runs once per server tick to
 * expire magma cells and run the lava pours. Static maps keyed by player UUID carry state between
 * those ticks: the Maul vent deadlines, the Beam start times, and a re-entry guard for halved fire
 * damage. Maul heat is stored as the first float of the stack's CustomModelData, and weapon charge
 * is stored in LoamItems.CHARGE. The event-style entry points return a boolean, and the caller
 * uses it to decide whether normal handling goes ahead.
 */
package dev.anthony.mineversity.ashkettle;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamItems;
import dev.anthony.mineversity.loam.LoamMarks;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Server behaviour for the Ashkettle set: Maul heat-vent, Beam continuous stream, the Forge-Heart
 * relic's hearts, kilnplate's fire ward, the Lava pours, the smelter gauntlet, and the truce.
 * Heat and charge live on item components ({@code CustomModelData} / {@code LoamItems.CHARGE}). */
public final class AshkettlePlay {

    /**
     * Key of the custom beam damage type; the private beam(level, player) helper uses plain
     * player-attack damage if this type is not in the registry.
     */
    private static final ResourceKey<DamageType> BEAM = ResourceKey.create(
            Registries.DAMAGE_TYPE, Mineversity.id("beam"));
    /**
     * Modifier id for the relic's bonus health; the same id is used to test for the modifier, add
     * it and remove it, so the bonus never stacks.
     */
    private static final Identifier HEARTS = Mineversity.id("perk/forgeheart");
    /**
     * Only blocks in this tag are cooked by the offhand gauntlet in smelt.
     */
    private static final TagKey<Block> SMELT = TagKey.create(
            Registries.BLOCK, Mineversity.id("ashkettle/smelter_gauntlet_mineable"));
    /**
     * Cached smelting lookup shared by every smelt call, so repeated lookups for the same drop can
     * reuse the last match.
     */
    private static final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> RECIPES =
            RecipeManager.createCheck(RecipeType.SMELTING);

    /**
     * Player UUID to the game time at which vented Mauls lose their heat; swing sets it and tick
     * consumes it.
     */
    private static final Map<UUID, Long> VENT = new HashMap<>();
    /**
     * Game time at which the current Beam hold began; it is removed whenever the player stops
     * holding the Beam, so each new hold gets a fresh 120-tick limit.
     */
    private static final Map<UUID, Long> BEAM_START = new HashMap<>();
    /**
     * Pending magma cells across all dimensions, pruned by tickServer.
     */
    private static final List<Magma> MAGMA = new ArrayList<>();
    /**
     * Players whose halved fire hit is being applied right now inside allow.
     */
    private static final Set<UUID> HALF = new HashSet<>();

    /**
     * One scheduled magma block; until is compared against overworld game time, not against the
     * time of its own dimension.
     */
    private static final class Magma {
        final ResourceKey<Level> dimension;
        final BlockPos pos;
        final long until;
        final boolean slow;
        Magma(ResourceKey<Level> dimension, BlockPos pos, long until, boolean slow) {
            this.dimension = dimension;
            this.pos = pos;
            this.until = until;
            this.slow = slow;
        }
    }

    private AshkettlePlay() {
    }

    /** Per-tick player upkeep: hearts, embers, vent timing, beam charge. */
    public static void tick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Uses the player's own level clock, the same clock swing uses to set the deadline.
        long now = level.getGameTime();
        // Runs every tick so the max-health modifier follows the forge mark however the mark
        // changes.
        hearts(player);
        embers(level, player);
        var vent = VENT.get(player.getUUID());
        // Example: a vent at game time 1000 stores 1006, so at tick 1006 the entry is removed and
        // vented Mauls are reset.
        if (vent != null && now >= vent) {
            VENT.remove(player.getUUID());
            // This clears the heat of every vented Maul the player carries when the time comes.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack held = player.getInventory().getItem(i);
                // A heat of 5 can only come from a vent, because normal swings stop adding heat at
                // 4, so Mauls still warming up keep their heat.
                if (held.is(AshkettleItems.MAUL) && heatOf(held) >= 5F) {
                    heat(held, 0F);
                }
            }
        }
        // Based on the player's own tick count, this gives one charge point per second to each
        // Beam and Blaster stack.
        if (player.tickCount % 20 == 0) {
            regen(player);
        }
        // Any tick spent not using the Beam drops the start time.
        if (player.isUsingItem() && player.getUseItem().is(AshkettleItems.BEAM)) {
            beam(level, player, player.getUseItem());
        } else {
            BEAM_START.remove(player.getUUID());
        }
    }

    /** Per-tick global: expire scheduled magma, drive the lava pours every 10 ticks. */
    public static void tickServer(MinecraftServer server) {
        // Overworld time is the single clock for every dimension, so callers of rememberMagma must
        // pass until in that clock.
        long now = server.overworld().getGameTime();
        var it = MAGMA.iterator();
        while (it.hasNext()) {
            Magma cell = it.next();
            ServerLevel level = server.getLevel(cell.dimension);
            // A cell whose dimension is no longer loaded is dropped without clearing its block.
            if (level == null || now >= cell.until) {
                // The block is cleared only if it is still magma, so a block that was replaced in
                // the meantime stays as it is.
                if (level != null && level.getBlockState(cell.pos).is(Blocks.MAGMA_BLOCK)) {
                    level.setBlock(cell.pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
                it.remove();
                continue;
            }
            // Slow cells give 40 ticks of Slowness on every tick a player's feet block, or the
            // block under them, is the cell.
            if (cell.slow) {
                for (ServerPlayer player : level.players()) {
                    if (player.blockPosition().equals(cell.pos) || player.blockPosition().below().equals(cell.pos)) {
                        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
                    }
                }
            }
        }
        // From here on, now is always a multiple of 10, and the cycle maths in pours relies on
        // that.
        if (now % 10 != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!(player.level() instanceof ServerLevel level)) {
                continue;
            }
            // Pours run only in dimensions whose path contains "ashkettle".
            if (!level.dimension().identifier().getPath().contains("ashkettle")) {
                continue;
            }
            pours(level, player, now);
        }
    }

    /** A truced mob while the player is inside the towers structure: tells the player of the truce (true = handled). */
    public static boolean truce(ServerPlayer player, Entity target) {
        // Returning false in any case not handled here lets the caller go ahead with the normal
        // interaction.
        if (!(player.level() instanceof ServerLevel level) || !(target instanceof LivingEntity living)) {
            return false;
        }
        if (!living.entityTags().contains("mv_truce")) {
            return false;
        }
        // The truce applies only while the player's block is inside a piece of the towers
        // structure.
        if (!level.structureManager().getStructureWithPieceAt(player.blockPosition(), AshkettleMobs.TOWERS).isValid()) {
            return false;
        }
        LoamPlay.tell(player, "mineversity.ashkettle.truce");
        return true;
    }

    /** A Maul swing: heat up; at 4 vents (AoE, heat resets shortly after); otherwise wear. */
    public static void swing(ServerPlayer player, LivingEntity target) {
        // Only a Maul in the main hand counts, and only on the server.
        ItemStack stack = player.getMainHandItem();
        if (!stack.is(AshkettleItems.MAUL) || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Heat climbs 0 to 4 over four swings, with one point of wear each; the fifth swing vents,
        // sets heat to 5 and schedules the reset 6 ticks later. A swing before that reset still
        // sees 5, so it vents again and pushes the deadline back.
        float heat = heatOf(stack);
        if (heat >= 4F) {
            heat(stack, 5F);
            VENT.put(player.getUUID(), level.getGameTime() + 6);
            vent(level, player);
        } else {
            heat(stack, heat + 1F);
            // Venting swings cost no durability; only the heat-building swings wear the Maul.
            stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        }
    }

    /** Passes a bell use on to the arena. */
    public static void bell(Player player, BlockPos pos) {
        // Client-side calls are ignored.
        if (!(player instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) {
            return;
        }
        AshkettleArena.bell(level, sp, pos);
    }

    /** kilnplate fire ward & Forge-Heart halving. */
    public static boolean allow(LivingEntity victim, DamageSource source, float amount) {
        // true lets the damage go ahead and false cancels it; anything other than a player on a
        // server passes through.
        if (!(victim instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel)) {
            return true;
        }
        if (!fire(source)) {
            return true;
        }
        // A full kilnplate set cancels the fire hit and turns half of it into absorption, capped
        // at 8. Example: absorption 2 and a 10-damage hit gives 7; a further 4-damage hit gives
        // min(8, 9) = 8.
        if (kilnplate(player)) {
            float next = Math.min(8F, player.getAbsorptionAmount() + amount * 0.5F);
            player.setAbsorptionAmount(next);
            player.setRemainingFireTicks(0);
            return false;
        }
        // Forge-marked players take half damage: the original hit is cancelled and a hit of half
        // its size is applied in its place.
        var marks = player.getAttached(ModAttachments.LOAM);
        if (marks != null && marks.forge()) {
            // If this method is reached again for this player while the halved hit is being
            // applied, the hit passes unchanged instead of being halved again.
            if (HALF.contains(player.getUUID())) {
                return true;
            }
            HALF.add(player.getUUID());
            // Example: a 10-damage lava hit becomes one 5-damage hit with the same source.
            player.hurtServer(player.level(), source, amount * 0.5F);
            HALF.remove(player.getUUID());
            return false;
        }
        return true;
    }

    /** Schedules a magma block to be cleared at {@code until}; slow ones also slow players standing on them. */
    public static void rememberMagma(ServerLevel level, BlockPos pos, long until, boolean slow) {
        // Stored as an immutable copy, so later changes to a mutable position passed in cannot
        // move the cell.
        MAGMA.add(new Magma(level.dimension(), pos.immutable(), until, slow));
    }

    /** Damages an arena pillar with the player's attack damage (8 if the attribute is missing). */
    public static void hitPillar(Player player, Level level, BlockPos pos) {
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel server)) {
            return;
        }
        // The pillar block may be unregistered, so a null check comes before the state test.
        if (AshkettleBlocks.PILLAR == null || !server.getBlockState(pos).is(AshkettleBlocks.PILLAR)) {
            return;
        }
        // If the attribute is missing, a fixed 8 damage is used.
        float damage = sp.getAttribute(Attributes.ATTACK_DAMAGE) == null ? 8F
                : (float) sp.getAttributeValue(Attributes.ATTACK_DAMAGE);
        AshkettleArena.hurtPillar(server, pos, damage);
    }

    /** A Blaster shot: spends charge and fires a glob. */
    public static void blast(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // Nothing is fired and nothing is worn unless WeaponHits.payCharge accepts the cost.
        if (!WeaponHits.payCharge(player, stack, 2, 30)) {
            return;
        }
        Vec3 look = player.getLookAngle();
        // The aim is raised by 0.15 before normalising. Example: looking level along x, (1, 0.15,
        // 0) normalises to about (0.989, 0.148, 0), and times 1.35 that is about (1.335, 0.2, 0).
        Vec3 velocity = new Vec3(look.x, look.y + 0.15D, look.z).normalize().scale(1.35D);
        AshkettleShot.glob(level, player, player.getEyePosition(), velocity, 21F, false);
        level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.8F, 1F);
        stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
    }

    /** A Javelin throw. */
    public static void javelin(ServerLevel level, ServerPlayer player) {
        // The throw speed is the look direction scaled to length 1.6.
        Vec3 look = player.getLookAngle().scale(1.6D);
        AshkettleShot.javelin(level, player, player.getEyePosition(), look);
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(),
                SoundSource.PLAYERS, 0.9F, 1F);
        player.getMainHandItem().hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
    }

    /** The Forge Scepter: mana drops an anvil on the block the player looks at. */
    public static void scepter(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // The ray reaches up to 24 blocks and ignores fluids.
        net.minecraft.world.phys.HitResult hit = player.pick(24D, 1F, false);
        // A result of type MISS is rejected even when it is a BlockHitResult.
        if (!(hit instanceof BlockHitResult bhr) || hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
            return;
        }
        // Mana is spent only after a target block is found, so a miss costs nothing.
        if (!LoreService.spendMana(player, 20D)) {
            return;
        }
        AshkettleShot.anvil(level, player, bhr.getBlockPos());
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.PLAYERS, 0.8F, 0.9F);
        stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
    }

    /** Forge-Heart: consume the relic and mark the player, raising max health.
     *  Returns whether it took (so the item consumes only then). */
    public static boolean useRelic(ServerPlayer player, ItemStack stack) {
        // A player with no attachment is treated as having no marks.
        LoamMarks marks = player.getAttached(ModAttachments.LOAM);
        if (marks == null) {
            marks = LoamMarks.EMPTY;
        }
        // The relic takes only once; a second use returns false and leaves the stack as it is.
        if (marks.forge()) {
            return false;
        }
        // The mark must be set before hearts runs, so that hearts sees it and adds 4 max health at
        // once.
        player.setAttached(ModAttachments.LOAM, marks.withForge());
        stack.shrink(1);
        hearts(player);
        return true;
    }

    /** Gauntlet in the offhand: smelts the drops of a tagged block; false cancels the normal break. */
    public static boolean smelt(Level level, Player player, BlockPos pos, BlockState state) {
        // true lets the normal break and its drops go ahead.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return true;
        }
        ItemStack offhand = player.getOffhandItem();
        if (!offhand.is(AshkettleItems.GAUNTLET) || !state.is(SMELT)) {
            return true;
        }
        // The loot is rolled with the main-hand tool, so that tool's effect on drops still applies
        // before smelting.
        List<ItemStack> drops = Block.getDrops(state, server, pos, level.getBlockEntity(pos),
                player, player.getMainHandItem());
        boolean cooked = false;
        float xp = 0F;
        List<ItemStack> plain = new ArrayList<>();
        for (ItemStack drop : drops) {
            // Each drop stack is matched against smelting recipes on its own, so a mixed drop can
            // be partly cooked.
            Optional<RecipeHolder<SmeltingRecipe>> recipe = RECIPES.getRecipeFor(
                    new SingleRecipeInput(drop), server);
            if (recipe.isEmpty()) {
                plain.add(drop);
                continue;
            }
            // The copy keeps later count changes off the stack the recipe returned.
            ItemStack result = recipe.get().value().assemble(new SingleRecipeInput(drop)).copy();
            if (result.isEmpty()) {
                plain.add(drop);
                continue;
            }
            // The output count follows the drop, not the recipe. Example: 3 raw items yield 3
            // smelted items, and an empty count still yields 1.
            result.setCount(Math.max(1, drop.getCount()));
            Block.popResource(server, pos, result);
            xp += recipe.get().value().experience();
            cooked = true;
            // The gauntlet takes one point of wear per cooked drop stack.
            offhand.hurtAndBreak(1, sp, EquipmentSlot.OFFHAND);
        }
        // If nothing could be cooked, the vanilla break handles all the drops.
        if (!cooked) {
            return true;
        }
        // Uncooked drops are popped only when the break is being taken over, so they are not
        // dropped twice.
        for (ItemStack drop : plain) {
            Block.popResource(server, pos, drop);
        }
        if (xp > 0F) {
            // Recipe experience is summed, then rounded up: two 0.7 recipes give 2 points.
            sp.giveExperiencePoints(Mth.ceil(xp));
        }
        // Destroyed without drops because every drop was already popped; returning false stops the
        // normal break from dropping them again.
        server.destroyBlock(pos, false);
        return false;
    }

    // ----- beam -----

    private static void beam(ServerLevel level, ServerPlayer player, ItemStack stack) {
        long now = level.getGameTime();
        // putIfAbsent keeps the first tick of the hold as the start.
        BEAM_START.putIfAbsent(player.getUUID(), now);
        // Example: a hold started at 1000 is stopped at 1120 and the Beam goes on a 50-tick
        // cooldown.
        if (now - BEAM_START.get(player.getUUID()) >= 120) {
            player.stopUsingItem();
            player.getCooldowns().addCooldown(stack, 50);
            BEAM_START.remove(player.getUUID());
            return;
        }
        // The use-tick count sets the cadence: charge every 10 ticks, a damage pulse every 4
        // ticks, sound every 8 ticks.
        int t = player.getTicksUsingItem();
        if (t % 10 == 0 && !WeaponHits.payCharge(player, stack, 1, 30)) {
            player.stopUsingItem();
            return;
        }
        if (t % 4 != 0) {
            return;
        }
        Vec3 look = player.getLookAngle();
        Vec3 start = player.getEyePosition();
        // When water breaks the ray, that pulse does no damage and draws no flames.
        if (quench(level, player, start, look)) {
            return;
        }
        DamageSource source = beam(level, player);
        // Targets are taken from a box, then filtered to within 10 blocks of the eye and a cone
        // where dot >= 0.75, about 41 degrees off the aim.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(10D), e -> e != player && e.isAlive())) {
            Vec3 toward = target.getEyePosition().subtract(start);
            double dist = toward.length();
            // The lower bound skips targets almost at the eye, where normalising the offset would
            // be meaningless.
            if (dist > 10D || dist < 0.1D) {
                continue;
            }
            if (look.dot(toward.normalize()) < 0.75D) {
                continue;
            }
            // Each pulse deals 6 damage and sets 80 ticks of burning.
            target.hurtServer(level, source, 6F);
            target.setRemainingFireTicks(80);
        }
        // The flames are drawn one block apart, from 1 to 10 blocks along the aim.
        for (int i = 1; i <= 10; i++) {
            Vec3 at = start.add(look.scale(i));
            level.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 2, 0.1D, 0.1D, 0.1D, 0.0D);
        }
        // Every 8 ticks means the sound plays on every other pulse.
        if (t % 8 == 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.FIRE_AMBIENT,
                    SoundSource.PLAYERS, 0.4F, 1F);
        }
    }

    /** The Beam quenches water: a steam cloud where the fluid breaks the ray, and it stops there. */
    private static boolean quench(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 look) {
        // SOURCE_ONLY means only source water stops the ray; flowing water is passed through.
        var hit = level.clip(
                new ClipContext(start, start.add(look.scale(10D)), ClipContext.Block.OUTLINE,
                        ClipContext.Fluid.SOURCE_ONLY, player));
        // If the ray's first hit is not water, such as a solid block, the beam goes on as normal.
        if (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
            return false;
        }
        if (!level.getFluidState(hit.getBlockPos()).is(net.minecraft.tags.FluidTags.WATER)) {
            return false;
        }
        Vec3 at = hit.getLocation();
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 0.4D, at.z, 16, 1.2D, 0.4D, 1.2D, 0.02D);
        level.playSound(null, net.minecraft.core.BlockPos.containing(at), SoundEvents.LAVA_EXTINGUISH,
                SoundSource.PLAYERS, 0.6F, 1F);
        // The steam blinds players within three blocks of where the ray hit.
        for (ServerPlayer near : level.players()) {
            // The squared distance below 9 is the three-block radius.
            if (near.position().distanceToSqr(at) < 9D) {
                near.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 20, 0));
            }
        }
        return true;
    }

    // ----- helpers -----

    private static void vent(ServerLevel level, ServerPlayer player) {
        // The vent hits targets whose feet are within 5 blocks of the player's feet and inside a
        // cone where dot >= 0.5, about 60 degrees off the aim.
        Vec3 look = player.getLookAngle();
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(5D), e -> e != player && e.isAlive())) {
            Vec3 toward = target.position().subtract(player.position());
            double dist = toward.length();
            if (dist > 5D || dist < 0.1D) {
                continue;
            }
            if (look.dot(toward.normalize()) < 0.5D) {
                continue;
            }
            // Each target takes 32 player-attack damage, 80 ticks of burning and a second of
            // Slowness.
            target.hurtServer(level, level.damageSources().playerAttack(player), 32F);
            target.setRemainingFireTicks(80);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 0));
        }
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getEyeY(), player.getZ(),
                20, 0.6D, 0.3D, 0.6D, 0.04D);
        level.sendParticles(ParticleTypes.LAVA, player.getX(), player.getEyeY(), player.getZ(),
                8, 0.4D, 0.2D, 0.4D, 0.02D);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getEyeY(), player.getZ(),
                8, 0.3D, 0.2D, 0.3D, 0.01D);
        level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 0.8F, 0.7F);
        level.playSound(null, player.blockPosition(), SoundEvents.BLASTFURNACE_FIRE_CRACKLE,
                SoundSource.PLAYERS, 0.8F, 1F);
        level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 0.8F, 1F);
    }

    /** Lava pours: markers tagged {@code mv_lava_pour} near a player run a staggered cycle, burning players below while pouring. */
    private static void pours(ServerLevel level, ServerPlayer anchor, long now) {
        for (Entity marker : level.getEntitiesOfClass(Entity.class,
                anchor.getBoundingBox().inflate(48D), e ->
                        e.getType() == EntityTypes.MARKER && e.entityTags().contains("mv_lava_pour"))) {
            // Each marker runs an 80-tick cycle: it pours for the first 30 ticks over a 4 by 4
            // block square.
            int period = 8 * 10;
            int spout = 30;
            int side = 4;
            // Markers are staggered by 20 ticks per id mod 4. Example: id 7 gives offset 60, so at
            // now = 100 the cycle is (160 mod 80) = 0 and pouring begins.
            int offset = (int) ((long) Math.floorMod(marker.getId(), 4) * 20L);
            long cycle = Math.floorMod(now + offset, period);
            BlockPos origin = marker.blockPosition();
            // The last 20 ticks of the cycle (steps 60 and 70) show warning flames before the next
            // pour.
            if (cycle >= period - 20L) {
                level.sendParticles(ParticleTypes.FLAME, origin.getX() + 0.5D, origin.getY(),
                        origin.getZ() + 0.5D, 2, 0.2D, 0.1D, 0.2D, 0.01D);
            }
            // Because now steps by 10, the pouring steps are cycle 0, 10 and 20.
            if (cycle >= spout) {
                continue;
            }
            // The floor height is read only at the marker's own column and used for the whole
            // square.
            int floor = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    origin.getX(), origin.getZ());
            for (int dx = 0; dx < side; dx++) {
                for (int dz = 0; dz < side; dz++) {
                    double x = origin.getX() + dx + 0.5D;
                    double z = origin.getZ() + dz + 0.5D;
                    level.sendParticles(ParticleTypes.DRIPPING_LAVA, x, origin.getY(), z, 1, 0.1D, 0D, 0.1D, 0D);
                    level.sendParticles(ParticleTypes.FALLING_LAVA, x, origin.getY() - 0.5D, z, 1, 0.05D, 0.4D, 0.05D, 0D);
                }
            }
            // Damage lands only on cycle 0 and 20, which is two hits per pour.
            if (cycle % 20 != 0) {
                continue;
            }
            // The hit box runs from that floor up to the marker across the 4 by 4 square.
            AABB column = new AABB(origin.getX(), floor, origin.getZ(),
                    origin.getX() + side, origin.getY(), origin.getZ() + side);
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, column)) {
                player.hurtServer(level, level.damageSources().lava(), 6F);
                player.setRemainingFireTicks(80);
            }
        }
    }

    /**
     * Adds or removes the 4-point max-health modifier to match the forge mark, and does nothing
     * when it already matches.
     */
    private static void hearts(ServerPlayer player) {
        AttributeInstance max = player.getAttribute(Attributes.MAX_HEALTH);
        if (max == null) {
            return;
        }
        var marks = player.getAttached(ModAttachments.LOAM);
        boolean on = marks != null && marks.forge();
        if (on && !max.hasModifier(HEARTS)) {
            max.addPermanentModifier(new AttributeModifier(HEARTS, 4D, AttributeModifier.Operation.ADD_VALUE));
        } else if (!on && max.hasModifier(HEARTS)) {
            max.removeModifier(HEARTS);
        }
    }

    private static void embers(ServerLevel level, ServerPlayer player) {
        // The fragment item is looked up by id on every call, and nothing happens if the lookup
        // finds no item.
        Item ember = BuiltInRegistries.ITEM.getValue(Mineversity.id("ember_fragment"));
        if (ember == null) {
            return;
        }
        // Ember fragments within 32 blocks of any player never despawn.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class,
                player.getBoundingBox().inflate(32D))) {
            if (item.getItem().is(ember)) {
                item.setUnlimitedLifetime();
            }
        }
    }

    private static void regen(ServerPlayer player) {
        // While a Beam is being used, no stack recharges, Blasters included.
        if (player.isUsingItem() && player.getUseItem().is(AshkettleItems.BEAM)) {
            return;
        }
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.is(AshkettleItems.BEAM) && !stack.is(AshkettleItems.BLASTER)) {
                continue;
            }
            // A stack with no charge component counts as full. Example: a charge of 27 reaches 30
            // after three seconds.
            int charge = stack.getOrDefault(LoamItems.CHARGE, 30);
            if (charge < 30) {
                stack.set(LoamItems.CHARGE, charge + 1);
            }
        }
    }

    private static void heat(ItemStack stack, float value) {
        if (stack.isEmpty()) {
            return;
        }
        // Replaces the whole component, keeping only the heat float and clearing any flags,
        // strings or colours on it.
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(value), List.of(), List.of(), List.of()));
    }

    private static float heatOf(ItemStack stack) {
        CustomModelData data = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        // A stack with no model data, or with no floats in it, is cold.
        if (data == null || data.floats().isEmpty()) {
            return 0F;
        }
        return data.floats().getFirst();
    }

    /**
     * All four armour slots must hold items whose registry path starts with "kilnplate_", in any
     * namespace; an empty slot fails the test.
     */
    private static boolean kilnplate(Player player) {
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            Identifier key = BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slot).getItem());
            if (key == null || !key.getPath().startsWith("kilnplate_")) {
                return false;
            }
        }
        return true;
    }

    private static boolean fire(DamageSource source) {
        // The vanilla fire tag is checked first, before any name test.
        if (source.is(DamageTypeTags.IS_FIRE)) {
            return true;
        }
        // Damage types outside the fire tag still count if their path contains "lava", "fire"
        // (but not "firework") or "hot_floor", in any namespace.
        Identifier key = source.typeHolder().unwrapKey().map(ResourceKey::identifier).orElse(null);
        if (key == null) {
            return false;
        }
        String path = key.getPath();
        return path.contains("lava") || (path.contains("fire") && !path.contains("firework"))
                || path.contains("hot_floor");
    }

    /**
     * If the beam damage type is missing, the lookup throws and plain player-attack damage is used
     * instead.
     */
    private static DamageSource beam(ServerLevel level, Player player) {
        try {
            return new DamageSource(level.registryAccess()
                    .lookupOrThrow(Registries.DAMAGE_TYPE)
                    .getOrThrow(BEAM), player);
        } catch (RuntimeException missing) {
            return level.damageSources().playerAttack(player);
        }
    }
}
