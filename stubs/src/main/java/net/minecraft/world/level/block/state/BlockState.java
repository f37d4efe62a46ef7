// Stand-in for Minecraft's BlockState: a block with one value per property; behaviour is asked of the block.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    /** A state written as its block id with its properties, e.g. minecraft:oak_log[axis=y]. */
    public static final Codec<BlockState> CODEC = Codec.STRING.xmap(BlockState::parse, BlockState::write);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String write(BlockState state) {
        StringBuilder out = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getValues().isEmpty()) {
            StringJoiner props = new StringJoiner(",", "[", "]");
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet())
                props.add(e.getKey().getName() + "=" + ((Property) e.getKey()).getName(e.getValue()));
            out.append(props);
        }
        return out.toString();
    }

    /**
     * Unknown property names or values are skipped and keep the default, and the last character is
     * taken as the closing bracket, whatever it is. Minecraft's BlockState codec reads and writes
     * a map with Name and Properties entries; this stub's CODEC uses this single-string form
     * instead.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState parse(String text) {
        int open = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(open < 0 ? text : text.substring(0, open)));
        BlockState state = block.defaultBlockState();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                Property property = block.getStateDefinition().getProperty(kv[0]);
                if (property != null && kv.length == 2) {
                    Optional<Comparable> value = property.getValue(kv[1]);
                    if (value.isPresent()) state = state.setValue(property, value.get());
                }
            }
        }
        return state;
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolder().is(tag); }
    public boolean is(Holder<Block> holder) { return holder.value() == owner; }

    private BlockBehaviour.Properties props() { return owner.properties(); }

    public boolean isAir() { return props().isAir; }
    public boolean blocksMotion() { return props().hasCollision && !isAir() && !liquid(); }
    /**
     * Ignores level, pos and dir and looks only at the collision and occlusion flags, whereas
     * Minecraft tests the block's support shape on the given face.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction dir) { return blocksMotion() && props().canOcclude; }
    public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) { return props().isValidSpawn.test(this, level, pos, type); }
    public MenuProvider getMenuProvider(Level level, BlockPos pos) { return owner.getMenuProvider(this, level, pos); }
    public boolean isSignalSource() { return owner.isSignalSource(this); }
    public int getSignal(BlockGetter level, BlockPos pos, Direction dir) { return owner.getSignal(this, level, pos, dir); }
    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction dir) { return owner.getDirectSignal(this, level, pos, dir); }
    public boolean canBeReplaced() { return props().replaceable; }
    public boolean isSolid() { return props().forceSolidOn || (props().hasCollision && !props().replaceable && !props().forceSolidOff); }
    public boolean isSolidRender() { return props().canOcclude && !isAir(); }
    public boolean requiresCorrectToolForDrops() { return props().requiresCorrectToolForDrops; }
    public boolean ignitedByLava() { return props().ignitedByLava; }
    public boolean liquid() { return props().liquid; }
    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public int getLightEmission() { return props().lightEmission.applyAsInt(this); }
    public SoundType getSoundType() { return owner.getSoundType(this); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return props().destroyTime; }
    public float getDestroyProgress(net.minecraft.world.entity.player.Player player, BlockGetter level, BlockPos pos) { return owner.getDestroyProgress(this, player, level, pos); }
    public float getFriction() { return props().friction; }
    public FluidState getFluidState() { return owner.getFluidState(this); }
    public RenderShape getRenderShape() { return owner.getRenderShape(this); }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(this, level, pos, ctx); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getCollisionShape(this, level, pos, ctx); }
    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }
    public BlockState mirror(Mirror mirror) { return owner.mirror(this, mirror); }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }
    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) { owner.onPlace(this, level, pos, old, moved); }
    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor, boolean moved) {
        owner.neighborChanged(this, level, pos, neighbor, null, moved);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction dir, BlockPos neighborPos,
                                  BlockState neighborState, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, dir, neighborPos, neighborState, random);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean moved) {
        owner.affectNeighborsAfterRemoval(this, level, pos, moved);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity, null, true); }
    public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) { owner.onProjectileHit(level, state, hit, projectile); }

    /** A player's click on this block with an empty hand (what the game does when no item use takes the click). */
    public net.minecraft.world.InteractionResult useWithoutItem(Level level, net.minecraft.world.entity.player.Player player,
                                                                net.minecraft.world.phys.BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    /** A player's click on this block holding an item (before the item's own use). */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, Level level,
                                                           net.minecraft.world.entity.player.Player player,
                                                           net.minecraft.world.InteractionHand hand,
                                                           net.minecraft.world.phys.BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }
}
