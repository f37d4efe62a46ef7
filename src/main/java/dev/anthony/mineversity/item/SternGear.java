/*
 * Defines one item class that backs many special armour pieces, swords and tools. Each instance
 * carries a Kind, and that Kind drives both of its behaviours. On a melee hit, hurtEnemy applies
 * effects server-side. On right-click, use checks GearCombat.ready, then cast runs the matching
 * static ability, and only an ability that reports success leads to GearCombat.cool with that
 * Kind's cooldown in seconds. register() fills the public static item fields through
 * ModItems.register, so those fields stay null until it has run. The nested LockcageBow is a
 * separate BowItem registered here too.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.MarkEffects;
import dev.anthony.mineversity.entity.GearVisuals;
import dev.anthony.mineversity.particle.GearParticles;
import dev.anthony.mineversity.util.Look;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Data-driven special gear: armor, weapons and tools in one class, where each item's
 * {@link Kind} selects its on-hit effect, its active ability and that ability's cooldown.
 */
public final class SternGear extends Item {

    /**
     * Set only by register(); until then each holds null, and anything reading them, such as
     * eatingFaster with MAW, sees null.
     */
    public static Item SWAPSCAR, ODDS, PUPPET, DOSE, BOOM, DREAD, MAW, SOLAR,
            IRONSCRIPT, LOCKCAGE, MIGHT, DOUBT, HORN, STARLET, BOLT, DREAM, GALE, PHASE, ECHO,
            CORPSE, FORESIGHT, MIRACLE, VANISH, OVERKILL;

    /**
     * Fixed per instance; every switch in the on-hit, active and cooldown paths branches on it.
     */
    private final Kind kind;

    public SternGear(Kind kind, Item.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    /**
     * Registers armour through armor(), blades through sword(), staff-like items through tool(),
     * and the axe and bow directly. Each repair item is looked up by id in ModItems.BY_ID at the
     * moment of the call, so the essence items should already be registered when this runs.
     */
    public static void register() {
        // These nine armour Kinds must match the list in isArmor(), or use() would not let
        // right-click equip them.
        SWAPSCAR   = armor("swapscar_mirror", Kind.SWAPSCAR, ArmorType.CHESTPLATE, ArmorMaterials.IRON, "darkness_essence");
        DREAD      = armor("dread_visage_helm", Kind.DREAD, ArmorType.HELMET, ArmorMaterials.IRON, "darkness_essence");
        MAW        = armor("mawplate", Kind.MAW, ArmorType.CHESTPLATE, ArmorMaterials.IRON, "demonic_essence");
        IRONSCRIPT = armor("ironscript_plate", Kind.IRONSCRIPT, ArmorType.CHESTPLATE, ArmorMaterials.NETHERITE, "earth_essence");
        STARLET    = armor("starlet_cape", Kind.STARLET, ArmorType.CHESTPLATE, ArmorMaterials.LEATHER, "galaxy_essence");
        GALE       = armor("galeweave_cloak", Kind.GALE, ArmorType.CHESTPLATE, ArmorMaterials.LEATHER, "wind_essence");
        FORESIGHT  = armor("foresight_circlet", Kind.FORESIGHT, ArmorType.HELMET, ArmorMaterials.GOLD, "light_essence");
        MIRACLE    = armor("miracleband", Kind.MIRACLE, ArmorType.BOOTS, ArmorMaterials.GOLD, "life_essence");
        VANISH     = armor("vanishing_greaves", Kind.VANISH, ArmorType.BOOTS, ArmorMaterials.LEATHER, "darkness_essence");

        ODDS     = sword("oddsblade", Kind.ODDS, 5f, -2.4f, "essence_of_greed");
        DOSE     = sword("dose_cleaver", Kind.DOSE, 6f, -2.5f, "disease_essence");
        SOLAR    = sword("solarbrand", Kind.SOLAR, 6f, -2.4f, "sun_essence");
        DOUBT    = sword("doubtspike", Kind.DOUBT, 4f, -2.4f, "darkness_essence");
        PHASE    = sword("phasepiercer", Kind.PHASE, 5f, -2.3f, "void_essence");
        ECHO     = sword("echoform_blade", Kind.ECHO, 5f, -2.4f, "void_essence");
        // The only blade on the netherite tier; the others take the five-argument overload, which
        // defaults to iron.
        OVERKILL = sword("overkill_maul", Kind.OVERKILL, 8f, -3.2f, ToolMaterial.NETHERITE, "demonic_essence");

        BOLT   = sword("boltjavelin", Kind.BOLT, 5f, -2.6f, "lightning_essence");
        PUPPET = tool("puppetspine_gauntlet", Kind.PUPPET, "earth_essence");
        BOOM = sword("boombrand_hammer", Kind.BOOM, 7f, -3.1f, "fire_essence");  // a true brute
        HORN   = tool("thunderhowl_horn", Kind.HORN, "lightning_essence");
        DREAM  = tool("dreamwright_staff", Kind.DREAM, "dune_essence");
        CORPSE = tool("corpsecommand_wand", Kind.CORPSE, "demonic_essence");

        // Mightcleave, the ramping axe.
        MIGHT = ModItems.register("mightcleave", p -> new SternGear(Kind.MIGHT, p),
                new Item.Properties().axe(ToolMaterial.NETHERITE, 7f, -3.0f).rarity(Rarity.RARE)
                        .repairable(ModItems.BY_ID.get("essence_of_wrath")));

        // Lockcage, the crowd-control bow — a vanilla bow whose arrows carry heavy slowness.
        LOCKCAGE = ModItems.register("lockcage_bow", LockcageBow::new,
                new Item.Properties().durability(384).enchantable(1).rarity(Rarity.RARE)
                        .repairable(ModItems.BY_ID.get("ice_essence")));
    }

    // ── Cross-piece combat hooks ───────────────────────────────────────────

    /** Mawplate: eat faster while wearing it. */
    public static boolean eatingFaster(LivingEntity user, ItemStack stack) {
        // Both conditions must hold: the wearer has MAW on, as judged by GearCombat.wearing, and
        // the stack's use animation is EAT, so drinking or other uses never count.
        return GearCombat.wearing(user, MAW) && stack.getUseAnimation() == net.minecraft.world.item.ItemUseAnimation.EAT;
    }

    /** Swapscar Mirror sneak hook; currently does nothing. */
    public static void onSneak(net.minecraft.server.level.ServerPlayer player) {
    }

    /** Shared equipment asset every armour piece is re-pointed to, tinted by its dyed colour. */
    private static final ResourceKey<EquipmentAsset> TINTED =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("tinted"));

    /**
     * Builds a new ArmorMaterial that copies every stat of the given base material but swaps the
     * equipment asset for TINTED. All pieces therefore share one texture and differ only by their
     * DYED_COLOR component.
     */
    private static Item armor(String path, Kind kind, ArmorType type,
                              net.minecraft.world.item.equipment.ArmorMaterial material, String repairAsset) {
        // Copy of the base material that renders with the tinted asset; the dyed colour sets the theme tint.
        net.minecraft.world.item.equipment.ArmorMaterial dyed = new net.minecraft.world.item.equipment.ArmorMaterial(
                material.durability(), material.defense(), material.enchantmentValue(),
                material.equipSound(), material.toughness(), material.knockbackResistance(),
                material.repairIngredient(), TINTED);
        // Packed 0xRRGGBB colour for the DYED_COLOR component; any Kind not listed falls back to
        // tan.
        int tint = switch (kind) {
            case SWAPSCAR -> 0x6B3FA0;    // mirror purple
            case DREAD -> 0x3A2048;       // deep fear
            case MAW -> 0x8B1E1E;         // maw red
            case IRONSCRIPT -> 0x8E8E96;  // mountain grey
            case STARLET -> 0xE6C35C;     // galaxy gold
            case GALE -> 0x9FD4E8;        // wind blue
            case FORESIGHT -> 0xFFF4C2;   // third-eye gold
            case MIRACLE -> 0xFFE7A0;     // miracle gold
            case VANISH -> 0x2A2A32;      // dark cloth
            default -> 0xC4A882;          // tan
        };
        return ModItems.register(path, p -> new SternGear(kind, p),
                new Item.Properties().humanoidArmor(dyed, type)
                        .component(net.minecraft.core.component.DataComponents.DYED_COLOR,
                                new net.minecraft.world.item.component.DyedItemColor(tint))
                        .rarity(Rarity.RARE).repairable(ModItems.BY_ID.get(repairAsset)));
    }

    /**
     * Convenience overload that fixes the tier to ToolMaterial.IRON; damage and speed pass
     * straight through to Properties.sword.
     */
    private static Item sword(String path, Kind kind, float damage, float speed, String repairAsset) {
        return sword(path, kind, damage, speed, ToolMaterial.IRON, repairAsset);
    }

    private static Item sword(String path, Kind kind, float damage, float speed,
                              net.minecraft.world.item.ToolMaterial tier, String repairAsset) {
        return ModItems.register(path, p -> new SternGear(kind, p),
                new Item.Properties().sword(tier, damage, speed).rarity(Rarity.RARE)
                        .repairable(ModItems.BY_ID.get(repairAsset)));
    }

    /**
     * Gives only 250 durability and no sword or axe attack stats, so these items rely on their
     * actives rather than melee.
     */
    private static Item tool(String path, Kind kind, String repairAsset) {
        return ModItems.register(path, p -> new SternGear(kind, p),
                new Item.Properties().durability(250).rarity(Rarity.RARE)
                        .repairable(ModItems.BY_ID.get(repairAsset)));
    }

    // ── Weapon-hit effects ─────────────────────────────────────────────────

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Effects run only on the server and only when a player swings; mob attackers and the
        // client-side call fall through without doing anything.
        if (!(attacker.level() instanceof ServerLevel level) || !(attacker instanceof Player player)) {
            return;
        }
        switch (kind) {
            case ODDS -> { // mark misfortune, tilt the wielder's luck
                // Both marks last 80 ticks, four seconds at 20 ticks per second, at amplifier 0,
                // so the target's mark and the wielder's tilt expire together.
                GearCombat.mark(target, MarkEffects.MISFORTUNE, 80, 0);
                GearCombat.mark(player, MarkEffects.FORTUNE_TILT, 80, 0);
                GearCombat.burst(level, target.position().add(0, 1, 0), GearParticles.ODDS_SPARK, 5, 0.15);
            }
            case DOSE -> dose(level, player, target);
            case SOLAR -> { // ignite briefly
                // 80 ticks of fire is four seconds; each hit resets the timer to that value rather
                // than adding to it.
                target.setRemainingFireTicks(80);
                GearCombat.burst(level, target.position().add(0, 1, 0), GearParticles.SUNFLARE, 4, 0.15);
            }
            case MIGHT -> { // ramp particles
                GearCombat.burst(level, target.position().add(0, 1, 0), GearParticles.OVERKILL_RAMP, 3, 0.1);
            }
            case OVERKILL -> { // hits build the overkill ramp
                // Ramp state is kept by GearCombat between hits from this attacker on this target;
                // this branch only reports the hit.
                GearCombat.bumpRamp(attacker, target);
                GearCombat.burst(level, target.position().add(0, 1, 0), GearParticles.OVERKILL_RAMP, 4, 0.12);
            }
            case DOUBT -> { // blind + confuse, mark doubt
                // All three effects share a 60-tick duration, so blindness, nausea and the doubt
                // mark end on the same tick.
                GearCombat.mark(target, MobEffects.BLINDNESS, 60, 0);
                GearCombat.mark(target, MobEffects.NAUSEA, 60, 0);
                GearCombat.mark(target, MarkEffects.DOUBT_MARK, 60, 0);
                GearCombat.burst(level, target.getEyePosition(), GearParticles.ODDS_SPARK, 4, 0.12);
            }
            default -> { /* others have no on-hit */ }
        }
    }

    /** Dose counter — every hit adds a stack to the target; the fifth detonates it. */
    private static void dose(ServerLevel level, Player wielder, LivingEntity target) {
        // The stack count is stored in the effect amplifier as count minus one, so no separate
        // state is needed.
        net.minecraft.world.effect.MobEffectInstance existing = target.getEffect(MarkEffects.DOSE_STACK);
        // Worked trace: no effect gives 1, stored as amplifier 0. Next, amplifier 0 gives 2, and
        // so on, until amplifier 3 (four stacks) makes this hit 5 and detonates.
        int stacks = existing == null ? 1 : existing.getAmplifier() + 2;
        if (stacks >= 5) {
            // Removing the effect first means the following hit starts again at one stack.
            target.removeEffect(MarkEffects.DOSE_STACK);
            // The 16 damage lands on top of the triggering swing, and the wielder pays with
            // Slowness II (amplifier 1) for three seconds.
            GearCombat.hurt(level, wielder, target, 16f);
            GearCombat.mark(wielder, MobEffects.SLOWNESS, 60, 1);
            GearCombat.burst(level, target.position().add(0, 1, 0), GearParticles.DOSE_DRIP, 8, 0.25);
            GearCombat.sound(level, target.blockPosition(), SoundEvents.GLASS_BREAK, 0.7f, 1.2f);
        } else {
            // Each hit re-applies the mark at 200 ticks, so a chain stays alive as long as hits
            // land within ten seconds of each other.
            GearCombat.mark(target, MarkEffects.DOSE_STACK, 200, stacks - 1);
        }
    }

    // ── Actives ────────────────────────────────────────────────────────────

    @Override
    public net.minecraft.world.InteractionResult use(Level level, Player player,
                                                     InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Armour without sneaking takes the vanilla path, so sneak-right-click is the only way to
        // fire an armour piece's ability from the hand.
        if (isArmor() && !player.isShiftKeyDown()) {
            return super.use(level, player, hand); // right-click equips
        }
        // Checked on both sides so the client also shows failure while the item is not ready.
        if (!GearCombat.ready(player, stack)) {
            return InteractionResult.FAIL;
        }
        // On the client the ability is not run, and the code returns SUCCESS here. Only the server
        // decides whether the cast really happened and sets the cooldown.
        if (level instanceof ServerLevel server) {
            if (!cast(server, player, stack, kind)) {
                return InteractionResult.FAIL;
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Mirrors the nine Kinds that register() passes through armor(); a new armour Kind must be
     * added in both places.
     */
    private boolean isArmor() {
        return switch (kind) {
            case SWAPSCAR, DREAD, MAW, IRONSCRIPT, STARLET, GALE, FORESIGHT, MIRACLE, VANISH -> true;
            default -> false;
        };
    }

    /**
     * Re-checks the stack and readiness on the server before casting. A false result from any
     * ability, such as no target in view or a failed spawn, skips the cooldown, so the player can
     * retry at once.
     */
    private static boolean cast(ServerLevel level, Player player, ItemStack stack, Kind kind) {
        if (stack == null || stack.isEmpty() || !GearCombat.ready(player, stack)) return false;
        boolean used = switch (kind) {
            case PUPPET -> pull(level, player);
            case BOOM -> boom(level, player);
            case DREAD -> fear(level, player);
            case SOLAR -> flare(level, player);
            case MIGHT -> might(player);
            case HORN -> sonic(level, player);
            case BOLT -> bolt(level, player);
            case DREAM -> wall(level, player);
            case GALE -> dash(level, player);
            case PHASE -> pierce(player);
            case ECHO -> echo(level, player);
            case CORPSE -> zombie(level, player);
            case FORESIGHT -> glow(level, player);
            case VANISH -> vanish(level, player);
            case DOSE -> false; // the Dose Cleaver has no actives — the stacks do the work
            default -> false;   // no active ability
        };
        if (!used) return false;
        // Cooldown in seconds per Kind; it is set only after the ability has returned true.
        int seconds = switch (kind) {
            case BOOM -> 6; case DREAD -> 10; case SOLAR -> 8; case MIGHT -> 7;
            case HORN -> 9; case BOLT -> 5; case DREAM -> 12; case GALE -> 8;
            case PHASE -> 10; case ECHO -> 15; case CORPSE -> 20; case FORESIGHT -> 30;
            case VANISH -> 12;
            case PUPPET -> 6;
            default -> 1;
        };
        GearCombat.cool(player, stack, seconds);
        return true;
    }

    // ── The specials ───────────────────────────────────────────────────────

    private static boolean pull(ServerLevel level, Player p) {
        // The 8.0 range goes to Look.lookTarget; with nothing picked, the ability fails and costs
        // no cooldown.
        LivingEntity target = Look.lookTarget(p, 8.0);
        if (target == null) return false;
        // Vector from the target's feet to the caster's eyes, so the pull aims slightly upward
        // toward the face.
        Vec3 to = p.getEyePosition().subtract(target.position());
        // Skips the push when the target is within 0.2 blocks (0.2 squared is 0.04), avoiding
        // normalising a near-zero vector. The damage below still applies.
        if (to.lengthSqr() > 0.04) {
            // Horizontal speed is 0.35 times the distance, capped at six blocks: 5 blocks away
            // gives 1.75, while 10 blocks away is capped to 2.1.
            to = to.normalize().scale(Math.min(6.0, to.length()) * 0.35);
            target.setDeltaMovement(to.x, 0.28, to.z);
            // Set so the changed velocity is sent to clients instead of being corrected back by
            // them.
            target.syncVelocity = true;
        }
        GearCombat.hurt(level, p, target, 4f);
        GearCombat.burst(level, target.position().add(0, 1, 0), GearParticles.TENDRIL_PULL, 6, 0.2);
        return true;
    }

    private static boolean boom(ServerLevel level, Player p) {
        // The blast centre sits two blocks ahead of the feet along the look vector, so the 2.5
        // radius mostly covers the area in front of the caster.
        Vec3 centre = p.position().add(p.getLookAngle().scale(2.0));
        // The 4.0 search around the caster is narrowed by the predicate to entities within 2.5 of
        // the centre; the caster is excluded.
        for (LivingEntity e : GearCombat.<LivingEntity>nearby(level, p, 4.0,
                t -> t != p && t.position().distanceTo(centre) <= 2.5)) {
            GearCombat.hurt(level, p, e, 8f);
            // Knockback comes from the blast centre, so victims are pushed outward from the point
            // in front of the caster.
            GearCombat.shove(e, centre, 0.8, 0.35);
        }
        GearVisuals.launch(level, centre, p.getLookAngle(), GearVisuals.BOOMBRAND_BLAST, 0, 10);
        GearCombat.sound(level, BlockPos.containing(centre),
                SoundEvents.GENERIC_EXPLODE.value(), 0.55f, 1.1f);
        return true;
    }

    private static boolean fear(ServerLevel level, Player p) {
        int n = 0;
        for (LivingEntity e : GearCombat.<LivingEntity>nearby(level, p, 8.0,
                t -> t != p && t.getType().getCategory() == net.minecraft.world.entity.MobCategory.MONSTER)) {
            // The post-increment lets counts 0 to 15 through, so at most 16 monsters are affected
            // and the 17th stops the loop.
            if (n++ >= 16) break;
            // Weakness II for two seconds, while the dread mark lingers for three.
            GearCombat.mark(e, MobEffects.WEAKNESS, 40, 1);
            GearCombat.mark(e, MarkEffects.DREAD_AURA, 60, 0);
            GearCombat.shove(e, p.position(), 1.2, 0.2);
        }
        GearCombat.burst(level, p.position().add(0, 1, 0), GearParticles.FEAR_MIST, 8, 0.4);
        GearCombat.sound(level, p.blockPosition(), SoundEvents.WARDEN_NEARBY_CLOSE, 0.7f, 0.6f);
        return true;
    }

    private static boolean flare(ServerLevel level, Player p) {
        // Each entity struck by the fan is also set burning for 60 ticks through the callback.
        GearCombat.fan(level, p, 5, 6.0, 4f, GearParticles.SUNFLARE,
                t -> t.setRemainingFireTicks(60));
        GearCombat.sound(level, p.blockPosition(), SoundEvents.BLAZE_SHOOT, 0.6f, 1.3f);
        return true;
    }

    /**
     * Takes no level parameter, so it reads the level from the player to place its particles.
     */
    private static boolean might(Player p) {
        GearCombat.chargeMight(p);
        if (p.level() instanceof ServerLevel level) {
            GearCombat.burst(level, p.getEyePosition(), GearParticles.OVERKILL_RAMP, 4, 0.12);
        }
        return true;
    }

    private static boolean sonic(ServerLevel level, Player p) {
        Vec3 look = p.getLookAngle();
        // Targets come from an eight-block sphere, then are filtered to a forward cone. This
        // ability only pushes and deals no damage.
        for (LivingEntity e : GearCombat.<LivingEntity>nearby(level, p, 8.0, t -> t != p)) {
            Vec3 rel = e.getEyePosition().subtract(p.getEyePosition());
            // A dot product of at least 0.55 between the look vector and the direction to the
            // target keeps entities within about 56 degrees of the look direction. Near-zero
            // offsets are skipped before normalising.
            if (rel.lengthSqr() < 0.01 || rel.normalize().dot(look) < 0.55) continue;
            GearCombat.shove(e, p.position(), 1.8, 0.25);
        }
        GearCombat.sound(level, p.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, 0.35f, 1.5f);
        // Four bursts spaced 1.4 blocks apart, at 1.4, 2.8, 4.2 and 5.6 blocks, draw the cone
        // along the look direction.
        for (int i = 1; i <= 4; i++) {
            GearCombat.burst(level, p.getEyePosition().add(look.scale(i * 1.4)),
                    GearParticles.SONIC_CONE, 2, 0.04);
        }
        return true;
    }

    private static boolean bolt(ServerLevel level, Player p) {
        // Ray picks blocks up to 24 blocks out and ignores fluids. A miss falls back to a point 16
        // blocks straight ahead of the eyes.
        net.minecraft.world.phys.HitResult hit = p.pick(24.0, 0f, false);
        Vec3 at = hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                ? p.getEyePosition().add(p.getLookAngle().scale(16.0)) : hit.getLocation();
        net.minecraft.world.entity.LightningBolt lightning = net.minecraft.world.entity.EntityTypes.LIGHTNING_BOLT
                .create(level, net.minecraft.world.entity.EntitySpawnReason.EVENT);
        if (lightning != null) {
            // Visual-only lightning, so the strike itself neither damages nor ignites. The damage
            // comes from the box loop below.
            lightning.setVisualOnly(true);
            lightning.setPos(at.x, at.y, at.z);
            if (p instanceof net.minecraft.server.level.ServerPlayer sp) {
                lightning.setCause(sp);
            }
            level.addFreshEntity(lightning);
        }
        BlockPos spot = BlockPos.containing(at);
        // AABB(spot) is the one-block cell, and inflating it by 2 gives a 5×5×5 box; each living
        // entity in it other than the caster takes 6 damage.
        for (LivingEntity e : level.getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(LivingEntity.class),
                new net.minecraft.world.phys.AABB(spot).inflate(2.0), t -> t != p && t.isAlive())) {
            GearCombat.hurt(level, p, e, 6f);
        }
        // The javelin visual travels from the eyes to the impact point, whether that is a hit or
        // the fallback point.
        GearVisuals.launch(level, p.getEyePosition(), at.subtract(p.getEyePosition()),
                GearVisuals.BOLT_JAVELIN, 1.8, 12);
        GearCombat.sound(level, spot, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.5f, 1.2f);
        return true;
    }

    private static boolean wall(ServerLevel level, Player p) {
        // Uses the horizontal facing, so the wall is always axis-aligned and upright whatever the
        // pitch.
        Direction facing = p.getDirection();
        BlockPos centre = p.blockPosition().relative(facing, 2);
        // Three rows by five columns gives 15 sand blocks. The clockwise direction runs across the
        // facing, so dx from -2 to 2 spreads the wall sideways around a centre two blocks ahead.
        for (int dy = 0; dy < 3; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                BlockPos spot = centre.relative(facing.getClockWise(), dx).above(dy);
                GearCombat.placeTemporary(level, spot, Blocks.SAND.defaultBlockState(), 100);
            }
        }
        GearCombat.sound(level, p.blockPosition(), SoundEvents.SAND_PLACE, 0.8f, 0.8f);
        return true;
    }

    private static boolean dash(ServerLevel level, Player p) {
        Vec3 look = p.getLookAngle();
        // Horizontal speed is 1.5 times the look vector with a fixed 0.35 lift, so looking
        // straight up or down gives little forward travel.
        p.setDeltaMovement(look.x * 1.5, 0.35, look.z * 1.5);
        p.syncVelocity = true;
        // Resetting fall distance, together with Slow Falling, keeps the dash's landing from
        // causing fall damage.
        p.resetFallDistance();
        GearCombat.mark(p, MobEffects.SPEED, 100, 1);
        GearCombat.mark(p, MobEffects.SLOW_FALLING, 100, 0);
        GearCombat.burst(level, p.position(), GearParticles.GUST_TRAIL, 8, 0.2);
        GearCombat.sound(level, p.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 0.5f, 1.3f);
        return true;
    }

    private static boolean pierce(Player p) {
        // Amplifier 2 for 200 ticks; the effect's meaning is left to MarkEffects and the combat
        // code that reads it.
        GearCombat.mark(p, MarkEffects.ARMOR_PIERCE, 200, 2);
        if (p.level() instanceof ServerLevel level) {
            GearCombat.burst(level, p.getEyePosition(), GearParticles.PIERCE_X, 6, 0.15);
        }
        return true;
    }

    private static boolean echo(ServerLevel level, Player p) {
        net.minecraft.world.entity.animal.golem.IronGolem golem =
                net.minecraft.world.entity.EntityTypes.IRON_GOLEM.create(
                        level, net.minecraft.world.entity.EntitySpawnReason.MOB_SUMMONED);
        // A failed spawn returns false, so cast() applies no cooldown.
        if (golem == null) return false;
        // Marked player-created so that, by vanilla golem rules, it will not turn hostile toward
        // the player.
        golem.setPlayerCreated(true);
        golem.setCustomName(net.minecraft.network.chat.Component.literal("Echo"));
        // Placed two blocks ahead using only the horizontal look components, at the player's feet
        // height.
        golem.setPos(p.getX() + p.getLookAngle().x * 2, p.getY(), p.getZ() + p.getLookAngle().z * 2);
        level.addFreshEntity(golem);
        // Registered with GearCombat for 120 with the owner's UUID; the zombie below uses 300 with
        // the same call.
        GearCombat.track(level, golem, 120, p.getUUID());
        GearCombat.burst(level, golem.position().add(0, 1, 0), GearParticles.CLONE_POOF, 8, 0.3);
        return true;
    }

    private static boolean zombie(ServerLevel level, Player p) {
        net.minecraft.world.entity.monster.zombie.Zombie zombie =
                net.minecraft.world.entity.EntityTypes.ZOMBIE.create(
                        level, net.minecraft.world.entity.EntitySpawnReason.MOB_SUMMONED);
        if (zombie == null) return false;
        zombie.setCustomName(net.minecraft.network.chat.Component.literal("Risen"));
        // Spawned one block along +X at the player's feet, regardless of facing.
        zombie.setPos(p.getX() + 1, p.getY(), p.getZ());
        // Persistence stops normal despawning, leaving its lifetime to the GearCombat tracking
        // call.
        zombie.setPersistenceRequired();
        level.addFreshEntity(zombie);
        GearCombat.track(level, zombie, 300, p.getUUID());
        GearCombat.burst(level, zombie.position().add(0, 1, 0), GearParticles.ZOMBIE_MIST, 8, 0.25);
        return true;
    }

    private static boolean glow(ServerLevel level, Player p) {
        int n = 0;
        for (LivingEntity e : GearCombat.<LivingEntity>nearby(level, p, 24.0,
                t -> t != p && t.getType().getCategory() == net.minecraft.world.entity.MobCategory.MONSTER)) {
            // Same post-increment cap as fear: at most 32 monsters within 24 blocks glow, each for
            // eight seconds.
            if (n++ >= 32) break;
            GearCombat.mark(e, MobEffects.GLOWING, 160, 0);
        }
        GearCombat.burst(level, p.getEyePosition(), GearParticles.FORESIGHT_EYE, 6, 0.2);
        GearCombat.sound(level, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, 0.6f, 1.4f);
        return true;
    }

    private static boolean vanish(ServerLevel level, Player p) {
        // Invisibility and Speed II run three seconds, and the VANISH_BURST mark runs two.
        GearCombat.mark(p, MobEffects.INVISIBILITY, 60, 0);
        GearCombat.mark(p, MobEffects.SPEED, 60, 1);
        GearCombat.mark(p, MarkEffects.VANISH_BURST, 40, 0);
        GearCombat.burst(level, p.position().add(0, 1, 0), GearParticles.VANISH_SMOKE, 8, 0.3);
        return true;
    }

    /** Lockcage: a vanilla bow whose arrows carry lasting slowness on hit. */
    public static final class LockcageBow extends BowItem {
        /**
         * Registered directly in register() as LOCKCAGE; being a BowItem and not a SternGear, it
         * never reaches hurtEnemy or cast.
         */
        public LockcageBow(Item.Properties properties) {
            super(properties);
        }

        @Override
        protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack bow,
                                              ItemStack ammo, boolean creative) {
            // The vanilla projectile is built first; only Arrow instances get the extra effect,
            // and any other projectile is returned unchanged.
            Projectile projectile = super.createProjectile(level, shooter, bow, ammo, creative);
            if (projectile instanceof net.minecraft.world.entity.projectile.arrow.Arrow arrow) {
                // Slowness at amplifier 3 (level IV) for 100 ticks, carried by the arrow onto
                // whatever it hits.
                arrow.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        MobEffects.SLOWNESS, 100, 3));
            }
            return projectile;
        }
    }

    /**
     * Every switch in this class matches these constants by name. A new Kind needs entries in
     * hurtEnemy, cast and the cooldown table, and, if it is armour, in isArmor and the tint
     * switch.
     */
    public enum Kind {
        SWAPSCAR, ODDS, PUPPET, DOSE, BOOM, DREAD, MAW, SOLAR, IRONSCRIPT, MIGHT,
        DOUBT, HORN, STARLET, BOLT, DREAM, GALE, PHASE, ECHO, CORPSE, FORESIGHT,
        MIRACLE, VANISH, OVERKILL
    }
}
