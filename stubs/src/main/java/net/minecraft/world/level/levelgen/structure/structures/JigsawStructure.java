// Stand-in for Minecraft's JigsawStructure: a structure built from a template pool.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.List;
import java.util.Optional;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.heightproviders.ConstantHeight;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public class JigsawStructure extends Structure {
    /** The settings and a start height written as {"absolute": y}; pools are templates, which are not shipped, so the start pool is empty. */
    public static final MapCodec<JigsawStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            StructureSettings.CODEC.forGetter(s -> s.settings),
            Codec.INT.fieldOf("absolute").codec().xmap(y -> (HeightProvider) ConstantHeight.of(VerticalAnchor.absolute(y)), h -> 0)
                    .optionalFieldOf("start_height", ConstantHeight.of(VerticalAnchor.absolute(0))).forGetter(s -> s.startHeight)
    ).apply(i, (settings, height) -> new JigsawStructure(settings, Holder.direct(new StructureTemplatePool(List.of())), height)));
    public static final StructureType<JigsawStructure> TYPE = () -> CODEC;
    private final Holder<StructureTemplatePool> startPool;
    private HeightProvider startHeight;

    public JigsawStructure(StructureSettings settings, Holder<StructureTemplatePool> startPool, HeightProvider startHeight) {
        super(settings);
        this.startPool = startPool;
        this.startHeight = startHeight;
    }

    public Holder<StructureTemplatePool> getStartPool() {
        return startPool;
    }

    /** Jigsaw assembly joins template pieces, and templates are not shipped: no start. */
    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }
}
