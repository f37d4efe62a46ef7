// Stand-in for Minecraft's BlockEntityTypes: the vanilla block entity types the mod names, registered under minecraft ids.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.vault.VaultBlockEntity;

public final class BlockEntityTypes {
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", ChestBlockEntity::new, Blocks.CHEST, Blocks.TRAPPED_CHEST);
    /**
     * Only the oak sign is valid here, while Minecraft's sign type accepts the standing and wall
     * signs of every wood.
     */
    public static final BlockEntityType<SignBlockEntity> SIGN = register("sign", SignBlockEntity::new, Blocks.OAK_SIGN);
    /**
     * No block is valid for this type here, and it builds a plain SignBlockEntity, unlike
     * Minecraft's hanging sign type.
     */
    public static final BlockEntityType<SignBlockEntity> HANGING_SIGN = register("hanging_sign", SignBlockEntity::new);
    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER = register("mob_spawner", SpawnerBlockEntity::new, Blocks.SPAWNER);
    public static final BlockEntityType<TrialSpawnerBlockEntity> TRIAL_SPAWNER = register("trial_spawner", TrialSpawnerBlockEntity::new, Blocks.TRIAL_SPAWNER);
    public static final BlockEntityType<VaultBlockEntity> VAULT = register("vault", VaultBlockEntity::new, Blocks.VAULT);
    public static final BlockEntityType<DecoratedPotBlockEntity> DECORATED_POT = register("decorated_pot", DecoratedPotBlockEntity::new, Blocks.DECORATED_POT);
    public static final BlockEntityType<BlockEntity> ENCHANTING_TABLE = register("enchanting_table", (p, s) -> new BlockEntity(BlockEntityTypes.ENCHANTING_TABLE, p, s), Blocks.ENCHANTING_TABLE);
    public static final BlockEntityType<BlockEntity> COPPER_GOLEM_STATUE = register("copper_golem_statue", (p, s) -> new BlockEntity(BlockEntityTypes.COPPER_GOLEM_STATUE, p, s));
    public static final BlockEntityType<BellBlockEntity> BELL = register("bell", BellBlockEntity::new, Blocks.BELL);
    public static final BlockEntityType<BrewingStandBlockEntity> BREWING_STAND = register("brewing_stand", BrewingStandBlockEntity::new, Blocks.BREWING_STAND);
    /**
     * This type also holds smokers here; Minecraft gives smokers a type of their own.
     */
    public static final BlockEntityType<AbstractFurnaceBlockEntity> FURNACE = register("furnace", (p, s) -> new AbstractFurnaceBlockEntity(BlockEntityTypes.FURNACE, p, s), Blocks.FURNACE, Blocks.SMOKER);
    public static final BlockEntityType<BlastFurnaceBlockEntity> BLAST_FURNACE = register("blast_furnace", BlastFurnaceBlockEntity::new, Blocks.BLAST_FURNACE);

    private BlockEntityTypes() {}

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntityType.BlockEntitySupplier<T> factory, Block... blocks) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.withDefaultNamespace(name), new BlockEntityType<>(factory, Set.of(blocks)));
    }
}
