// Stand-in for Minecraft's RandomizableContainer: a Container filled from a loot table.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public interface RandomizableContainer extends Container {
    ResourceKey<LootTable> getLootTable();

    void setLootTable(ResourceKey<LootTable> lootTable);

    long getLootTableSeed();

    Level getLevel();

    BlockPos getBlockPos();

    /** Fills the container from its loot table once (the table is cleared first), with the opener's luck. */
    default void unpackLootTable(Player player) {
        Level level = this.getLevel();
        ResourceKey<LootTable> key = this.getLootTable();
        if (key != null && level instanceof ServerLevel server && server.getServer() != null) {
            LootTable table = server.getServer().reloadableRegistries().getLootTable(key);
            // Unlike Minecraft, fires no loot-generation advancement trigger for a server player
            // before filling.
            this.setLootTable(null);
            LootParams.Builder params = new LootParams.Builder(server).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(this.getBlockPos()));
            if (player != null) params.withLuck(player.getLuck()).withParameter(LootContextParams.THIS_ENTITY, player);
            table.fill(this, params.create(LootContextParamSets.CHEST), this.getLootTableSeed());
        }
    }
}
