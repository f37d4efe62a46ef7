// Stand-in for Minecraft's JigsawStructure: a structure built from a template pool.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.Optional;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public class JigsawStructure extends Structure {
    public static final MapCodec<JigsawStructure> CODEC = simpleCodec(settings -> new JigsawStructure(settings, null));
    public static final StructureType<JigsawStructure> TYPE = () -> CODEC;
    private final Holder<StructureTemplatePool> startPool;

    public JigsawStructure(StructureSettings settings, Holder<StructureTemplatePool> startPool) {
        super(settings);
        this.startPool = startPool;
    }

    public Holder<StructureTemplatePool> getStartPool() {
        return startPool;
    }

    /** Jigsaw assembly is world generation that is not simulated here. */
    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }
}
