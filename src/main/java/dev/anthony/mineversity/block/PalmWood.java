/*
 * Groups the palm wood block classes; each subclass exists so a vanilla constructor can receive
 * the palm BlockSetType, the WoodType built on it, or the planks state. SET and WOOD are
 * registered by static initializers when this class first loads, before any nested block can be
 * built. Stairs and plankState read ModBlocks.PALM_PLANKS, so the planks must be registered before
 * either is used.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;

public final class PalmWood {
    public static final BlockSetType SET = BlockSetType.register(new BlockSetType(
            "palm"));

    public static final WoodType WOOD = WoodType.register(new WoodType(
            "palm", SET));

    private PalmWood() {
    }

    public static BlockState plankState() {
        return ModBlocks.PALM_PLANKS.defaultBlockState();
    }

    public static final class Stairs extends StairBlock {
        public Stairs(BlockBehaviour.Properties properties) {
            // The planks block must already be registered when a Stairs is constructed, because
            // its default state is read right here.
            super(ModBlocks.PALM_PLANKS.defaultBlockState(), properties);
        }
    }

    public static final class Door extends DoorBlock {
        public Door(BlockBehaviour.Properties properties) {
            super(SET, properties);
        }
    }

    public static final class Trapdoor extends TrapDoorBlock {
        public Trapdoor(BlockBehaviour.Properties properties) {
            super(SET, properties);
        }
    }

    public static final class Plate extends PressurePlateBlock {
        public Plate(BlockBehaviour.Properties properties) {
            super(SET, properties);
        }
    }

    public static final class Button extends ButtonBlock {
        public Button(BlockBehaviour.Properties properties) {
            // 30 is how many ticks the button stays pressed, one and a half seconds at 20 ticks
            // per second.
            super(SET, 30, properties);
        }
    }

    public static final class Leaves extends UntintedParticleLeavesBlock {
        public Leaves(BlockBehaviour.Properties properties) {
            // 0.01F is the chance of a leaf particle, drawn with pale oak leaf particles, and
            // these leaves play no ambient sound.
            super(0.01F,
                    ParticleTypes.PALE_OAK_LEAVES,
                    AmbientLeavesBlockSoundPlayer.noAmbientSound(),
                    properties);
        }

        @Override
        protected void spawnFallingLeavesParticle(Level level, BlockPos pos, RandomSource random) {
            // Falling-leaf particles are handed to LeafFall.spawn, which receives this block.
            LeafFall.spawn(level, pos, random, this);
        }
    }
}
