package dev.anthony.mineversity.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads a SinglePoolElement's processor list, which the vanilla API keeps private. */
@Mixin(SinglePoolElement.class)
public interface SinglePoolAccess {
    /**
     * The name must match the vanilla field exactly, or the accessor cannot bind.
     */
    @Accessor("processors")
    Holder<StructureProcessorList> mineversity$processors();
}
