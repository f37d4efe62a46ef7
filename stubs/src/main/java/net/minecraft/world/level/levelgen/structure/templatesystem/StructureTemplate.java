// Stand-in for Minecraft's StructureTemplate: a saved block layout; it places its blocks through the processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() { return size; }
    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90 ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }
    public void setSize(Vec3i size) { this.size = size; }
    public List<StructureBlockInfo> blocks() { return blocks; }

    /** The box the template fills when placed at pos, turned and mirrored as the settings say. */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos far = new BlockPos(Math.max(0, size.getX() - 1), Math.max(0, size.getY() - 1), Math.max(0, size.getZ() - 1));
        return BoundingBox.fromCorners(calculateRelativePosition(settings, BlockPos.ZERO).offset(pos), calculateRelativePosition(settings, far).offset(pos));
    }

    /** A template-local position turned and mirrored as the settings say. */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        int x = pos.getX(), z = pos.getZ();
        if (settings.getMirror() == Mirror.LEFT_RIGHT) z = -z;
        else if (settings.getMirror() == Mirror.FRONT_BACK) x = -x;
        BlockPos pivot = settings.getRotationPivot();
        int px = pivot.getX(), pz = pivot.getZ();
        return switch (settings.getRotation()) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, pos.getY(), px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, pos.getY(), pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, pos.getY(), pz + pz - z);
            default -> new BlockPos(x, pos.getY(), z);
        };
    }

    public static List<StructureBlockInfo> processBlockInfos(ServerLevelAccessor level, BlockPos offset, BlockPos pivot,
                                                             StructurePlaceSettings settings, List<StructureBlockInfo> blocks) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo original : blocks) {
            BlockPos at = calculateRelativePosition(settings, original.pos()).offset(offset);
            StructureBlockInfo current = new StructureBlockInfo(at, original.state(), original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                if (current == null) break;
                current = processor.processBlock(level, offset, original.pos(), pivot, current, settings);
            }
            if (current != null) out.add(current);
        }
        return out;
    }

    /** Sets the processed blocks (turned as the settings say) that fall in the settings' box. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        BoundingBox box = settings.getBoundingBox();
        for (StructureBlockInfo info : processBlockInfos(level, offset, pivot, settings, blocks)) {
            if (box != null && !box.isInside(info.pos())) continue;
            BlockState state = info.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            // Only the state is set: block nbt is not loaded into block entities, and no entities
            // or waterlogging are handled, all of which Minecraft's template does.
            level.setBlock(info.pos(), state, flags);
        }
        return true;
    }

    public List<StructureBlockInfo> getDataMarkers(BlockPos pos, StructurePlaceSettings settings, boolean relativePosition) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (!info.state().is(Blocks.JIGSAW) && info.nbt() == null) continue;
            BlockPos at = relativePosition ? calculateRelativePosition(settings, info.pos()).offset(pos) : info.pos();
            out.add(new StructureBlockInfo(at, info.state(), info.nbt()));
        }
        return out;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
