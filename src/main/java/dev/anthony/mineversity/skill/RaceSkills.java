/*
 * Gives each player a race-based skill kit and runs the race-only skills. applyKit rewrites the
 * skill list and active skill stored in the player's LoreData attachment. use routes a skill id to
 * its effect, mostly through cast into ModSkills.cast with a fixed cooldown; Arc and Holy Light
 * start their own cooldowns. Bash and Home Run work in two steps: arm sets a boolean in the
 * LoreData flags, and a later onMeleeHit or consumeHomeRun reads it and clears it. All persistent
 * state goes through LoreService.get and LoreService.save.
 */
package dev.anthony.mineversity.skill;

import dev.anthony.mineversity.effect.EffectCombat;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.lore.FaithPoints;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.util.Look;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Race-specific skill kits and activation. */
public final class RaceSkills {

    private RaceSkills() {}

    // ---- Race-specific skill ids ----
    public static final String MOVING_FORGE = "moving_forge";
    public static final String DETECTION = "detection";
    public static final String NATURES_BLESSING = "natures_blessing";
    public static final String NATURES_SHIELD = "natures_shield";
    public static final String POLYMORPH = "polymorph";
    public static final String BLITZ = "blitz";
    public static final String BASH = "bash";
    public static final String ROAR = "roar";
    public static final String VANISH = "vanish";
    public static final String POCKET_ARROW = "pocket_arrow";
    public static final String PEARL = "pearl";
    public static final String ARC = "arc";
    public static final String HOLY_LIGHT = "holy_light";
    public static final String SPIRIT_FORM = "spirit_form";
    public static final String HEAVY_METAL = "heavy_metal";
    public static final String CONDENSE = "condense";
    public static final String HOME_RUN = "home_run";

    /**
     * TIMED holds the ids with a cast cooldown, and TOGGLES holds on/off skills that use() does
     * not handle and so return false there. ROAR is in neither list, so allRaceSkills adds it
     * separately.
     */
    public static final List<String> TIMED = List.of(
            DETECTION, NATURES_BLESSING, NATURES_SHIELD,
            BLITZ, BASH, VANISH, POCKET_ARROW, PEARL, ARC, HOLY_LIGHT, SPIRIT_FORM, HOME_RUN);
    public static final List<String> TOGGLES = List.of(MOVING_FORGE, POLYMORPH, HEAVY_METAL, CONDENSE);

    /**
     * Generic skills that applyKit removes from every non-human race.
     */
    private static final Set<String> DEFAULTS = Set.of("dash", "sky_step", "critical_focus");

    /**
     * Flag keys in LoreData.flags() that mark a one-shot attack as armed; arm sets them and
     * consumeArm clears them.
     */
    private static final String BASH_ARMED = "bash_armed";
    private static final String HOME_ARMED = "home_run_armed";

    // ---- Validation / rolls ----
    public static boolean valid(String race) {
        // A null race is invalid; otherwise the race must exactly match an entry in
        // LoreData.RACES.
        if (race == null) return false;
        for (String r : LoreData.RACES) if (r.equals(race)) return true;
        return false;
    }

    /**
     * Picks uniformly from LoreData.RACES, so that array must not be empty or nextInt throws.
     */
    public static String rollRace(RandomSource random) {
        return LoreData.RACES[random.nextInt(LoreData.RACES.length)];
    }

    private static final String[] FORMS = {"fox", "chicken", "rabbit", "pig"};

    /** Random fairy polymorph form. */
    public static String rollForm(RandomSource random) {
        return FORMS[random.nextInt(FORMS.length)];
    }

    /**
     * Null or empty counts as human; otherwise only the first letter is capitalized, e.g. "orc"
     * becomes "Orc".
     */
    public static String pretty(String race) {
        if (race == null || race.isEmpty()) return "Human";
        return Character.toUpperCase(race.charAt(0)) + race.substring(1);
    }

    // ---- Starter kits ----
    public static List<String> starters(String race) {
        // A switch on a null String throws, so callers pass a checked race; applyKit falls back to
        // "human" first. Any unmatched race, including "human", gets a copy of the generic starter
        // skills.
        return switch (race) {
            case "dwarf" -> List.of(MOVING_FORGE, DETECTION);
            case "fairy" -> List.of(NATURES_BLESSING, NATURES_SHIELD, POLYMORPH);
            case "orc" -> List.of(BLITZ, BASH, ROAR);
            case "elf" -> List.of(VANISH, POCKET_ARROW, PEARL);
            case "angel" -> List.of(ARC, HOLY_LIGHT, SPIRIT_FORM);
            case "giant" -> List.of(HEAVY_METAL, CONDENSE, HOME_RUN);
            case "demon" -> List.of();
            default -> new ArrayList<>(LoreData.STARTER_SKILLS); // human keeps the default starters
        };
    }

    /**
     * Every race-specific id: the 12 timed, the 4 toggles and ROAR, 17 in all.
     */
    private static List<String> allRaceSkills() {
        List<String> all = new ArrayList<>();
        all.addAll(TIMED);
        all.addAll(TOGGLES);
        all.add(ROAR);
        return all;
    }

    /** Replace race skills with the race's kit, keeping the active skill if it is still owned. */
    public static void applyKit(ServerPlayer player) {
        LoreData data = player.getAttached(ModAttachments.LORE);
        if (data == null) return;
        // An unknown or missing race is handled as human, which keeps the generic starters.
        String race = valid(data.race()) ? data.race() : "human";
        // Roll the fairy polymorph form if not already set.
        if ("fairy".equals(race) && (data.polymorph() == null || data.polymorph().isEmpty())) {
            data = data.withPolymorph(rollForm(player.getRandom()));
        }
        List<String> kit = starters(race);
        Set<String> strip = new HashSet<>(allRaceSkills());
        // For a human only the race skills are stripped, so the default skills survive.
        if (!"human".equals(race)) strip.addAll(DEFAULTS); // only humans keep default skills
        List<String> next = new ArrayList<>(kit);
        // The kit comes first, then the old skills that are not stripped, in their old order and
        // without duplicates. For an orc owning [dash, x, blitz], next becomes [blitz, bash, roar,
        // x]: dash is stripped and blitz is already in the kit.
        for (String s : data.skills()) {
            if (strip.contains(s)) continue;
            if (!next.contains(s)) next.add(s);
        }
        String active = data.activeSkill();
        // An active skill that was removed falls back to the first skill in the new list, or "" if
        // the list is empty (a demon with no other skills).
        if (active == null || !next.contains(active)) active = next.isEmpty() ? "" : next.get(0);
        data.flags().putBoolean("race_kit", true);
        // One save writes the rolled polymorph form, the new skills and the race_kit flag.
        LoreService.save(player, data.withSkills(next, active));
    }

    // ---- Activation ----
    /** Returns true if {@code skillId} was a race skill and handled here. */
    public static boolean use(ServerPlayer player, String skillId) {
        // Toggle ids and unknown ids fall to default and return false, so the caller must handle
        // them elsewhere.
        switch (skillId) {
            case DETECTION -> cast(player, skillId, 900, () -> detection(player));
            case NATURES_BLESSING -> cast(player, skillId, 100, () -> blessing(player));
            case NATURES_SHIELD -> cast(player, skillId, 200, () -> shield(player));
            case BLITZ -> cast(player, skillId, 300, () -> blitz(player));
            case BASH -> cast(player, skillId, 500, () -> arm(player, BASH_ARMED));
            case ROAR -> cast(player, skillId, 0, () -> roar(player));
            case VANISH -> cast(player, skillId, 120, () -> player.addEffect(
                    new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0)));
            case POCKET_ARROW -> cast(player, skillId, 100, () -> pocketArrow(player));
            case PEARL -> cast(player, skillId, 300, () -> pearl(player));
            case ARC -> arc(player);               // manages its own costs + cooldown
            case HOLY_LIGHT -> holyLight(player);  // manages its own cooldown
            case SPIRIT_FORM -> cast(player, skillId, 4800, () -> spirit(player));
            case HOME_RUN -> cast(player, skillId, 600, () -> arm(player, HOME_ARMED));
            default -> { return false; }
        }
        return true;
    }

    /** MovingForge: syncs race passives and opens an anvil GUI. */
    public static void openForge(ServerPlayer player) {
        // The passives are synced before the anvil opens, and the anvil is bound to the player's
        // current position.
        RacePassives.sync(player, true);
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new AnvilMenu(id, inv,
                        ContainerLevelAccess.create(player.level(), player.blockPosition())),
                Component.literal("MovingForge")));
    }

    // ---- Giant home run ----
    /** Consume the armed home-run flag, if set. */
    public static boolean consumeHomeRun(ServerPlayer player) {
        return consumeArm(player, HOME_ARMED);
    }

    // ---- Bash: dizzy the NEXT melee victim ----
    /** Orc Bash: dizzy the next melee victim. */
    public static void onMeleeHit(ServerPlayer attacker, LivingEntity victim) {
        // The flag is cleared on the first melee hit after arming, so only that one victim gets 60
        // ticks of DIZZY.
        if (!consumeArm(attacker, BASH_ARMED)) return;
        victim.addEffect(new MobEffectInstance(ModEffects.DIZZY, 60, 0));
    }

    /** Read-then-clear an arm flag; return whether it was set. */
    private static boolean consumeArm(ServerPlayer player, String flag) {
        LoreData data = LoreService.get(player);
        // A missing flag reads as false, so calling this without arming leaves the data untouched.
        if (!data.flags().getBooleanOr(flag, false)) return false;
        data.flags().putBoolean(flag, false);
        LoreService.save(player, data);
        return true;
    }

    /**
     * All race casts pass 0.0 and the given cooldown to ModSkills.cast, which decides whether the
     * effect runs.
     */
    private static void cast(ServerPlayer p, String id, int cooldown, Runnable effect) {
        ModSkills.cast(p, id, 0.0, cooldown, effect);
    }

    /** Arm a one-shot flag and play the wind-up sound. */
    private static void arm(ServerPlayer player, String flag) {
        LoreData data = LoreService.get(player);
        // Saving the flag alone does not fire the attack; a later consume call must read it.
        data.flags().putBoolean(flag, true);
        LoreService.save(player, data);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.8F, 0.7F);
    }

    // ---- Effects ----
    private static void detection(ServerPlayer p) {
        ServerLevel level = p.level();
        // The box is widened by 15 and then filtered by true distance, so only living entities
        // within 15 blocks glow, for 200 ticks. The caster is excluded.
        AABB box = p.getBoundingBox().inflate(15);
        for (Entity e : level.getEntities(p, box, e -> e instanceof LivingEntity && e.distanceTo(p) <= 15)) {
            ((LivingEntity) e).addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0));
        }
        level.playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    private static void blessing(ServerPlayer p) {
        // 7x3x7 around the player: grow crops or water plants with infinite bone meal;
        // breed nearby adult animals and heal living entities close by.
        ServerLevel level = p.level();
        BlockPos c = p.blockPosition();
        ItemStack bone = new ItemStack(Items.BONE_MEAL, 64);
        // Covers 7 by 3 by 7, that is 147 positions. Water-plant growth is tried only where crop
        // growth returned false.
        for (BlockPos pos : BlockPos.betweenClosed(c.offset(-3, -1, -3), c.offset(3, 1, 3))) {
            if (!BoneMealItem.growCrop(bone, level, pos)) {
                BoneMealItem.growWaterPlant(bone, level, pos, Direction.UP);
            }
            // Growth uses up the stack, so it is replaced once empty and never runs out during the
            // sweep.
            if (bone.isEmpty()) bone = new ItemStack(Items.BONE_MEAL, 64); // stay infinite
        }
        AABB box = p.getBoundingBox().inflate(8);
        for (Entity e : level.getEntities(p, box, e -> e instanceof LivingEntity && e.distanceTo(p) <= 8)) {
            // Age 0 marks an adult, so only adults that can enter love mode are set to breed.
            // Entities within 3 of the 8-block range also heal 2 HP.
            if (e instanceof Animal a && a.getAge() == 0 && a.canFallInLove()) a.setInLove(p);
            if (e.distanceTo(p) <= 3) ((LivingEntity) e).heal(2f); // heal 1 heart nearby
        }
        p.heal(2f); // +1 heart self
        level.playSound(null, p.blockPosition(), SoundEvents.BONE_MEAL_USE, SoundSource.PLAYERS, 1F, 1F);
    }

    /** 3x3 persistent oak-leaf barrier 1 block out in the facing direction, 3 high. */
    private static void shield(ServerPlayer p) {
        ServerLevel level = p.level();
        Direction face = p.getDirection();
        Direction right = face.getClockWise();
        BlockPos center = p.blockPosition().relative(face, 1);
        BlockState leaves = Blocks.OAK_LEAVES
                .defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        // Builds a 3 wide by 3 high wall, 9 positions, centred one block ahead and spread along
        // the clockwise side of the facing.
        for (int w = -1; w <= 1; w++) { // across
            for (int h = 0; h <= 2; h++) { // height
                BlockPos pos = center.relative(right, w).above(h);
                var state = level.getBlockState(pos);
                // Occupied or fluid positions are skipped, so the wall can have gaps. PERSISTENT
                // keeps the placed leaves from decaying.
                if (state.isAir() && state.getFluidState().isEmpty()) { // place into empty air only
                    level.setBlock(pos, leaves, Block.UPDATE_ALL);
                }
            }
        }
        level.playSound(null, p.blockPosition(), SoundEvents.GRASS_PLACE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void blitz(ServerPlayer p) {
        // heavy lunge forward, knock up + dizzy mobs in melee range
        Vec3 look = p.getLookAngle();
        // A near-zero look vector cannot be normalized, so the lunge is skipped and the knock-up
        // still runs.
        if (look.lengthSqr() > 1.0E-8) {
            look = look.normalize();
            // Only the horizontal part of the look direction is used, scaled to 1.35, with a small
            // fixed upward 0.18. The fall distance is reset so the lunge does not cause fall
            // damage.
            p.setDeltaMovement(look.x * 1.35, 0.18, look.z * 1.35);
            p.syncVelocity = true;
            p.resetFallDistance();
        }
        ServerLevel level = p.level();
        AABB box = p.getBoundingBox().inflate(3.0);
        // Only Mob instances are affected, so other players are not launched. Each keeps its
        // horizontal motion and gets vertical speed 0.65.
        for (Entity e : level.getEntities(p, box, e -> e instanceof Mob && e.distanceTo(p) <= 3.0)) {
            Mob m = (Mob) e;
            m.setDeltaMovement(m.getDeltaMovement().x, 0.65, m.getDeltaMovement().z); // launch upward
            m.syncVelocity = true;
            m.addEffect(new MobEffectInstance(ModEffects.DIZZY, 40, 0)); // 2 seconds
        }
        level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    private static void roar(ServerPlayer p) {
        ServerLevel level = p.level();
        AABB box = p.getBoundingBox().inflate(10.0);
        // FEAR lasts 100 ticks on mobs within 10 blocks; players are not Mobs and are unaffected.
        for (Entity e : level.getEntities(p, box, e -> e instanceof Mob && e.distanceTo(p) <= 10.0)) {
            ((Mob) e).addEffect(new MobEffectInstance(ModEffects.FEAR, 100, 0));
        }
        level.playSound(null, p.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.8F, 1.1F);
    }

    /** PocketArrow: a non-retrievable {@code crit} arrow fired along the player's look. */
    private static void pocketArrow(ServerPlayer p) {
        ServerLevel level = p.level();
        ItemStack ammo = new ItemStack(Items.ARROW);
        Arrow arrow = new Arrow(level, p, ammo, p.getWeaponItem());
        // Fired at speed 3.0 with inaccuracy 1.0 along the player's pitch and yaw, with the
        // player's weapon passed as the firing weapon.
        arrow.shootFromRotation(p, p.getXRot(), p.getYRot(), 0.0F, 3.0F, 1.0F);
        arrow.setCritArrow(true);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED; // can't be retrieved
        level.addFreshEntity(arrow);
        level.playSound(null, p.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1F, 1F);
    }

    /** EnderPearl: a thrown ender pearl (teleports on landing). */
    private static void pearl(ServerPlayer p) {
        ServerLevel level = p.level();
        ThrownEnderpearl pearl = new ThrownEnderpearl(level, p, new ItemStack(Items.ENDER_PEARL));
        // Thrown at speed 1.5, half the Pocket Arrow speed, with the player as owner.
        pearl.shootFromRotation(p, p.getXRot(), p.getYRot(), 0.0F, 1.5F, 1.0F);
        level.addFreshEntity(pearl);
        level.playSound(null, p.blockPosition(), SoundEvents.ENDER_PEARL_THROW, SoundSource.PLAYERS, 1F, 1F);
    }

    // ---- Angel: Arc / Holy Light ----
    /** Arc: 50% mana, damage = faithPoints, vs demons (incl. Demon-race) & undead; 30s. */
    private static void arc(ServerPlayer p) {
        LoreData data = LoreService.get(p);
        // Half the current mana, rounded to two decimals, e.g. 37.25 gives 18.625, then 1862.5
        // after scaling, rounding to 1863, so a cost of 18.63.
        double cost = Math.round(data.mana() * 0.5 * 100.0) / 100.0;
        // With zero mana the cost is 0 and spending is skipped, so the skill still fires. A failed
        // spend returns before the cooldown starts.
        if (cost > 0 && !LoreService.spendMana(p, cost)) {
            p.sendSystemMessage(Component.translatable("skill.mineversity.mana"), true);
            return;
        }
        // Faith points are read again after the spend, and damage is never below 1.
        float dmg = (float) Math.max(1.0, LoreService.get(p).faithPoints());
        ServerLevel level = p.level();
        AABB box = p.getBoundingBox().inflate(3.0);
        for (Entity e : level.getEntities(p, box, e -> e instanceof LivingEntity && e.distanceTo(p) <= 3.0)) {
            LivingEntity le = (LivingEntity) e;
            // A target counts as a demon by FaithPoints.demon, or as a player of the demon race.
            // Other entities, including allies, take no damage unless undead.
            boolean demon = FaithPoints.demon(le)
                    || (le instanceof ServerPlayer sp && FaithPoints.demonRace(sp));
            if (demon || EffectCombat.isUndead(le)) {
                le.hurt(level.damageSources().magic(), dmg);
            }
        }
        level.playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7F, 1.4F);
        ModSkills.startCooldown(p, ARC, 600);
    }

    /** HolyLight: heal +5 hearts (10 HP) on the entity in crosshair; 30s. */
    private static void holyLight(ServerPlayer p) {
        LivingEntity target = Look.lookTarget(p, 24);
        // Without a target within 24 blocks, nothing heals and no cooldown starts, so the player
        // can retry at once.
        if (target == null) {
            p.sendSystemMessage(Component.literal("No target."), true);
            return;
        }
        target.heal(10f);
        p.level().playSound(null, target.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.6F, 1.6F);
        ModSkills.startCooldown(p, HOLY_LIGHT, 600);
    }

    /** SpiritForm: remember the current game mode, then switch to spectator. */
    private static void spirit(ServerPlayer p) {
        LoreData data = LoreService.get(p);
        // The old mode is stored only when the player is not already a spectator, so a repeat cast
        // cannot overwrite it with spectator.
        if (p.gameMode() != GameType.SPECTATOR) {
            data.flags().putString("spirit_mode", p.gameMode().getName());
        }
        data.flags().putInt("spirit_left", 100);
        LoreService.save(p, data);
        // The flags are saved before the mode switch, so the stored mode exists before the player
        // becomes a spectator.
        p.setGameMode(GameType.SPECTATOR);
    }
}
