/*
 * Stores, for one heart, the UUID of its ent and a spawn cooldown, and saves both with the block.
 * The server tick runs on one tick in twenty, offset by the heart's position. Each time, it
 * re-checks the oak logs and writes ACTIVE if that changed. An inactive heart does nothing more.
 * An active heart counts its cooldown down by 20, and once the cooldown is zero it hands off to
 * EntHeartBlock.trySpawn.
 */
package dev.anthony.mineversity.block;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Remembers which ent this heart spawned and a spawn cooldown in ticks. Checks once a
 * second while active.
 */
public final class EntHeartBlockEntity extends BlockEntity {

    /**
     * Null when no ent is linked.
     */
    private UUID entId;
    /**
     * The cooldown is in ticks, but it is lowered in steps of 20, one step per check.
     */
    private int cooldown;

    public EntHeartBlockEntity(BlockPos pos, BlockState state) {
        super(EntHeartBlock.ENTITY, pos, state);
    }

    public UUID entId() {
        return entId;
    }

    /**
     * Setting a UUID or null also clears the cooldown. That means remember followed by arm keeps
     * the cooldown, but arm followed by remember loses it.
     */
    public void remember(UUID id) {
        entId = id;
        cooldown = 0;
        setChanged();
    }

    /**
     * arm(100) lasts five checks. A value that is not a multiple of 20 ends below zero, which the
     * check for greater than zero still treats as finished.
     */
    public void arm(int ticks) {
        cooldown = ticks;
        setChanged();
    }

    /**
     * The block's ticker calls this on every server tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, EntHeartBlockEntity heart) {
        // Adding pos.asLong() spreads hearts across different ticks, so they do not all check at
        // once.
        if (!(level instanceof ServerLevel server) || (server.getGameTime() + pos.asLong()) % 20L != 0L) return;
        // This check runs even without a neighbour update, so ACTIVE stays correct after changes
        // that did not notify the heart.
        boolean active = EntHeartBlock.betweenLogs(level, pos, state);
        if (active != state.getValue(EntHeartBlock.ACTIVE)) {
            state = state.setValue(EntHeartBlock.ACTIVE, active);
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }
        // An inactive heart holds its cooldown, so the cooldown does not run down while the logs
        // are missing.
        if (!active) return;
        if (heart.cooldown > 0) {
            // Since checks are 20 ticks apart, lowering the cooldown by 20 at each check keeps it
            // in real ticks.
            heart.cooldown -= 20;
            heart.setChanged();
            return;
        }
        // Runs only when the heart is active and its cooldown is zero or below.
        EntHeartBlock.trySpawn(server, pos, heart);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Cooldown", cooldown);
        // No "Ent" key is written when no ent is linked.
        if (entId != null) output.putString("Ent", entId.toString());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        cooldown = input.getIntOr("Cooldown", 0);
        // If the key is missing, entId keeps its current value.
        input.getString("Ent").ifPresent(raw -> {
            try {
                // A malformed UUID string clears the link rather than failing the load.
                entId = UUID.fromString(raw);
            } catch (IllegalArgumentException ignored) {
                entId = null;
            }
        });
    }
}
