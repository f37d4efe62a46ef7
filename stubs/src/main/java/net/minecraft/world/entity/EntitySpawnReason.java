// Stand-in for Minecraft's EntitySpawnReason.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, JOCKEY, EVENT, TRIGGERED, BUCKET, SPAWN_ITEM_USE, COMMAND, DISPENSER;

    // A spawner's mobs spawn whatever the light.
    public static boolean ignoresLightRequirements(EntitySpawnReason reason) {
        return reason == SPAWNER;
    }
}
