package dev.anthony.mineversity.dungeon;

import dev.anthony.mineversity.block.DungeonBossAltarBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/** Used on its dungeon's boss altar, summons that dungeon's boss, awakens the altar and is used up. */
public final class BossSummonItem extends Item {
    private final String dungeonId;

    public BossSummonItem(String dungeonId, Properties properties) {
        super(properties);
        this.dungeonId = dungeonId;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        DungeonDef def = Dungeons.get(dungeonId);
        BlockPos altar = context.getClickedPos();
        // Any block other than this dungeon's altar ignores the summon.
        if (def == null || !def.altarMatches(context.getLevel().getBlockState(altar).getBlock())) return InteractionResult.PASS;
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        // Fails while the boss is already alive near the altar; the item is kept.
        if (!BossSpawn.summon(level, altar, def)) {
            if (player instanceof ServerPlayer sp) sp.sendSystemMessage(Component.literal("The altar does not answer."), true);
            return InteractionResult.FAIL;
        }
        level.setBlock(altar, level.getBlockState(altar).setValue(DungeonBossAltarBlock.AWAKENED, true), Block.UPDATE_ALL);
        level.playSound(null, altar, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.0F, 0.8F);
        context.getItemInHand().consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
