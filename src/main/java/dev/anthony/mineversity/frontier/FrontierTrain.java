/*
 * Handles the train-wreck and scene encounters. It retargets vault keys after placement and
 * refuses wreck vaults to players without the key. It also drops a captain's loot, warns a player
 * once on entering a wreck with bandits, and spawns scene mobs. Small settings travel as
 * space-separated key=value strings that token reads. Per-mob data comes from FrontierState.
 * Ledgers, markers and the heard-train record come from the server-wide FrontierPopulation data.
 */
package dev.anthony.mineversity.frontier;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.vault.VaultBlockEntity;
import net.minecraft.world.level.block.entity.vault.VaultConfig;

public final class FrontierTrain {
    private FrontierTrain() {}

    /**
     * These are the roles spawned through spawnScene; exactly these five names match.
     */
    public static boolean scene(String role) {
        return "bandit_horse".equals(role)
                || "escaped_cattle".equals(role)
                || "vulture_perch".equals(role)
                || "servant".equals(role)
                || "mansion_horse".equals(role);
    }

    /**
     * Runs with a placed piece's extra string. It acts only when that string carries the
     * mineversity:vault_key marker and a key= token naming a registered item; malformed ids and
     * unknown items end it quietly.
     */
    public static void fixVault(WorldGenLevel level, BlockPos pos, String extra) {
        if (extra == null || !extra.contains("mineversity:vault_key")) {
            return;
        }
        String key = token(extra, "key");
        if (key.isEmpty()) {
            return;
        }
        Identifier id;
        try {
            id = Identifier.parse(key);
        } catch (RuntimeException ignored) {
            return;
        }
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty()) {
            return;
        }

        // Searches the 5 by 5 by 5 cube (125 positions) centred on pos, and every vault found
        // there gets the new key.
        BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2)).forEach(spot -> {
            BlockEntity block = level.getBlockEntity(spot);
            if (block instanceof VaultBlockEntity vault) {
                VaultConfig config = vault.getConfig();
                // VaultConfig is rebuilt with every other field carried over, changing only the
                // key item to a single stack of the named item.
                vault.setConfig(new VaultConfig(
                        config.lootTable(),
                        config.activationRange(),
                        config.deactivationRange(),
                        new ItemStack(item.get()),
                        config.overrideLootTableToDisplay(),
                        config.playerDetector(),
                        config.entitySelector()
                ));
                // Marks the block entity as changed so the new config is saved with the chunk.
                vault.setChanged();
            }
        });
    }

    /**
     * Only vaults whose loot table path ends in train_wreck_express are gated. PASS leaves normal
     * vault handling alone; FAIL stops the use and tells the player the vault is locked.
     */
    public static InteractionResult useBlock(ServerLevel level, ServerPlayer player, BlockPos pos) {
        BlockEntity block = level.getBlockEntity(pos);
        if (!(block instanceof VaultBlockEntity vault)) {
            return InteractionResult.PASS;
        }
        if (vault.getConfig().lootTable() == null
                || !vault.getConfig().lootTable().identifier().getPath().endsWith("train_wreck_express")) {
            return InteractionResult.PASS;
        }

        ItemStack key = vault.getConfig().keyItem();
        // A vault with no key item passes through, and so does a player who holds the key anywhere
        // in the inventory.
        if (key.isEmpty() || carrying(player, key.getItem())) {
            return InteractionResult.PASS;
        }

        player.sendSystemMessage(Component.translatable("frontier.mineversity.train_wreck.vault_locked"));
        return InteractionResult.FAIL;
    }

    /**
     * Drops at most one item. This happens only for a LEDGER-origin mob whose home key mentions
     * train_wreck and whose role mentions captain.
     */
    public static void onDeath(Entity killed, DamageSource source) {
        if (!(killed instanceof Mob mob) || !(killed.level() instanceof ServerLevel level)) {
            return;
        }
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        if (data == null || !"LEDGER".equals(data.origin()) || data.homeKey() == null || !data.homeKey().contains("train_wreck")) {
            return;
        }
        if (data.role() == null || !data.role().contains("captain")) {
            return;
        }

        // The first captain marker with a drops token decides. An unparseable id or an unknown
        // item ends the method without a drop; a successful drop also returns.
        for (FrontierPopulation.Post post : FrontierPopulation.get(level.getServer()).markers(data.homeKey())) {
            if (post.role() == null || !post.role().contains("captain")) {
                continue;
            }
            String drops = token(post.extra(), "drops");
            if (drops.isEmpty()) {
                continue;
            }

            Identifier id;
            try {
                id = Identifier.parse(drops);
            } catch (RuntimeException ignored) {
                return;
            }
            BuiltInRegistries.ITEM.getOptional(id).ifPresent(item ->
                    level.addFreshEntity(new ItemEntity(level, mob.getX(), mob.getY(), mob.getZ(), new ItemStack(item)))
            );
            return;
        }
    }

    /**
     * Sends the robbery message once per player per wreck ledger, and only when hasBandit reports
     * a bandit for that ledger.
     */
    public static void approach(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        FrontierPopulation data = FrontierPopulation.get(level.getServer());
        FrontierPopulation.Ledger ledger = data.ledgerAt(level, player.blockPosition());
        if (ledger == null || ledger.structure() == null || !ledger.structure().contains("train_wreck")) {
            return;
        }

        BlockPos pos = player.blockPosition();
        // Requires the player's block to lie inside the ledger's box on all three axes, with the
        // bounds inclusive.
        if (pos.getX() < ledger.minX() || pos.getX() > ledger.maxX()
                || pos.getY() < ledger.minY() || pos.getY() > ledger.maxY()
                || pos.getZ() < ledger.minZ() || pos.getZ() > ledger.maxZ()) {
            return;
        }
        if (!data.hasBandit(ledger.id()) || data.heardTrain(player.getUUID(), ledger.id())) {
            return;
        }

        // Recording before messaging means later calls for this player and ledger stop at
        // heardTrain.
        data.hearTrain(player.getUUID(), ledger.id());
        player.sendSystemMessage(Component.translatable("frontier.mineversity.train_wreck.robbery"));
    }

    /**
     * Returns null when the type name is unknown or does not create a Mob. Otherwise the mob is
     * positioned, given SCENE data, equipped and added to the level.
     */
    public static Mob spawnScene(ServerLevel level, String type, double x, double y, double z, String role, String home, boolean anchored, String extra) {
        Optional<EntityType<?>> definition = FrontierMobs.type(type);
        if (definition.isEmpty()) {
            return null;
        }

        Entity entity = definition.get().create(level, EntitySpawnReason.STRUCTURE);
        if (!(entity instanceof Mob mob)) {
            return null;
        }

        mob.snapTo(x, y, z, 0.0F, 0.0F);
        // Servants get an empty origin instead of the home key.
        String origin = "servant".equals(role) ? "" : home;
        FrontierState.FrontierMob data = FrontierState.FrontierMob.create(origin, "SCENE");
        data.role(role);
        data.kit("none");
        data.goals(true);
        data.mode("scene");
        // Home is the block that contains the spawn point. Floor matters for negative values: x
        // -0.5 gives -1, where a cast would give 0.
        data.home((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        FrontierState.setMob(mob, data);

        // Horse roles are always saddled; other roles are saddled only with saddled=true in extra.
        if ("bandit_horse".equals(role) || "mansion_horse".equals(role) || "true".equals(token(extra, "saddled"))) {
            mob.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        }
        if ("servant".equals(role)) {
            // Both goals share priority 1. CalmGoal clears the target every tick, and the avoid
            // goal (for PathfinderMobs only) flees players within 12 blocks at walk speed 1.2 and
            // sprint speed 1.4.
            mob.getGoalSelector().addGoal(1, new CalmGoal(mob));
            if (mob instanceof PathfinderMob path) {
                path.getGoalSelector().addGoal(1, new AvoidEntityGoal<>(path, Player.class, 12.0F, 1.2, 1.4));
            }
        }
        if (anchored) {
            // Persistent mobs are not despawned when players move away.
            mob.setPersistenceRequired();
        }
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Checks every slot up to the inventory's container size. Stack count is ignored; only the
     * item type matters.
     */
    private static boolean carrying(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                return true;
            }
        }
        return false;
    }

    // Reads a "key=value" entry from a space-separated list.
    private static String token(String extra, String key) {
        // Matches the first part that starts with key=, so values cannot contain spaces. With
        // extra key=minecraft:stick saddled=true, asking for saddled returns true. Absent keys and
        // null or empty input give an empty string.
        if (extra == null || extra.isEmpty()) {
            return "";
        }
        for (String part : extra.split(" ")) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1);
            }
        }
        return "";
    }

    /**
     * Has no flags, so it never excludes other goals. Because it can always start and never stops,
     * it clears the mob's target on every tick.
     */
    private static final class CalmGoal extends Goal {
        private final Mob mob;

        private CalmGoal(Mob mob) {
            this.mob = mob;
            setFlags(EnumSet.noneOf(Goal.Flag.class));
        }

        @Override
        public boolean canUse() {
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            return true;
        }

        @Override
        public void tick() {
            mob.setTarget(null);
        }
    }
}
