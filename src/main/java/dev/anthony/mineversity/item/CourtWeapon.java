/*
 * Gives thirteen melee items each a hit effect and, for most, a right-click ability, with one item
 * class that branches on a Kind value. register() creates every item through ModItems and stores
 * it in the static fields. The game then calls hurtEnemy on each hit and use on each right-click,
 * and both switch on the item's kind to reach a private helper. Those helpers do their work
 * through GearCombat, GearVisuals and GearParticles. The only state shared across calls is the
 * per-player hit counter used by the TWINBET kind.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.effect.MarkEffects;
import dev.anthony.mineversity.entity.GearVisuals;
import dev.anthony.mineversity.particle.GearParticles;
import dev.anthony.mineversity.sound.ModSounds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * One class serves every weapon. Each instance carries its Kind, and the Kind alone decides what
 * happens on a hit or a right-click.
 */
public final class CourtWeapon extends Item {
       /**
        * These fields stay null until register() runs. SCAR and VENOM hold the items of kinds
        * SCARCLEAVE and VENOMQUILL.
        */
       public static Item ASHFURNACE, TWINSTING, COILFANG, BLOODMEND, MIRAGE, PETALSTORM, IRONHOWL, TWINBET, RIMEFANG, HAILWARD, SCAR, VENOM, TIDEGLASS;
       public enum Kind { ASHFURNACE, TWINSTING, COILFANG, BLOODMEND, MIRAGE, PETALSTORM, IRONHOWL, TWINBET, RIMEFANG, HAILWARD, SCARCLEAVE, VENOMQUILL, TIDEGLASS }
       /**
        * Counts each player's TWINBET hits, keyed by UUID, across every stack that player wields.
        * The map is concurrent and entries are never removed here. If the Integer::sum overflows
        * it wraps negative, but the parity test (n&1) still alternates.
        */
       private static final Map<UUID, Integer> BETS = new ConcurrentHashMap<>();
       private final Kind kind; public CourtWeapon(Kind kind, Properties properties) { super(properties); this.kind = kind; }
       /**
        * The repair essence for each item is looked up in ModItems.BY_ID at this point, so those
        * essence items must already be registered.
        */
       public static void register() {
               ASHFURNACE = weapon("ashfurnace_blade", Kind.ASHFURNACE, sword(6, -2.4F, "fire_essence"));
               TWINSTING = weapon("twinsting_needle", Kind.TWINSTING, sword(4, -1.4F, "forest_essence"));
               COILFANG = weapon("coilfang_spear", Kind.COILFANG, sword(5, -2.6F, "nature_essence"));
               BLOODMEND = weapon("bloodmend_cleaver", Kind.BLOODMEND, sword(6, -2.6F, "life_essence"));
               MIRAGE = weapon("mirage_edge", Kind.MIRAGE, sword(5, -2.2F, "darkness_essence"));
               PETALSTORM = weapon("petalstorm_katana", Kind.PETALSTORM, sword(5, -2.0F, "nature_essence"));
               IRONHOWL = weapon("ironhowl_greatsword", Kind.IRONHOWL, sword(7, -3.2F, "beast_essence"));
               TWINBET = weapon("twinbet_blades", Kind.TWINBET, sword(4, -1.8F, "essence_of_greed"));
               RIMEFANG = weapon("rimefang_saber", Kind.RIMEFANG, sword(5, -2.2F, "ice_essence"));
               HAILWARD = weapon("hailward_halberd", Kind.HAILWARD, sword(6, -2.8F, "ice_essence"));
               // Unlike the others, this one is built as a netherite axe (9 damage, -3.1 speed)
               // rather than through sword(). SCARCLEAVE has no case in either switch, so it has
               // no hit effect and no right-click ability.
               SCAR = ModItems.register("scarcleave_axe", p -> new CourtWeapon(Kind.SCARCLEAVE,p), new Properties().axe(ToolMaterial.NETHERITE,9,-3.1F).rarity(Rarity.RARE).repairable(ModItems.BY_ID.get("beast_essence")));
               VENOM = weapon("venomquill_scalpel", Kind.VENOMQUILL, sword(3, -1.5F, "disease_essence"));
               TIDEGLASS = weapon("tideglass_reflector", Kind.TIDEGLASS, sword(4, -2.2F, "sea_essence"));
       }
       private static Item weapon(String id, Kind kind, Properties properties) { return ModItems.register(id, p -> new CourtWeapon(kind,p), properties); }
       /**
        * Every weapon except SCARCLEAVE uses iron tool stats with the given damage and speed
        * bonuses, and is rare.
        */
       private static Properties sword(float damage, float speed, String repair) { return new Properties().sword(ToolMaterial.IRON,damage,speed).rarity(Rarity.RARE).repairable(ModItems.BY_ID.get(repair)); }
       /**
        * Runs only on the server and only when a player is the attacker. BLOODMEND, PETALSTORM,
        * HAILWARD, SCARCLEAVE and TIDEGLASS reach the empty default and add nothing on hit. A
        * MIRAGE hit strips the attacker's MIRAGE_VEIL, ending the veil that its sneak ability
        * grants.
        */
       @Override public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { if (!(attacker.level() instanceof ServerLevel level) || !(attacker instanceof Player player)) return;
               switch (kind) { case ASHFURNACE -> { target.setRemainingFireTicks(80); GearCombat.mark(target, MarkEffects.ASHEN_BURN,80,0); GearCombat.burst(level,target.position().add(0,1,0),GearParticles.ASHFURNACE_EMBER,6,.2); } case TWINSTING -> sting(level,player,target); case COILFANG -> GearCombat.mark(target,MobEffects.POISON,80,0); case MIRAGE -> { GearCombat.mark(target,MobEffects.BLINDNESS,40,1); if (attacker.hasEffect(MarkEffects.MIRAGE_VEIL)) attacker.removeEffect(MarkEffects.MIRAGE_VEIL); GearCombat.burst(level,target.position().add(0,1,0),GearParticles.MIRAGE_SMEAR,6,.25); } case IRONHOWL -> GearCombat.shove(target,player.position(),1.6,.42); case TWINBET -> bet(level,player,target); case RIMEFANG -> { GearCombat.mark(target,MarkEffects.RIME_CHILL,60,0); GearCombat.mark(target,MobEffects.SLOWNESS,60,0); GearCombat.burst(level,target.position().add(0,1,0),GearParticles.RIMEFANG_SNOWFLAKE,6,.2); } case VENOMQUILL -> GearCombat.mark(target,MobEffects.POISON,80,1); default -> {} }
       }
       /**
        * GearCombat.ready is checked first, on both sides. On the server every ability except
        * HAILWARD's needs sneaking. A false result returns FAIL while sneaking and PASS otherwise,
        * and then GearCombat.cool is not called. TWINSTING, TWINBET and SCARCLEAVE always get
        * false, so the default of 1 second is never passed. The client runs no ability and answers
        * SUCCESS only for HAILWARD or while sneaking.
        */
       @Override public InteractionResult use(Level world, Player player, InteractionHand hand) { ItemStack stack = player.getItemInHand(hand); if (!GearCombat.ready(player, stack)) return InteractionResult.FAIL; boolean sneak = player.isShiftKeyDown(); if (world instanceof ServerLevel level) { boolean ok = switch(kind){ case ASHFURNACE -> sneak && ring(level,player,stack,hand); case COILFANG -> sneak && thrust(level,player); case BLOODMEND -> sneak && mend(level,player); case MIRAGE -> sneak && veil(level,player); case PETALSTORM -> sneak && petals(level,player); case IRONHOWL -> sneak && slam(level,player); case RIMEFANG -> sneak && icePath(level,player); case HAILWARD -> spikes(level,player); case VENOMQUILL -> sneak && quill(level,player); case TIDEGLASS -> sneak && readyGlass(level,player); default -> false; }; if (!ok) return sneak ? InteractionResult.FAIL : InteractionResult.PASS; int seconds = switch(kind){ case ASHFURNACE -> 6; case COILFANG -> 4; case BLOODMEND -> 8; case MIRAGE -> 12; case PETALSTORM -> 5; case IRONHOWL -> 8; case RIMEFANG -> 7; case HAILWARD -> 9; case VENOMQUILL -> 5; case TIDEGLASS -> 10; default -> 1; }; GearCombat.cool(player,stack,seconds); return InteractionResult.SUCCESS; } return kind == Kind.HAILWARD || sneak ? InteractionResult.SUCCESS : InteractionResult.PASS; }
       /**
        * If payEssenceOrWear refuses (8 fire essence), nothing happens and use reports FAIL.
        * Targets come from a 2.2 query and must also lie within 1.6 horizontally. The particles
        * mark 8 points at 45-degree steps on a 1.4-block circle; i=2 gives angle π/2, so offset
        * x=0, z=1.4.
        */
       private static boolean ring(ServerLevel level, Player p, ItemStack stack, InteractionHand h) { if (!GearCombat.payEssenceOrWear(p,stack,h,ModItems.BY_ID.get("fire_essence"),8)) return false; for (LivingEntity e : GearCombat.nearby(level,p,2.2,e->e!=p&&horizontal(p,e)<=1.6)) { e.setRemainingFireTicks(80); GearCombat.mark(e,MarkEffects.ASHEN_BURN,60,0); GearCombat.hurt(level,p,e,4); } Vec3 c=p.position(); for(int i=0;i<8;i++){double angle=i*Math.PI/4;level.sendParticles(GearParticles.ASHFURNACE_EMBER,c.x+Math.cos(angle)*1.4,c.y+.2,c.z+Math.sin(angle)*1.4,2,.05,.05,.05,.01);level.sendParticles(GearParticles.ASHFURNACE_RING,c.x+Math.cos(angle)*1.4,c.y+.15,c.z+Math.sin(angle)*1.4,1,.02,.02,.02,0);} GearCombat.sound(level,p.blockPosition(),SoundEvents.BLAZE_SHOOT,.7f,.8f); GearCombat.sound(level,p.blockPosition(),SoundEvents.CAMPFIRE_CRACKLE,.8f,.7f); return true; }
       /**
        * This is a two-hit combo. A hit on an unmarked target applies WASP_MARK for 100. The next
        * hit while marked consumes the mark, deals 12 through GearCombat.hurt and adds weakness
        * for 80.
        */
       private static void sting(ServerLevel level, Player p, LivingEntity target) { GearCombat.burst(level,target.getEyePosition(),GearParticles.WASP_MARK_ORBIT,6,.15); GearCombat.burst(level,target.getEyePosition(),GearParticles.WASP_MARK_BILLBOARD,2,.05); GearCombat.sound(level,target.blockPosition(),SoundEvents.BEE_STING,.8f,1.4f); if(target.hasEffect(MarkEffects.WASP_MARK)){target.removeEffect(MarkEffects.WASP_MARK); GearCombat.hurt(level,p,target,12); GearCombat.mark(target,MobEffects.WEAKNESS,80,0); GearCombat.burst(level,target.getEyePosition(),GearParticles.WASP_MARK_BILLBOARD,6,.2);}else GearCombat.mark(target,MarkEffects.WASP_MARK,100,0); }
       /**
        * Always succeeds, so the 4-second cool always follows.
        */
       private static boolean thrust(ServerLevel level, Player p) {
               GearCombat.line(level, p, p.getLookAngle(), 8, 8, null, e -> GearCombat.mark(e, MobEffects.POISON, 60, 0));
               GearVisuals.launch(level, p.getEyePosition(), p.getLookAngle(), GearVisuals.COILFANG_THRUST, 1.35, 8);
               GearCombat.sound(level, p.blockPosition(), SoundEvents.PUFFER_FISH_BLOW_OUT, .7f, 1.3f);
               return true;
       }
       /**
        * Fails, giving FAIL, when GearCombat.take finds no ModItems.BLOOD to use. Otherwise it
        * heals 6 health, which is three hearts.
        */
       private static boolean mend(ServerLevel level, Player p) { if(!GearCombat.take(p,ModItems.BLOOD)) return false; p.heal(6); GearCombat.mark(p,MarkEffects.BLOODMEND,40,0); GearCombat.burst(level,p.position().add(0,1,0),GearParticles.BLOODMEND_HEAL,8,.35); return true; }
       /**
        * Invisibility lasts 60 but MIRAGE_VEIL lasts 200, and the veil ends early on the next
        * MIRAGE hit.
        */
       private static boolean veil(ServerLevel level, Player p) { GearCombat.mark(p,MobEffects.INVISIBILITY,60,0); GearCombat.mark(p,MarkEffects.MIRAGE_VEIL,200,0); GearCombat.burst(level,p.position().add(0,1,0),GearParticles.MIRAGE_SMEAR,12,.4); GearCombat.sound(level,p.blockPosition(),SoundEvents.ENDERMAN_TELEPORT,.6f,1.2f); GearCombat.sound(level,p.blockPosition(),SoundEvents.ILLUSIONER_MIRROR_MOVE,.7f,1.1f); return true; }
       private static boolean petals(ServerLevel level, Player p) {
               GearCombat.fan(level, p, 8, 8, 2, null, e -> {
                       int amp = 0;
                       MobEffectInstance inst = e.getEffect(MarkEffects.PETAL_CUT);
                       // PETAL_CUT stacks by one amplifier level per cast, up to 4, and each cast
                       // refreshes its duration to 100. An unmarked target gets 0, and a target
                       // already at 1 goes to 2.
                       if (inst != null) amp = Math.min(4, inst.getAmplifier() + 1);
                       GearCombat.mark(e, MarkEffects.PETAL_CUT, 100, amp);
               });
               // The look direction's vertical part is scaled by .25 so the shards fan out mostly
               // level.
               GearVisuals.fan(level, p.getEyePosition(), p.getYRot(), p.getLookAngle().y * .25, GearVisuals.PETAL_SHARD, 8, 1.15, 10);
               GearCombat.burst(level, p.getEyePosition(), GearParticles.PETALSTORM_PUFF, 8, .25);
               GearCombat.sound(level, p.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, .45f, 1.6f);
               GearCombat.sound(level, p.blockPosition(), SoundEvents.BELL_BLOCK, .4f, 1.8f);
               return true;
       }
       /**
        * Works only on the ground. In the air it returns false, so use gives FAIL and no cool is
        * applied.
        */
       private static boolean slam(ServerLevel level, Player p) { if(!p.onGround())return false; for(LivingEntity e:GearCombat.nearby(level,p,3,e->e!=p)){GearCombat.hurt(level,p,e,6);GearCombat.mark(e,MarkEffects.HOWL_SHOCK,60,0);GearCombat.mark(e,MobEffects.SLOWNESS,40,0);GearCombat.shove(e,p.position(),1.1,.45);} GearCombat.burst(level,p.position(),GearParticles.IRONHOWL_SHOCKWAVE,8,.35); GearCombat.sound(level,p.blockPosition(),ModSounds.IRONHOWL_HOWL,.9f,.7f); GearCombat.sound(level,p.blockPosition(),SoundEvents.WOLF_SOUNDS.get(WolfSoundVariants.SoundSet.CLASSIC).adultSounds().ambientSound().value(),.8f,.75f); GearCombat.sound(level,p.blockPosition(),SoundEvents.GENERIC_EXPLODE.value(),.35f,1.3f); return true; }
       // Odd hits favour the wielder, even hits foul the target.
       private static void bet(ServerLevel level, Player p, LivingEntity target) { int n = BETS.merge(p.getUUID(),1,Integer::sum); if((n&1)==1){GearCombat.mark(p,MarkEffects.GAME_FAVOR,40,0);GearCombat.mark(p,p.getRandom().nextBoolean()?MobEffects.SPEED:MobEffects.STRENGTH,40,0);}else{GearCombat.mark(target,MarkEffects.GAME_FOUL,40,0);GearCombat.mark(target,p.getRandom().nextBoolean()?MobEffects.WEAKNESS:MobEffects.SLOWNESS,40,0);} GearCombat.burst(level,target.position().add(0,1,0),GearParticles.TWINBET_DICE_SPARK,6,.2); GearCombat.sound(level,p.blockPosition(),SoundEvents.NOTE_BLOCK_BELL.value(),.6f,(n&1)==1?1.4f:.7f); }
       /**
        * The look vector is flattened to the horizontal plane. When looking almost straight up or
        * down its squared length falls below 1.0E-4, and +z is used instead. Frosted ice goes at
        * foot level at steps 1 to 6. With d=(0.6,0,0.8), step 5 lands 3 blocks along x and 4 along
        * z.
        */
       private static boolean icePath(ServerLevel level, Player p) { Vec3 d=p.getLookAngle(); d=new Vec3(d.x,0,d.z); if(d.lengthSqr()<1.0E-4)d=new Vec3(0,0,1); d=d.normalize(); GearCombat.line(level,p,d,6,4,GearParticles.RIMEFANG_SNOWFLAKE,e->{GearCombat.mark(e,MarkEffects.RIME_CHILL,40,0);GearCombat.mark(e,MobEffects.SLOWNESS,40,1);}); BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(); for(int i=1;i<=6;i++){ m.set(p.getX()+d.x*i,p.getY(),p.getZ()+d.z*i); GearCombat.placeTemporary(level,m,Blocks.FROSTED_ICE.defaultBlockState(),80);} return true; }
       /**
        * This is the only ability that needs no sneaking.
        */
       private static boolean spikes(ServerLevel level, Player p) {
               GearCombat.line(level, p, p.getLookAngle(), 10, 6, GearParticles.HAILWARD_SPIKE, null);
               Vec3 d = p.getLookAngle().normalize();
               BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
               for (int i = 1; i <= 10; i++) {
                       // Unlike icePath, this keeps the full 3D look direction and starts from eye
                       // height, so the blue ice follows the line of sight.
                       m.set(p.getX() + d.x * i, p.getEyeY() + d.y * i, p.getZ() + d.z * i);
                       GearCombat.placeTemporary(level, m, Blocks.BLUE_ICE.defaultBlockState(), 30);
               }
               GearCombat.sound(level, p.blockPosition(), SoundEvents.GLASS_BREAK, .5f, 1.4f);
               return true;
       }
       /**
        * Has the longest reach of the line abilities at 16, against 8 for thrust and 6 for
        * icePath.
        */
       private static boolean quill(ServerLevel level, Player p) {
               GearCombat.line(level, p, p.getLookAngle(), 16, 4, null, e -> {
                       GearCombat.mark(e, MobEffects.POISON, 80, 1);
                       GearCombat.mark(e, GearCombat.disease(), 60, 0);
                       GearCombat.mark(e, MarkEffects.VENOM_QUILL, 80, 0);
               });
               GearVisuals.launch(level, p.getEyePosition(), p.getLookAngle(), GearVisuals.VENOM_QUILL, 1.7, 12);
               GearCombat.sound(level, p.blockPosition(), SoundEvents.PUFFER_FISH_STING, .7f, 1.5f);
               return true;
       }
       /**
        * Only marks REFLECT_READY for 60. No code in this class reads that mark.
        */
       private static boolean readyGlass(ServerLevel level, Player p) { GearCombat.mark(p,MarkEffects.REFLECT_READY,60,0); GearCombat.burst(level,p.getEyePosition(),GearParticles.TIDEGLASS_RIPPLE,8,.3); GearCombat.sound(level,p.blockPosition(),SoundEvents.CONDUIT_ACTIVATE,.6f,1.3f); GearCombat.sound(level,p.blockPosition(),SoundEvents.SHIELD_BLOCK.value(),.5f,1.4f); GearCombat.sound(level,p.blockPosition(),SoundEvents.TRIDENT_RIPTIDE_1.value(),.45f,1.2f); return true; }
       /**
        * Gives the distance in the XZ plane, ignoring height. For dx=1.2 and dz=1.0 it is
        * √2.44≈1.56, which is within ring's 1.6.
        */
       private static double horizontal(Player p, LivingEntity e) { double x=p.getX()-e.getX(),z=p.getZ()-e.getZ();return Math.sqrt(x*x+z*z); }
}
