/*
 * Declares three Structure subclasses, each pairing a codec built by simpleCodec with a
 * StructureType that returns that codec. type() returns the matching TYPE, so each structure is
 * serialized through its own codec. The search for a placement is handed to CaveDungeons:
 * findGenerationPoint returns whatever the matching stub method gives, and an empty Optional means
 * nothing generates there.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Three structure types that differ only in which CaveDungeons stub places them.
 */
public final class CaveDungeonStructures {
    /**
     * Only a holder for the nested classes; it is never instantiated.
     */
    private CaveDungeonStructures() {
    }

    public static final class Ice extends Structure {
        /**
         * simpleCodec reads only the shared StructureSettings, so these structures carry no extra
         * configuration fields.
         */
        public static final MapCodec<Ice> CODEC = simpleCodec(Ice::new);
        /**
         * StructureType has a single method returning the codec, so a lambda over CODEC is enough.
         */
        public static final StructureType<Ice> TYPE = () -> CODEC;

        public Ice(StructureSettings settings) {
            super(settings);
        }

        @Override
        public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            return CaveDungeons.iceStub(context);
        }

        @Override
        public StructureType<?> type() {
            return TYPE;
        }
    }

    public static final class Moss extends Structure {
        public static final MapCodec<Moss> CODEC = simpleCodec(Moss::new);
        public static final StructureType<Moss> TYPE = () -> CODEC;

        public Moss(StructureSettings settings) {
            super(settings);
        }

        @Override
        public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            return CaveDungeons.mossStub(context);
        }

        @Override
        public StructureType<?> type() {
            return TYPE;
        }
    }

    public static final class Magma extends Structure {
        public static final MapCodec<Magma> CODEC = simpleCodec(Magma::new);
        public static final StructureType<Magma> TYPE = () -> CODEC;

        public Magma(StructureSettings settings) {
            super(settings);
        }

        @Override
        public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            return CaveDungeons.magmaStub(context);
        }

        @Override
        public StructureType<?> type() {
            return TYPE;
        }
    }
}
