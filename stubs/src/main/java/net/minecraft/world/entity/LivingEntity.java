// Stand-in for Minecraft's LivingEntity: keeps health, attributes, effects, equipment and who hurt it.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps far less than the game's LivingEntity: no combat tracker, brain or synced entity data.
 */
public abstract class LivingEntity extends Entity implements ItemOwner {
    protected AttributeMap attributes;
    private float health;
    private float absorption;
    private boolean dead;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int hurtTime, hurtDuration = 10, deathTime, invulnerableTime;
    private DamageSource lastDamageSource;
    private long lastDamageStamp;
    protected boolean jumping;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private Player lastHurtByPlayer;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    private InteractionHand usedItemHand;
    private int useItemTicks;
    private boolean fallFlying;
    private BlockPos sleepingPos;
    private float speed;
    private boolean swinging;
    private int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().build());
        this.health = this.getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Fewer than the game's base set, which also has jump strength, fall damage multiplier,
        // oxygen bonus and others.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
            .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.SCALE)
            .add(Attributes.STEP_HEIGHT).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.usedItemHand != null) this.useItemTicks++;
        this.updatingUsingItem();
        if (this.swinging && ++this.swingTime >= 6) this.swinging = false;
        if (this.level() instanceof ServerLevel) this.detectEquipmentUpdates();
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        this.aiStep();
    }

    // Air, the death countdown, hurt and invulnerable time, then the effects.
    @Override
    public void baseTick() {
        super.baseTick();
        if (this.isAlive()) {
            // Air drops whenever touching water here; the game drains it only while the eyes are
            // under water, outside bubble columns.
            if (this.isInWater() && !this.canBreatheUnderwater()) {
                this.setAirSupply(this.getAirSupply() - 1);
                if (this.getAirSupply() <= -20 && this.level() instanceof ServerLevel server) {
                    this.setAirSupply(0);
                    this.hurtServer(server, this.damageSources().drown(), 2.0F);
                }
            } else if (this.getAirSupply() < this.getMaxAirSupply()) {
                this.setAirSupply(this.increaseAirSupply(this.getAirSupply()));
            }
        }
        if (this.isDeadOrDying() && this.level() instanceof ServerLevel) this.tickDeath();
        if (this.hurtTime > 0) this.hurtTime--;
        if (this.invulnerableTime > 0) this.invulnerableTime--;
        this.tickEffects();
        this.updateWalkAnimation((float) this.getDeltaMovement().horizontalDistance());
    }

    // Carried by its vehicle, it does not fall.
    @Override
    public void rideTick() {
        super.rideTick();
        this.resetFallDistance();
    }

    @Override
    protected void onBelowWorld() {
        if (this.level() instanceof ServerLevel server) this.hurtServer(server, this.damageSources().source(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD), 4.0F);
    }

    // Damage for the distance fallen beyond the safe fall distance.
    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        // The fall damage multiplier attribute, which the game also applies, plays no part.
        // Example: 7 blocks, safe distance 3, multiplier 1 gives ceil(4) = 4.
        int damage = (int) Math.ceil((fallDistance - this.getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * damageMultiplier);
        if (damage <= 0 || !(this.level() instanceof ServerLevel server)) return false;
        this.hurtServer(server, source, damage);
        return true;
    }

    protected int increaseAirSupply(int air) {
        return Math.min(air + 4, this.getMaxAirSupply());
    }

    // A dead entity stays 20 ticks, then goes.
    protected void tickDeath() {
        if (++this.deathTime >= 20 && !this.isRemoved()) this.remove(RemovalReason.KILLED);
    }

    protected void updateWalkAnimation(float distance) {
        this.walkAnimation.update(Math.min(distance * 4.0F, 1.0F), 0.4F, this.isBaby() ? 3.0F : 1.0F);
    }

    // The attribute modifiers of what was taken off go, those of what was put on come (as the game does each tick).
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = this.lastEquipment.getOrDefault(slot, ItemStack.EMPTY), now = this.getItemBySlot(slot);
            if (ItemStack.isSameItemSameComponents(before, now) && before.getCount() == now.getCount()) continue;
            before.forEachModifier(slot, (attribute, modifier) -> this.getAttribute(attribute).removeModifier(modifier.id()));
            now.forEachModifier(slot, (attribute, modifier) -> this.getAttribute(attribute).addOrUpdateTransientModifier(modifier));
            this.lastEquipment.put(slot, now.copy());
            this.refreshDirtyAttributes();
        }
    }

    // Size follows the scale, health stays within the maximum.
    private void refreshDirtyAttributes() {
        if (this.getBbHeight() != this.getDimensions(this.getPose()).height()) this.refreshDimensions();
        if (this.health > this.getMaxHealth()) this.setHealth(this.getMaxHealth());
    }

    // The AI step on the server, a jump when one is asked for, then travel by the input (the rider's, when a player steers it).
    public void aiStep() {
        if (this.noJumpDelay > 0) this.noJumpDelay--;
        if (this.isImmobile()) {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        } else if (this.isEffectiveAi()) {
            this.serverAiStep();
        }
        if (this.jumping && (this.isInWater() || this.isInLava())) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.04, 0.0));
        } else if (this.jumping && this.onGround() && this.noJumpDelay == 0) {
            this.jumpFromGround();
            this.noJumpDelay = 10;
        }
        // The game also zeroes speeds below 0.003 and pushes nearby entities in this step.
        this.xxa *= 0.98F;
        this.zza *= 0.98F;
        if (this.isEffectiveAi()) {
            Vec3 input = new Vec3(this.xxa, this.yya, this.zza);
            if (this.getControllingPassenger() instanceof Player rider && this.isAlive()) this.travelRidden(rider, input);
            else this.travel(input);
        }
    }

    public float xxa, yya, zza;
    private int noJumpDelay;

    protected void serverAiStep() {
    }

    // Only the server runs AI and movement; a player's own moves come from its client.
    protected boolean isEffectiveAi() {
        return !this.level().isClientSide() && !(this instanceof Player);
    }

    protected boolean isImmobile() {
        return this.isDeadOrDying();
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    private void travelRidden(Player rider, Vec3 input) {
        Vec3 ridden = this.getRiddenInput(rider, input);
        this.tickRidden(rider, ridden);
        this.setSpeed(this.getRiddenSpeed(rider));
        this.travel(ridden);
    }

    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        return input;
    }

    protected void tickRidden(Player rider, Vec3 input) {
    }

    protected float getRiddenSpeed(Player rider) {
        return this.getSpeed();
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return super.getPassengerRidingPosition(passenger);
    }

    @Override
    protected double getDefaultGravity() {
        return this.getAttributeValue(Attributes.GRAVITY);
    }

    @Override
    public float maxUpStep() {
        // The game raises this to at least 1.0 while a player steers.
        return (float) this.getAttributeValue(Attributes.STEP_HEIGHT);
    }

    // Walking: the input turned by the body's yaw, block friction on the ground, gravity and air drag; in water, slower.
    public void travel(Vec3 input) {
        if (this.isInWater()) {
            this.travelInWater(input, this.getGravity(), this.getDeltaMovement().y <= 0.0, this.getY());
            return;
        }
        float friction = this.onGround() ? this.level().getBlockState(this.getOnPos()).getBlock().getFriction() : 1.0F;
        float drag = friction * 0.91F;
        this.moveRelative(this.onGround() ? this.getSpeed() * (0.21600002F / (drag * drag * drag))
            : this.getControllingPassenger() instanceof Player ? this.getSpeed() * 0.1F : 0.02F, input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 motion = this.getDeltaMovement();
        this.setDeltaMovement(motion.x * drag, (motion.y - this.getGravity()) * 0.98, motion.z * drag);
    }

    protected void travelInWater(Vec3 input, double gravity, boolean falling, double speed) {
        // Every swimmer keeps 0.8 of its motion; the game keeps 0.9 while sprinting and applies
        // water movement efficiency.
        this.moveRelative(0.02F, input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 motion = this.getDeltaMovement().multiply(0.8, 0.8, 0.8);
        this.setDeltaMovement(this.getFluidFallingAdjustedMovement(gravity, falling, motion));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only health is saved; the game also writes absorption, effects, attributes and more.
        output.putFloat("Health", this.health);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.setHealth(input.getFloatOr("Health", this.getMaxHealth()));
    }

    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // attributes

    public AttributeMap getAttributes() {
        return this.attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return this.attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return this.attributes.getBaseValue(attribute);
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return this.getType().getDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return this.getDefaultDimensions(pose).scale(this.getScale());
    }

    public float getScale() {
        return (float) this.getAttributeValue(Attributes.SCALE);
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getArmorValue() {
        return (int) this.getAttributeValue(Attributes.ARMOR);
    }

    // health and damage

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (this.health > 0.0F) this.setHealth(this.health + amount);
    }

    public float getAbsorptionAmount() {
        return this.absorption;
    }

    public void setAbsorptionAmount(float amount) {
        // No upper cap here; the game clamps to the max absorption attribute.
        this.absorption = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return this.health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.health > 0.0F;
    }

    public void setInvulnerableTime(int ticks) {
        this.invulnerableTime = ticks;
    }

    // Lowers health by the amount (after absorption), pushes away from the source entity and dies at zero; fires Fabric's damage and death events.
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Armor, resistance, shields and the invulnerable window, which the game applies, are
        // skipped, and invulnerableTime is never set. Example: 6 damage against 4 absorption and
        // 20 health leaves 0 absorption and 18 health.
        if (this.isInvulnerable() || this.isDeadOrDying() || this.dead) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        if (source.getEntity() instanceof LivingEntity attacker) {
            this.setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
            if (attacker instanceof Player player) this.lastHurtByPlayer = player;
        }
        float absorbed = Math.min(this.absorption, amount);
        this.absorption -= absorbed;
        this.setHealth(this.health - (amount - absorbed));
        this.hurtTime = this.hurtDuration;
        this.lastDamageSource = source;
        this.lastDamageStamp = level.getGameTime();
        for (MobEffectInstance effect : List.copyOf(this.effects.values())) effect.onMobHurt(level, this, source, amount);
        if (source.getEntity() != null) {
            Vec3 from = source.getSourcePosition() != null ? source.getSourcePosition() : source.getEntity().position();
            this.knockback(0.4, from.x - this.getX(), from.z - this.getZ(), source, amount);
        }
        // Both damage figures are the raw amount; the game passes them before and after
        // reductions.
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, amount, false);
        if (this.isDeadOrDying() && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) this.die(source);
        return true;
    }

    // Gives the kill credit to the killer, drops the loot and fires the death event; the body stays until tickDeath removes it.
    public void die(DamageSource source) {
        if (this.isRemoved() || this.dead) return;
        LivingEntity killer = this.getKillCredit();
        if (killer != null) killer.awardKillScore(this, source);
        this.dead = true;
        if (this.level() instanceof ServerLevel server) {
            this.dropAllDeathLoot(server, source);
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        this.setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Any past player hit counts here; the game counts one only within 100 ticks. The game
        // also drops experience, which this stub never does.
        boolean playerKill = this.lastHurtByPlayer != null;
        if (level.getGameRules().get(net.minecraft.world.level.gamerules.GameRules.MOB_DROPS)) {
            this.getLootTable().ifPresent(table -> this.dropFromLootTable(level, source, playerKill, table));
            this.dropCustomDeathLoot(level, source, playerKill);
        }
        this.dropEquipment(level);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment(ServerLevel level) {
    }

    public Optional<ResourceKey<LootTable>> getLootTable() {
        return this.getType().getDefaultLootTable();
    }

    // Rolls the table with this entity, its killer and the damage source; a player kill brings the player's luck.
    public void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill, ResourceKey<LootTable> table) {
        // The game also sets DIRECT_ATTACKING_ENTITY and seeds the roll with the entity's loot
        // table seed.
        LootParams.Builder params = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this)
            .withParameter(LootContextParams.ORIGIN, this.position()).withParameter(LootContextParams.DAMAGE_SOURCE, source)
            .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity());
        if (playerKill && this.lastHurtByPlayer != null) {
            params.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, this.lastHurtByPlayer).withLuck(this.lastHurtByPlayer.getLuck());
        }
        for (ItemStack stack : level.getServer().reloadableRegistries().getLootTable(table).getRandomItems(params.create(LootContextParamSets.ENTITY))) {
            this.spawnAtLocation(level, stack);
        }
    }

    public boolean wasExperienceConsumed() {
        return false;
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return 1.0F;
    }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        this.setLastHurtMob(target);
        return target.hurtServer(level, this.damageSources().mobAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    public void knockback(double strength, double x, double z, DamageSource source, float amount) {
        this.knockback(strength, x, z, source, amount, false);
    }

    public void knockback(double strength, double x, double z, DamageSource source, float horizontalStrength, boolean sprinting) {
        // Horizontal strength and sprinting are ignored and vertical speed kept; on the ground the
        // game sets it to min(0.4, y / 2 + strength). Example: strength 0.4, resistance 0.25
        // pushes 0.3 away after halving horizontal speed.
        strength *= 1.0 - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        Vec3 dir = new Vec3(x, 0.0, z).normalize().scale(strength);
        this.setDeltaMovement(this.getDeltaMovement().x / 2.0 - dir.x, this.getDeltaMovement().y, this.getDeltaMovement().z / 2.0 - dir.z);
    }

    public boolean canAttack(LivingEntity target) {
        // The game also refuses players on peaceful difficulty.
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
    }

    public boolean attackable() {
        return true;
    }

    // The last damage taken, forgotten 40 ticks after it was taken.
    public DamageSource getLastDamageSource() {
        if (this.level().getGameTime() - this.lastDamageStamp > 40L) this.lastDamageSource = null;
        return this.lastDamageSource;
    }

    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    // The player that last hurt it, else the mob that last did.
    public LivingEntity getKillCredit() {
        return this.lastHurtByPlayer != null ? this.lastHurtByPlayer : this.lastHurtByMob;
    }

    public Player getLastHurtByPlayer() {
        return this.lastHurtByPlayer;
    }

    public LivingEntity getLastHurtMob() {
        return this.lastHurtMob;
    }

    public void setLastHurtMob(Entity mob) {
        if (mob instanceof LivingEntity living) this.lastHurtMob = living;
        this.lastHurtMobTimestamp = this.tickCount;
    }

    public int getLastHurtMobTimestamp() {
        return this.lastHurtMobTimestamp;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    protected boolean shouldTakeDrowningDamage() {
        return !this.canBreatheUnderwater();
    }

    public boolean isInvertedHealAndHarm() {
        return false;
    }

    public boolean isBaby() {
        return false;
    }

    /**
     * Always false; the game checks the climbable block tag.
     */
    public boolean onClimbable() {
        return false;
    }

    public boolean hasLineOfSight(Entity other) {
        // Only compares levels; the game also needs a clear block ray from eye to eye.
        return other.level() == this.level();
    }

    // effects

    public boolean addEffect(MobEffectInstance effect) {
        return this.addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!this.canBeAffected(effect)) return false;
        MobEffectInstance old = this.effects.get(effect.getEffect());
        if (old == null) {
            this.effects.put(effect.getEffect(), effect);
            this.onEffectAdded(effect, source);
            return true;
        }
        if (!old.update(effect)) return false;
        this.onEffectUpdated(old, true, source);
        return true;
    }

    public void forceAddEffect(MobEffectInstance effect, Entity source) {
        if (this.effects.put(effect.getEffect(), effect) == null) this.onEffectAdded(effect, source);
        else this.onEffectUpdated(effect, true, source);
    }

    // Each effect ticks (applyEffectTick when it asks) and counts down; an ended effect is removed.
    protected void tickEffects() {
        if (!(this.level() instanceof ServerLevel server)) return;
        for (MobEffectInstance effect : List.copyOf(this.effects.values())) {
            if (this.effects.get(effect.getEffect()) != effect || effect.tickServer(server, this)) continue;
            this.effects.remove(effect.getEffect());
            this.onEffectsRemoved(List.of(effect));
        }
    }

    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
        if (!this.level().isClientSide()) effect.getEffect().value().addAttributeModifiers(this.attributes, effect.getAmplifier());
        this.refreshDirtyAttributes();
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean applying, Entity source) {
        if (applying && !this.level().isClientSide()) {
            effect.getEffect().value().removeAttributeModifiers(this.attributes);
            effect.getEffect().value().addAttributeModifiers(this.attributes, effect.getAmplifier());
        }
        this.refreshDirtyAttributes();
    }

    protected void onEffectsRemoved(Collection<MobEffectInstance> removed) {
        if (!this.level().isClientSide()) {
            for (MobEffectInstance effect : removed) effect.getEffect().value().removeAttributeModifiers(this.attributes);
        }
        this.refreshDirtyAttributes();
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // Always true here; the game refuses some effects by entity type tags.
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.effects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = this.effects.remove(effect);
        if (removed == null) return false;
        this.onEffectsRemoved(List.of(removed));
        return true;
    }

    public boolean removeAllEffects() {
        if (this.effects.isEmpty()) return false;
        List<MobEffectInstance> removed = new ArrayList<>(this.effects.values());
        this.effects.clear();
        this.onEffectsRemoved(removed);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return this.effects.values();
    }

    // equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public boolean hasItemInSlot(EquipmentSlot slot) {
        return !this.getItemBySlot(slot).isEmpty();
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null ? equippable.slot() : EquipmentSlot.MAINHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getWeaponItem() {
        return this.getMainHandItem();
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public void onEquippedItemBroken(ItemStack stack, EquipmentSlot slot) {
    }

    public boolean canUseSlot(EquipmentSlot slot) {
        return true;
    }

    // An item goes in the slot its equippable names (the main hand when it has none), if this entity uses that slot.
    public boolean isEquippableInSlot(ItemStack stack, EquipmentSlot slot) {
        // The equippable's allowed entity types, which the game checks, are ignored.
        return this.getEquipmentSlotForItem(stack) == slot && this.canUseSlot(slot);
    }

    public static boolean canGlideUsing(ItemStack stack, EquipmentSlot slot) {
        // Always false; the game allows a glider item in its equippable slot unless its next
        // damage breaks it.
        return false;
    }

    // using items, jumping, flying, sleeping

    public void startUsingItem(InteractionHand hand) {
        // Starts even with an empty hand or during another use, both of which the game ignores.
        this.usedItemHand = hand;
        this.useItemTicks = 0;
        this.useItemRemaining = this.getItemInHand(hand).getUseDuration(this);
    }

    public void stopUsingItem() {
        // useItemRemaining keeps its value; the game resets it to 0.
        this.usedItemHand = null;
        this.useItemTicks = 0;
    }

    public boolean isUsingItem() {
        return this.usedItemHand != null;
    }

    public InteractionHand getUsedItemHand() {
        return this.usedItemHand == null ? InteractionHand.MAIN_HAND : this.usedItemHand;
    }

    public ItemStack getUseItem() {
        return this.usedItemHand == null ? ItemStack.EMPTY : this.getItemInHand(this.usedItemHand);
    }

    public int getTicksUsingItem() {
        return this.useItemTicks;
    }

    protected int useItemRemaining;

    public int getUseItemRemainingTicks() {
        return this.useItemRemaining;
    }

    /** Each tick of a use: the item's onUseTick, and finishUsingItem when its use time runs out. */
    protected void updatingUsingItem() {
        // Only an empty hand stops the use; the game stops it once the hand holds a different
        // item.
        if (this.isUsingItem()) {
            if (this.getUseItem().isEmpty()) this.stopUsingItem();
            else this.updateUsingItem(this.getUseItem());
        }
    }

    protected void updateUsingItem(ItemStack stack) {
        stack.onUseTick(this.level(), this, this.useItemRemaining);
        if (--this.useItemRemaining == 0 && !this.level().isClientSide() && !stack.useOnRelease()) this.completeUsingItem();
    }

    protected void completeUsingItem() {
        if (!this.isUsingItem()) return;
        InteractionHand hand = this.getUsedItemHand();
        ItemStack stack = this.getUseItem();
        ItemStack result = stack.finishUsingItem(this.level(), this);
        if (result != stack) this.setItemInHand(hand, result);
        this.stopUsingItem();
    }

    /** The use key let go: the item's releaseUsing, then its use when it acts on release. */
    public void releaseUsingItem() {
        ItemStack stack = this.getUseItem();
        if (!stack.isEmpty()) {
            stack.releaseUsing(this.level(), this, this.useItemRemaining);
            if (stack.useOnRelease()) this.updatingUsingItem();
        }
        this.stopUsingItem();
    }

    public boolean isBlocking() {
        // Always false; the game checks the item in use for blocking.
        return false;
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        this.swinging = true;
        this.swingTime = 0;
    }

    public void swingForAttack(InteractionHand hand) {
        this.swing(hand, SwingAnimation.DEFAULT, true);
    }

    public boolean isSwinging() {
        return this.swinging;
    }

    public float getSwingAnimation(float partialTick) {
        return this.swinging ? (this.swingTime + partialTick) / 6.0F : 0.0F;
    }

    public boolean isJumping() {
        return this.jumping;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public void jumpFromGround() {
        // No sprint push and no keeping of higher upward speed, both of which the game does.
        this.setDeltaMovement(this.getDeltaMovement().x, this.getJumpPower(), this.getDeltaMovement().z);
    }

    public Vec3 getFluidFallingAdjustedMovement(double gravity, boolean falling, Vec3 movement) {
        // Unchanged here, so nothing sinks in water; when not sprinting the game takes gravity /
        // 16 off y.
        return movement;
    }

    protected float getJumpPower() {
        // Fixed; the game reads the jump strength attribute (0.42 by default) with block factor
        // and jump boost.
        return 0.42F;
    }

    protected float getJumpPower(float scale) {
        return 0.42F * scale;
    }

    public boolean isFallFlying() {
        return this.fallFlying;
    }

    public void startFallFlying() {
        this.fallFlying = true;
    }

    public void stopFallFlying() {
        this.fallFlying = false;
    }

    public void startAutoSpinAttack(int ticks, float damage, ItemStack stack) {
    }

    public boolean isSleeping() {
        return this.sleepingPos != null;
    }

    /**
     * The game also moves the entity onto the bed and marks it occupied.
     */
    public void startSleeping(BlockPos pos) {
        this.sleepingPos = pos;
        this.setPose(Pose.SLEEPING);
    }

    public void setSleepingPos(BlockPos pos) {
        this.sleepingPos = pos;
    }

    public void stopSleeping() {
        this.sleepingPos = null;
        this.setPose(Pose.STANDING);
    }
}
