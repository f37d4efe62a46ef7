/*
 * Turns vanilla structure pieces placed in the Deeper Caves into the mod's own build. After
 * processBlockInfos has applied every structure processor, each returned entry is mapped through
 * swap, which picks a replacement from the block's registry path. Spawner contents are reassigned
 * by retarget, and tuff shapes are resolved by shaped. Placement in any other dimension, and lists
 * in which nothing changes, keep the vanilla result.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.block.AncientRock;
import dev.anthony.mineversity.block.LuminousCrystal;
import dev.anthony.mineversity.block.SteelBlocks;
import dev.anthony.mineversity.world.DeeperCaves;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The Abandoned Trial Chamber: vanilla structure pieces placed in the Deeper Caves are rewritten block by block as
 * they are processed in {@link StructureTemplate#processBlockInfos}.
 */
@Mixin(StructureTemplate.class)
public abstract class TrialChamberMixin {

    @Inject(method = "processBlockInfos", at = @At("RETURN"), cancellable = true)
    private static void mineversity$ancientTrial(final ServerLevelAccessor level, final BlockPos root,
                                                 final BlockPos pivot, final StructurePlaceSettings options,
                                                 final List<StructureTemplate.StructureBlockInfo> blocks,
                                                 final CallbackInfoReturnable<List<StructureTemplate.StructureBlockInfo>> cir) {
        // Only structures placed in the Deeper Caves dimension are rewritten.
        if (level.getLevel().dimension() != DeeperCaves.LEVEL) {
            return;
        }

        List<StructureTemplate.StructureBlockInfo> processed = cir.getReturnValue();
        // A new list is built instead of editing the returned one, and it keeps the same order and
        // size.
        List<StructureTemplate.StructureBlockInfo> replaced = new ArrayList<>(processed.size());
        boolean changed = false;
        for (StructureTemplate.StructureBlockInfo info : processed) {
            StructureTemplate.StructureBlockInfo next = swap(info);
            // swap returns the same instance for untouched blocks, so a reference comparison is
            // enough to detect a rewrite.
            changed |= next != info;
            replaced.add(next);
        }
        // When nothing changed, the vanilla list object is returned as is.
        if (changed) {
            cir.setReturnValue(replaced);
        }
    }

    /**
     * The tests run in a fixed order and the first match wins. For example, a copper block never
     * reaches the tuff or light tests. The spawner test also comes before the light test, so a
     * spawner whose state emits light stays a spawner.
     */
    private static StructureTemplate.StructureBlockInfo swap(final StructureTemplate.StructureBlockInfo info) {
        BlockState state = info.state();
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = id.getPath();
        if (!"minecraft".equals(id.getNamespace())) {
            return info;
        }

        if (path.contains("copper") || path.contains("lightning_rod")) {
            // Copper blocks and lightning rods become the matching steel block with the same properties; copper
            // without a steel counterpart is left as it is.
            String steel = SteelBlocks.steelPath(path);
            Block block = steel == null ? null : SteelBlocks.byPath(steel);
            if (block != null) {
                // withPropertiesOf carries over each property the two blocks share, and the block
                // entity data is kept.
                return new StructureTemplate.StructureBlockInfo(info.pos(), block.withPropertiesOf(state), info.nbt());
            }
            // A lightning rod without a steel counterpart falls through to the remaining tests
            // instead of being kept.
            if (path.contains("copper")) return info;
        }

        // This is a substring match, so every rail variant, such as powered_rail, is caught, and
        // its block entity data is dropped.
        if (path.contains("rail")) {
            // Rails are removed.
            return new StructureTemplate.StructureBlockInfo(info.pos(), Blocks.AIR.defaultBlockState(), null);
        }

        if (path.equals("spawner") || path.equals("trial_spawner")) {
            // Spawners stay, but the vanilla mobs they hold are retargeted to this mod's roster.
            CompoundTag nbt = info.nbt();
            // retarget edits the tag in place, so that same tag is placed back with the unchanged
            // spawner state.
            if (nbt != null) retarget(nbt, info.pos());
            return new StructureTemplate.StructureBlockInfo(info.pos(), state, nbt);
        }

        // A chest without block entity data skips this branch and then faces the tuff and light
        // tests like any other block.
        if (path.equals("chest") && info.nbt() != null) {
            // Chests draw from the abandoned trial loot table.
            CompoundTag nbt = info.nbt();
            nbt.putString("LootTable", "mineversity:chests/abandoned_trial");
            return new StructureTemplate.StructureBlockInfo(info.pos(), state, nbt);
        }

        if (path.contains("tuff")) {
            // Brick takes precedence over polished, and paths with neither, such as tuff or
            // chiseled_tuff, get the cobbled set. For example, polished_tuff_slab has no "brick"
            // but does have "polished" and "slab", which gives AncientRock.POLISHED_SLAB.
            boolean brick = path.contains("brick");
            boolean polished = path.contains("polished");
            Block paved = brick ? AncientRock.BRICKS : polished ? AncientRock.POLISHED : AncientRock.COBBLED;
            Block stairs = brick ? AncientRock.BRICK_STAIRS : polished ? AncientRock.POLISHED_STAIRS : AncientRock.COBBLED_STAIRS;
            Block slab = brick ? AncientRock.BRICK_SLAB : polished ? AncientRock.POLISHED_SLAB : AncientRock.COBBLED_SLAB;
            Block wall = brick ? AncientRock.BRICK_WALL : polished ? AncientRock.POLISHED_WALL : AncientRock.COBBLED_WALL;
            // Shape properties such as stair facing or slab type carry over, and any block entity
            // data is dropped.
            return new StructureTemplate.StructureBlockInfo(info.pos(), shaped(path, paved, stairs, slab, wall).withPropertiesOf(state), null);
        }

        if (state.getLightEmission() > 0) {
            // Any light-emitting block becomes an upright, dry luminous crystal cluster.
            BlockState faceted = LuminousCrystal.CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, Direction.UP).setValue(AmethystClusterBlock.WATERLOGGED, Boolean.FALSE);
            return new StructureTemplate.StructureBlockInfo(info.pos(), faceted, null);
        }

        return info;
    }

    /** The mobs that replace vanilla entities in the chamber's spawners, picked by spawner position. */
    private static final String[] TRIAL_MOBS = {
            "mineversity:sword_knight", "mineversity:crimson_bulwark", "mineversity:cordstone",
            "mineversity:chompriver", "mineversity:tunnelclaw", "mineversity:frost_walker",
            "mineversity:charred"
    };

    /**
     * Picks one mob per spawner from its position. For x = 2, z = 5 the key is 2*31+5 = 67, and 67
     * mod 7 = 4 gives mineversity:tunnelclaw. floorMod keeps the index within 0..6 for negative
     * keys too; x = -1, z = 0 gives -31, which maps to 4. Every nested tag of that spawner gets
     * the same mob.
     */
    private static void retarget(final CompoundTag tag, final BlockPos pos) {
        String mob = TRIAL_MOBS[Math.floorMod(pos.getX() * 31 + pos.getZ(), TRIAL_MOBS.length)];
        // Only ids in the minecraft namespace are replaced; a tag with no id is left as it is.
        if (tag.getStringOr("id", "").startsWith("minecraft:")) {
            tag.putString("id", mob);
        }
        // The whole NBT tree is walked so every nested vanilla entity id is swapped as well.
        for (String key : tag.keySet()) {
            Tag value = tag.get(key);
            if (value instanceof CompoundTag nested) {
                retarget(nested, pos);
            } else if (value instanceof ListTag list) {
                for (Tag entry : list) {
                    if (entry instanceof CompoundTag nested) retarget(nested, pos);
                }
            }
        }
    }

    private static Block shaped(final String path, final Block block, final Block stairs,
                                final Block slab, final Block wall) {
        // Stairs are checked first, then slab, then wall, and any other path, such as tuff_bricks,
        // takes the full block.
        if (path.contains("stairs")) return stairs;
        if (path.contains("slab")) return slab;
        if (path.contains("wall")) return wall;
        return block;
    }
}
