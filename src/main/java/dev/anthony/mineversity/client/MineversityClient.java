/*
 * Sets up the client side of the mod: it registers four key mappings as static fields, then
 * `onInitializeClient` wires item and entity interaction callbacks, a configuration-time version
 * check, screen factories for the mod's menus, block entity, entity and particle renderers, and
 * receivers for server payloads. Several receivers write into static client fields such as the
 * `RaceHudClient` values, `YouthChaliceClient.owned` and `StageNav`, and other code reads those
 * fields later, so the receivers are the only writers shown here. A per-tick handler ties it
 * together: it drains queued key presses into payloads sent to the server, steers the player under
 * the fear effect, and spawns ambient particles near the local player. The key mappings are
 * created when the class is loaded, which happens before Fabric calls `onInitializeClient` on the
 * instance it builds.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.GearVisual;
import dev.anthony.mineversity.entity.GearVisuals;
import dev.anthony.mineversity.particle.ContentParticles;
import dev.anthony.mineversity.particle.CrimsonParticles;
import dev.anthony.mineversity.particle.HeatParticles;
import dev.anthony.mineversity.particle.GearParticles;
import dev.anthony.mineversity.particle.ElementalParticles;
import dev.anthony.mineversity.particle.SpaceParticles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.material.Fluids;

/**
 * Client entry point that Fabric instantiates and calls once. All registration happens inside
 * `onInitializeClient` except the key mappings, which are static and built when the class loads,
 * so the tick handler can reference them directly.
 */
public final class MineversityClient implements ClientModInitializer {

    /**
     * Category shared by the four key mappings below. Static fields initialize in text order, so
     * this field must stay above the mappings that pass it to their constructors; moved below
     * them, it would still be null when they are built.
     */
    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Mineversity.id("main"));
    /**
     * Each click is drained in the end-of-tick handler and becomes one `UseSkillPayload` sent to
     * the server. The number is only the default key code handed to `KeyMapping`, and players can
     * rebind it in the controls screen. The translation key string names the entry shown there.
     */
    public static final KeyMapping USE_SKILL = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.mineversity.use_skill", 82, CATEGORY));
    /**
     * Drained each tick and turned into `LoreKeyPayload(0)`. It is sent only while a player exists
     * and no screen is open.
     */
    public static final KeyMapping OPEN_LORE = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.mineversity.open_lore", 89, CATEGORY));
    /**
     * Drained each tick and turned into `LoreKeyPayload(1)`, under the same gate as the lore key.
     */
    public static final KeyMapping SKILL_PREV = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.mineversity.skill_prev", 80, CATEGORY));
    /**
     * Drained each tick and turned into `LoreKeyPayload(2)`. The server tells the three lore keys
     * apart only by that integer.
     */
    public static final KeyMapping SKILL_NEXT = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.mineversity.skill_next", 79, CATEGORY));

    /**
     * Runs once at client startup. Registrations are plain calls into Fabric and vanilla
     * registries, and the callbacks and receivers registered here run later, on their own events.
     */
    @Override
    public void onInitializeClient() {
        // Called first, ahead of every renderer, screen and particle registration in this method.
        dev.anthony.mineversity.client.remodel.RemodelLayers.register();

        // The Phone: right-click consumes the use and asks the server to open it; the
        // guide book opens its screen locally.
        net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.register((player, world, hand) -> {
            // Items are looked up by string id in `ModItems.BY_ID`. If the id is absent the lookup
            // yields null, and the null check on the next line then makes `holdingPhone` false
            // instead of calling `is(null)`.
            net.minecraft.world.item.Item phone = dev.anthony.mineversity.item.ModItems.BY_ID.get("phone");
            // Only the stack in the hand that fired the event is checked, so a phone held in the
            // other hand does not count.
            boolean holdingPhone = phone != null && player.getItemInHand(hand).is(phone);
            if (holdingPhone) {
                // The callback fires on both the logical client and the server. Sending only from
                // the client means one open request per right-click, and the server side simply
                // consumes the use.
                if (world.isClientSide()) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                            .send(new dev.anthony.mineversity.network.PhoneActionPayload("open", ""));
                }
                // SUCCESS is returned on both sides. This stops the item's normal use and any
                // later callbacks, so the phone never falls through to the guide book branch or to
                // vanilla behavior.
                return net.minecraft.world.InteractionResult.SUCCESS;
            }
            // Same lookup-by-id pattern as the phone. A missing id again means null, and the
            // branch is skipped.
            net.minecraft.world.item.Item guideBook =
                    dev.anthony.mineversity.item.ModItems.BY_ID.get("guide_book");
            // This is reached only when the phone check failed, so a hand holding the phone never
            // opens the guide.
            if (guideBook != null && player.getItemInHand(hand).is(guideBook)) {
                if (world.isClientSide()) {
                    // The guide book screen is built locally with no server round trip. The
                    // `isClientSide` guard keeps `Minecraft.getInstance()` from being reached on
                    // the server side of the callback.
                    net.minecraft.client.Minecraft.getInstance()
                            .setScreenAndShow(new dev.anthony.mineversity.client.screen.GuideBookScreen());
                }
                // Consumes the use on both sides, just as the phone branch does.
                return net.minecraft.world.InteractionResult.SUCCESS;
            }
            // PASS leaves every other held item to other callbacks and vanilla handling.
            return net.minecraft.world.InteractionResult.PASS;
        });

        // Shift + right-click a player or citizen with the phone: compose a text.
        net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.register(
                (player, world, hand, entity, hit) -> {
            // The compose screen is purely local, so the server side always passes and lets normal
            // entity interaction proceed there.
            if (!world.isClientSide()) return net.minecraft.world.InteractionResult.PASS;
            // Without sneaking, a right-click on an entity with the phone passes, so ordinary
            // interactions such as trading or mounting still work.
            if (!player.isShiftKeyDown()) return net.minecraft.world.InteractionResult.PASS;
            // Rules out the player targeting themselves.
            if (entity == player) return net.minecraft.world.InteractionResult.PASS;
            // The held item must be the phone.
            if (!dev.anthony.mineversity.item.PhoneItem.isPhone(player.getItemInHand(hand)))
                return net.minecraft.world.InteractionResult.PASS;
            // Only two kinds of target qualify: other players and `AdvancedCitizen` entities. Any
            // other entity passes even when shift and the phone are both present.
            if (!(entity instanceof net.minecraft.world.entity.player.Player)
                    && !(entity instanceof dev.anthony.mineversity.entity.AdvancedCitizen)) {
                return net.minecraft.world.InteractionResult.PASS;
            }
            // The compose screen is given the target's UUID as a string and its display name
            // resolved to plain text. A renamed citizen therefore shows its custom name while the
            // UUID identifies the recipient.
            net.minecraft.client.Minecraft.getInstance().setScreenAndShow(
                    new dev.anthony.mineversity.client.screen.PhoneComposeScreen(
                            entity.getUUID().toString(), entity.getName().getString()));
            // SUCCESS ends client-side handling of this interaction once the screen is open.
            return net.minecraft.world.InteractionResult.SUCCESS;
        });

        // The client disconnects at config time unless its mod version matches the server's.
        net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking.registerGlobalReceiver(
                dev.anthony.mineversity.network.ModVersionPayload.TYPE, (payload, context) -> {
            // Compares the version string this client reports with the one the server put in the
            // payload.
            String local = dev.anthony.mineversity.network.ModVersionPayload.localVersion();
            // The match is exact `String.equals`, so any difference in the text counts as a
            // mismatch. A null version from the server also mismatches, because `equals(null)` is
            // false.
            if (!local.equals(payload.version())) {
                // The disconnect happens during the configuration phase, before the player joins
                // the world. The message quotes both versions so the user can see which one to
                // install.
                context.responseSender().disconnect(net.minecraft.network.chat.Component.literal(
                        "Mineversity " + payload.version() + " is required. This client is " + local + "."));
            }
        });

        // Mounts read the local player's key presses; any other rider gets no input.
        dev.anthony.mineversity.entity.MountInput.client = rider -> rider instanceof
                net.minecraft.client.player.LocalPlayer local
                ? local.input.keyPresses
                : net.minecraft.world.entity.player.Input.EMPTY;

        // Binds each menu type from `ModMenus` to the screen constructor the client uses when the
        // server opens that menu. Every entry follows the same pattern, and a menu type left out
        // here would get no screen on the client.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.LORE, dev.anthony.mineversity.client.screen.LoreScreen::new);
        // Same menu-type-to-screen binding as the entry above.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.SKILLS, dev.anthony.mineversity.client.screen.SkillsScreen::new);
        // Same binding, for the faith menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.FAITH, dev.anthony.mineversity.client.screen.FaithScreen::new);
        // Same binding, for the race menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.RACE, dev.anthony.mineversity.client.screen.RaceScreen::new);
        // Same binding, for the sin menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.SIN, dev.anthony.mineversity.client.screen.SinScreen::new);
        // Same binding, for the perks menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.PERKS, dev.anthony.mineversity.client.screen.PerksScreen::new);
        // Same binding, for the magic storage menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.MAGIC_STORAGE, dev.anthony.mineversity.client.screen.MagicStorageScreen::new);
        // Same binding, for the pouch menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.POUCH, dev.anthony.mineversity.client.screen.PouchScreen::new);
        // Same binding, for the altar menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.ALTAR, dev.anthony.mineversity.client.screen.AltarScreen::new);
        // Same binding, for the offering menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.OFFERING, dev.anthony.mineversity.client.screen.OfferingScreen::new);
        // Same binding, for the grinder menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.GRINDER, dev.anthony.mineversity.client.screen.GrinderScreen::new);
        // Same binding, for the cooking table menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.COOKING_TABLE, dev.anthony.mineversity.client.screen.CookingTableScreen::new);
        // Same binding, for the generator menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.GENERATOR, dev.anthony.mineversity.client.screen.GeneratorScreen::new);
        // Same binding, for the shop menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.SHOP, dev.anthony.mineversity.client.screen.ShopScreen::new);
        // The fee menu and the bank menu below are separate menu types, each with its own screen
        // class.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.BANK_FEE, dev.anthony.mineversity.client.screen.BankFeeScreen::new);
        // Same binding, for the bank menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.BANK, dev.anthony.mineversity.client.screen.BankScreen::new);
        // Same binding, for the scientist menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.SCIENTIST, dev.anthony.mineversity.client.screen.ScientistScreen::new);
        // Same binding, for the wizard menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.WIZARD, dev.anthony.mineversity.client.screen.WizardScreen::new);
        // Same binding, for the enforcer menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.ENFORCER, dev.anthony.mineversity.client.screen.EnforcerScreen::new);
        // Same binding, for the pure magic menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.PURE_MAGIC, dev.anthony.mineversity.client.screen.PureMagicScreen::new);
        // Same binding, for the equips menu.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.EQUIPS, dev.anthony.mineversity.client.screen.EquipsScreen::new);
        // Same binding, for the mount menu, which is the last of the menu screens.
        MenuScreens.register(
                dev.anthony.mineversity.menu.ModMenus.MOUNT, dev.anthony.mineversity.client.screen.MountScreen::new);

        // Block entity renderers are registered per block entity type, and the constructor
        // reference is called with the renderer context when renderers are built.
        net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry.register(
                dev.anthony.mineversity.block.ModBlocks.STOVE_ENTITY, dev.anthony.mineversity.client.StoveRenderer::new);
        // Blocks whose block entity type is `JOB_ENTITY` are drawn with `JobLabelRenderer`.
        net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry.register(
                dev.anthony.mineversity.block.ModBlocks.JOB_ENTITY, dev.anthony.mineversity.client.JobLabelRenderer::new);
        // Blocks whose block entity type is `POWER_ENTITY` are drawn with `TvRenderer`.
        net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry.register(
                dev.anthony.mineversity.block.ModBlocks.POWER_ENTITY, dev.anthony.mineversity.client.TvRenderer::new);
        // Entity renderers start here. Each entity type gets one factory, and a type with none
        // registered cannot be drawn by the client.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.GOLF_BALL, dev.anthony.mineversity.client.GolfBallRenderer::new);
        // The shrink bolt renders as a thrown-item sprite.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.SHRINK_BOLT, net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // `ThrownItemRenderer` draws the item stack the entity supplies as a flat, camera-facing
        // sprite. Every type sent to it therefore needs to supply an item to show.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.LASER_BOLT, net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // Another projectile drawn as its supplied item sprite.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.BUBBLE_SHOT, net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // Darts get their own sprite renderer.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.DART_SHOT, dev.anthony.mineversity.client.DartSpriteRenderer::new);
        // Also drawn as its supplied item sprite.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.BULLET_SHOT, net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // Also drawn as its supplied item sprite.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.WATER_SHOT, net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // Called between renderer registrations, so anything it registers sits alongside these
        // entries.
        dev.anthony.mineversity.client.remodel.OverworldClient.register();
        // The Frontier lieutenant uses the bandit renderer, when the type exists.
        if (dev.anthony.mineversity.frontier.FrontierFolk.LIEUTENANT != null) {
            // Registration happens only when `LIEUTENANT` is non-null, which avoids handing a null
            // entity type to the registry.
            net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                    dev.anthony.mineversity.frontier.FrontierFolk.LIEUTENANT,
                    dev.anthony.mineversity.client.FrontierBanditRenderer::new);
        }
        // Another grouped registration call, placed among the individual renderer entries.
        dev.anthony.mineversity.client.remodel.RemodelClient.register();
        // Thrown-item projectiles.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.LOVE_SPLASH, net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // Drawn as its supplied item sprite, like the other thrown projectiles.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.INK_SHOT, net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // Drawn as its supplied item sprite.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.SLUDGE_GLOB, net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // The Spider Queen and her web, a thrown-item sprite.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.SPIDER_QUEEN, dev.anthony.mineversity.client.SpiderQueenRenderer::new);
        // The web shares the generic item-sprite renderer rather than the queen's own renderer.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.SPIDER_QUEEN_WEB, net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // Registers the group of renderers held in `TinyClient`.
        dev.anthony.mineversity.client.tiny.TinyClient.register();
        // The sleeter gets a dedicated renderer class.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.SLEETER, dev.anthony.mineversity.client.SleeterRenderer::new);
        // The wand's bolt.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.WAND_BOLT, dev.anthony.mineversity.client.WandBoltRenderer::new);
        // The three `init` calls sit between renderer registrations. Whatever they hook up is done
        // once here at startup.
        dev.anthony.mineversity.client.GleamClient.init();
        // One-time hookup for `HoneyClient`.
        dev.anthony.mineversity.client.HoneyClient.init();
        // One-time hookup for `BloodClient`.
        dev.anthony.mineversity.client.BloodClient.init();
        // A lambda is used here because the constructor is passed only the context.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.GLURK, context ->
                        new dev.anthony.mineversity.client.GlurkRenderer(context));
        // The string argument selects the assets this mesh renderer uses for the monarch.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.BEE_MONARCH, context ->
                        new dev.anthony.mineversity.client.BeeMeshRenderer<>(context, "bee_monarch"));
        // Flies — the shared batch renderer on the fly geometry.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.FLY, context ->
                        new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "fly", false));
        // The magic carpet on the mount mesh renderer.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.MAGIC_CARPET, context ->
                        new dev.anthony.mineversity.client.MountMeshRenderer(context,
                                dev.anthony.mineversity.client.MountMeshRenderer.CARPET,
                                Mineversity.id("textures/entity/magic_carpet/magic_carpet.png"), 0.6f));
        // Boards and mechs on the shared BbMountRenderer.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.SURFBOARD,
                context -> new dev.anthony.mineversity.client.BbMountRenderer<>(context, "surfboard", false, false));
        // The surfboard uses the four-argument constructor and the other mounts use the
        // three-argument one.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.HOVERBOARD,
                context -> new dev.anthony.mineversity.client.BbMountRenderer<>(context, "hoverboard", true));
        // Uses the three-argument form with false. The hoverboard and the skimmer pass true.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.MECH_WALKER,
                context -> new dev.anthony.mineversity.client.BbMountRenderer<>(context, "mech_walker", false));
        // Uses the three-argument form with true.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.MECH_SKIMMER,
                context -> new dev.anthony.mineversity.client.BbMountRenderer<>(context, "mech_skimmer", true));
        // UFO.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.UFO, dev.anthony.mineversity.client.UfoMeshRenderer::new);
        // The renderer constructors from here on are referenced by simple name, so they resolve in
        // this class's own package.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.ALIEN_SAUCER, AlienSaucerRenderer::new);
        // Crafted UFO + Living Backpack.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.CRAFTED_UFO, CraftedUfoRenderer::new);
        // `LivingBackpackRenderer` is referenced by simple name from this package.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.LIVING_BACKPACK, LivingBackpackRenderer::new);
        // Bouldze, the Purgatory beasts, and Bouldze's shot.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.BOULDZE, BouldzeRenderer::new);
        // The beast and the screech each get their own renderer class.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.PURGATORY_BEAST, PurgatoryBeastRenderer::new);
        // `PurgatoryScreechRenderer`, also referenced by simple name.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.PURGATORY_SCREECH, PurgatoryScreechRenderer::new);
        // `BouldzeShotRenderer`, also referenced by simple name.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.BOULDZE_SHOT, BouldzeShotRenderer::new);
        // Themed slimes: one renderer, a texture per slime.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.WATER_SLIME, context ->
                        new dev.anthony.mineversity.client.ThemedSlimeRenderer(context, "water_slime"));
        // Same renderer class as the water slime. Only the name string passed in differs.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.LOVE_SLIME, context ->
                        new dev.anthony.mineversity.client.ThemedSlimeRenderer(context, "love_slime"));
        // The dog and the werewolf each get their own renderer class.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.DOG,
                dev.anthony.mineversity.client.DogRenderer::new);
        // `WerewolfRenderer`, constructed from the context alone.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.WEREWOLF,
                dev.anthony.mineversity.client.WerewolfRenderer::new);
        // Rats (clean/dirty), the dirty slime, and infected bats.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.RAT, context ->
                        new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "rat", false));
        // The dirty rat is a separate entity type with its own asset name on the same batch mesh
        // renderer.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.RAT_DIRTY, context ->
                        new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "rat_dirty", false));
        // Reuses the themed slime renderer with the `dirty_slime` name.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.DIRTY_SLIME, context ->
                        new dev.anthony.mineversity.client.ThemedSlimeRenderer(context, "dirty_slime"));
        // `BatchMeshRenderer` again, with the `infected_bat` name and the same false flag.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.INFECTED_BAT, context ->
                        new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "infected_bat", false));
        // `BatchMeshRenderer` again, with the `yeti` name and the same false flag.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.YETI, context ->
                        new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "yeti", false));
        // Ogres: the fire and ice variants reuse the ogre mesh with their own textures.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.OGRE, context ->
                        new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "ogre", false));
        // The five-argument form takes the mesh name `ogre` first and the variant name `fire_ogre`
        // second, so the geometry is shared and only the second name changes. The trailing float
        // is 1.0f here.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.FIRE_OGRE, context ->
                        new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "ogre", "fire_ogre", false, 1.0f));
        // Same as the fire ogre, but with the `ice_ogre` variant name.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.ICE_OGRE, context ->
                        new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "ogre", "ice_ogre", false, 1.0f));
        // `BatchMeshRenderer` with the `demon` name.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.DEMON,
                context -> new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "demon", false));
        // The four-argument form adds a float, 2.0f for the shark. The whale below passes 1.75f.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.SHARK,
                context -> new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "shark", false, 2.0f));
        // Same four-argument form, with 1.75f.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.WHALE,
                context -> new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "whale", false, 1.75f));
        // `BatchMeshRenderer` with the `antlion` name.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.ANTLION, context ->
                        new dev.anthony.mineversity.client.BatchMeshRenderer<>(context, "antlion", false));
        // The alien gets a dedicated renderer class.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.ALIEN,
                dev.anthony.mineversity.client.AlienRenderer::new);

        // Per-world client hooks.
        dev.anthony.mineversity.client.StageClient.register();
        // Each world's client class registers its own hooks. They are independent calls, one per
        // class.
        dev.anthony.mineversity.client.PlanetClient.register();
        // Hooks for `LoamClient`.
        dev.anthony.mineversity.client.LoamClient.register();
        // Hooks for `CantaraClient`.
        dev.anthony.mineversity.client.CantaraClient.register();
        // Hooks for `AshkettleClient`.
        dev.anthony.mineversity.client.AshkettleClient.register();
        // Hooks for `NimbrelClient`.
        dev.anthony.mineversity.client.NimbrelClient.register();
        // Hooks for `ChitterdeepClient`.
        dev.anthony.mineversity.client.ChitterdeepClient.register();
        // Hooks for `PelagiaClient`.
        dev.anthony.mineversity.client.PelagiaClient.register();
        // Hooks for `TickfallClient`.
        dev.anthony.mineversity.client.TickfallClient.register();
        // Hooks for `LastLightClient`, the last of the per-world registrations.
        dev.anthony.mineversity.client.LastLightClient.register();
        // The tarantula web uses a dedicated renderer, unlike the spider queen's web, which uses
        // the item sprite.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.TARANTULA_WEB,
                context -> new dev.anthony.mineversity.client.TarantulaWebRenderer(context));
        // The broodmother gets a dedicated renderer class.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.BROODMOTHER,
                context -> new dev.anthony.mineversity.client.BroodmotherRenderer(context));
        // The Frost Walker and the climate zombies.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ElementalMobs.FROST_WALKER, context ->
                        new dev.anthony.mineversity.client.FriendlyMobRenderer(context, "frost_walker", false));
        // Both climate zombie types share one renderer class. Each type gets its own instance when
        // renderers are built.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.JUNGLE_ZOMBIE,
                dev.anthony.mineversity.client.ClimateZombieRenderer::new);
        // Second climate zombie type on the same renderer class.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.ICE_ZOMBIE,
                dev.anthony.mineversity.client.ClimateZombieRenderer::new);
        // Corpse zombies have their own renderer.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.CORPSE_ZOMBIE,
                dev.anthony.mineversity.client.CorpseZombieRenderer::new);
        // The charred mob uses the same friendly mob renderer as the frost walker, but passes true
        // where the frost walker passes false.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ElementalMobs.CHARRED, context ->
                        new dev.anthony.mineversity.client.FriendlyMobRenderer(context, "charred", true));
        // Elemental blazes — one texture each on the shared blaze renderer.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ElementalMobs.LEAVZE, context ->
                        new dev.anthony.mineversity.client.ElementalBlazeRenderer<>(context,
                                "textures/entity/elemental/leavze.png"));
        // Same shared blaze renderer. Only the texture path differs between these entries.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.BLIZZ, context ->
                        new dev.anthony.mineversity.client.ElementalBlazeRenderer<>(context,
                                "textures/entity/elemental/blizz.png"));
        // Shared blaze renderer with the stizz texture path.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.STIZZ, context ->
                        new dev.anthony.mineversity.client.ElementalBlazeRenderer<>(context,
                                "textures/entity/elemental/stizz.png"));
        // Shared blaze renderer with the bubblze texture path.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.BUBBLZE, context ->
                        new dev.anthony.mineversity.client.ElementalBlazeRenderer<>(context,
                                "textures/entity/elemental/bubblze.png"));
        // Shared blaze renderer with the spaze texture path.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.SPAZE, context ->
                        new dev.anthony.mineversity.client.ElementalBlazeRenderer<>(context,
                                "textures/entity/elemental/spaze.png"));
        // The shots the elemental blazes throw.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.ELEMENT_SHOT,
                dev.anthony.mineversity.client.ElementalShotRenderer::new);
        // Ice and pollen bolts.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ElementalMobs.ICE_BOLT, context ->
                        new dev.anthony.mineversity.client.ElementalBoltRenderer(context, "ice_bolt"));
        // The bolt renderer takes a name string, here `pollen_bolt`.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ElementalMobs.POLLEN_BOLT, context ->
                        new dev.anthony.mineversity.client.ElementalBoltRenderer(context, "pollen_bolt"));
        // Hostile families: one renderer per kind, also on its legacy type when there is one.
        for (dev.anthony.mineversity.entity.HostileFamilies.Kind kind
                : dev.anthony.mineversity.entity.HostileFamilies.Kind.values()) {
            // The loop registers one factory for every `Kind` constant. Each iteration's `kind` is
            // a fresh variable, so each lambda captures its own constant rather than the last one.
            net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(kind.type(),
                    context -> new dev.anthony.mineversity.client.FamilyHostileRenderer(context, kind));
            // A kind without a legacy type gets only the registration above. A kind with one gets
            // a second factory, so both entity types render the same way.
            if (kind.legacyType() != null) {
                // The same renderer class and kind are used for the legacy type.
                net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(kind.legacyType(),
                        context -> new dev.anthony.mineversity.client.FamilyHostileRenderer(context, kind));
            }
        }
        // The hostile families' shot.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.HostileFamilies.SHOT,
                dev.anthony.mineversity.client.HostileShotRenderer::new);
        // Hostile species: the same per-kind registration.
        for (dev.anthony.mineversity.entity.HostileSpecies.Kind kind
                : dev.anthony.mineversity.entity.HostileSpecies.Kind.values()) {
            // FLAMEBAT has its own renderer, below.
            if (kind == dev.anthony.mineversity.entity.HostileSpecies.Kind.FLAMEBAT) continue;
            // FLAMEBAT is skipped in this loop so it never gets the generic SpeciesHostileRenderer.
            // Its type and legacy type are registered separately with the Cinderwing renderer
            // below. The other kinds, like the hostile families, use the same renderer for their
            // current type and their legacy type.
            net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(kind.type(),
                    context -> new dev.anthony.mineversity.client.SpeciesHostileRenderer(context, kind));
            // Same legacy handling as the families loop. FLAMEBAT never reaches this point because
            // of the `continue` above.
            if (kind.legacyType() != null) {
                // Legacy type registered with the same species renderer.
                net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(kind.legacyType(),
                        context -> new dev.anthony.mineversity.client.SpeciesHostileRenderer(context, kind));
            }
        }
        // The FLAMEBAT species uses the Cinderwing renderer.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.HostileSpecies.Kind.FLAMEBAT.type(),
                dev.anthony.mineversity.client.CinderwingRenderer::new);
        // FLAMEBAT follows the same rule as the loops: a second registration only when a legacy
        // type exists.
        if (dev.anthony.mineversity.entity.HostileSpecies.Kind.FLAMEBAT.legacyType() != null) {
            // The legacy FLAMEBAT type also uses the Cinderwing renderer.
            net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                    dev.anthony.mineversity.entity.HostileSpecies.Kind.FLAMEBAT.legacyType(),
                    dev.anthony.mineversity.client.CinderwingRenderer::new);
        }
        // The hostile species' shot.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.HostileSpecies.SHOT,
                dev.anthony.mineversity.client.SpeciesShotRenderer::new);
        // Sky bodies (the giant moon and planets) share the sky-hook renderer.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.GIANT_MOON,
                dev.anthony.mineversity.client.SkyHookRenderer::new);
        // Same `SkyHookRenderer` as the giant moon.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.PLANET_GAS,
                dev.anthony.mineversity.client.SkyHookRenderer::new);
        // Same `SkyHookRenderer`.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.PLANET_ICE,
                dev.anthony.mineversity.client.SkyHookRenderer::new);
        // Same `SkyHookRenderer`, the last of the sky bodies.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.PLANET_RUST,
                dev.anthony.mineversity.client.SkyHookRenderer::new);

        // Star twinkle sparkles, also used for love hearts and web snares.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                SpaceParticles.STAR_TWINKLE,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.StarTwinkleParticle(world, x, y, z, vx, vy, vz, sprites));
        // Each provider is handed the sprite set of the particle type it is registered for. The
        // heart therefore behaves like a star twinkle but draws its own textures.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                ContentParticles.LOVE_HEART,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.StarTwinkleParticle(world, x, y, z, vx, vy, vz, sprites));
        // Same particle class, drawn with the web snare's own sprite set.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                ContentParticles.WEB_SNARE,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.StarTwinkleParticle(world, x, y, z, vx, vy, vz, sprites));
        // The growth bubble gets its own particle class.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                ContentParticles.GROWTH_BUBBLE,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.GrowthBubbleParticle(world, x, y, z, vx, vy, vz, sprites));
        // The slimes' tossed bits.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                ContentParticles.WATER_SLIME_DROP,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.SlimeBitParticle(world, x, y, z, vx, vy, vz, sprites));
        // The three slime bit types share `SlimeBitParticle` but use separate sprite sets.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                ContentParticles.LOVE_SLIME_HEART,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.SlimeBitParticle(world, x, y, z, vx, vy, vz, sprites));
        // `SlimeBitParticle` with the dirty slime glob's sprites.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                ContentParticles.DIRTY_SLIME_GLOB,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.SlimeBitParticle(world, x, y, z, vx, vy, vz, sprites));
        // The tick handler below spawns this type in the prism biome, so this provider must be
        // registered for those particles to be created.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                SpaceParticles.PRISM_TWINKLE,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.StarTwinkleParticle(world, x, y, z, vx, vy, vz, sprites));
        // Melting drips and rising heat.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                HeatParticles.MELTING,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.HeatDropParticle(world, x, y, z, vx, vy, vz, sprites, true));
        // `HeatDropParticle` serves both types, and the boolean picks the behavior: true for
        // melting, false for heat.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                HeatParticles.HEAT,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.HeatDropParticle(world, x, y, z, vx, vy, vz, sprites, false));
        // Crimson drips: dripping, falling, landing.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                CrimsonParticles.DRIPPING,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.CrimsonDripParticle(world, x, y, z, sprites,
                                dev.anthony.mineversity.client.CrimsonDripParticle.Kind.DRIP));
        // The crimson providers drop `vx`, `vy` and `vz`. Any velocity given at spawn is ignored,
        // and the `Kind` argument alone decides the stage.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                CrimsonParticles.FALLING,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.CrimsonDripParticle(world, x, y, z, sprites,
                                dev.anthony.mineversity.client.CrimsonDripParticle.Kind.FALL));
        // Same as the two above, with the `LAND` stage.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                CrimsonParticles.LANDING,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.CrimsonDripParticle(world, x, y, z, sprites,
                                dev.anthony.mineversity.client.CrimsonDripParticle.Kind.LAND));
        // Elemental particles: ice shards, ember ash, petal pollen.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                ElementalParticles.ICE_SHARD,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.ElementalTrailParticle(world, x, y, z, vx, vy, vz, sprites));
        // The three elemental types share `ElementalTrailParticle` with their own sprites.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                ElementalParticles.EMBER_ASH,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.ElementalTrailParticle(world, x, y, z, vx, vy, vz, sprites));
        // `ElementalTrailParticle` with the petal pollen sprites.
        net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                ElementalParticles.PETAL_POLLEN,
                sprites -> (type, world, x, y, z, vx, vy, vz, random) ->
                        new dev.anthony.mineversity.client.ElementalTrailParticle(world, x, y, z, vx, vy, vz, sprites));
        // Gear particles.
        for (SimpleParticleType type : GearParticles.ALL) {
            // The lambda's first parameter is named `t` because Java forbids a lambda parameter
            // from reusing the name of the enclosing loop variable `type`.
            net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry.getInstance().register(
                    type,
                    sprites -> (t, world, x, y, z, vx, vy, vz, random) ->
                            new dev.anthony.mineversity.client.GearStripParticle(world, x, y, z, vx, vy, vz, sprites));
        }
        // Gear visuals, each rendered from its own path.
        for (EntityType<GearVisual> type : GearVisuals.ALL) {
            // The path is looked up at registration time and stored in a per-iteration local, so
            // each factory captures its own string.
            String path = GearVisuals.path(type);
            // Each gear visual type gets its own `GearVisualRenderer` built with that type's path.
            net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(type,
                    context -> new dev.anthony.mineversity.client.GearVisualRenderer(context, path));
        }
        // The bat renderer is built through a lambda that passes only the context.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.ECHO_BAT, context ->
                        new dev.anthony.mineversity.client.EchoBatRenderer(context));
        // The slug gets its own renderer class.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.SLUG, dev.anthony.mineversity.client.SlugRenderer::new);
        // The bass gets its own renderer class.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.BASS, dev.anthony.mineversity.client.BassRenderer::new);
        // The nightmare gets its own renderer class.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.NIGHTMARE, dev.anthony.mineversity.client.NightmareRenderer::new);
        // The headless horseman gets its own renderer class, the last dedicated entry before the
        // boats.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.HEADLESS_HORSEMAN, dev.anthony.mineversity.client.HeadlessHorsemanRenderer::new);
        // Palm boats; the chest variant passes true.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.PALM_BOAT, context ->
                        new dev.anthony.mineversity.client.PalmBoatRenderer(context, false));
        // The same renderer class is used for both boats. Only the flag differs.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                dev.anthony.mineversity.entity.ModEntities.PALM_CHEST_BOAT, context ->
                        new dev.anthony.mineversity.client.PalmBoatRenderer(context, true));

        // Phone state: an open phone screen updates in place, otherwise one opens.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                dev.anthony.mineversity.network.PhoneStatePayload.TYPE, (payload, context) -> context.client().execute(() -> {
                    // Receivers run off the main thread, so `execute` moves this work onto the
                    // client thread before any screen is touched. If the current screen is a
                    // `PhoneScreen`, it is reused.
                    if (context.client().gui.screen() instanceof dev.anthony.mineversity.client.screen.PhoneScreen phone) {
                        // Updating in place keeps the open phone screen instead of rebuilding it,
                        // so each state push does not reopen the screen.
                        phone.apply(payload.text());
                    } else {
                        // With any other screen open, or none, a new phone screen replaces it.
                        context.client().setScreenAndShow(
                                new dev.anthony.mineversity.client.screen.PhoneScreen(payload.text()));
                    }
                }));
        // Group invite: open the invite screen naming the sender.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                dev.anthony.mineversity.network.GroupInvitePayload.TYPE, (payload, context) -> context.client().execute(() ->
                        context.client().setScreenAndShow(
                                new dev.anthony.mineversity.client.screen.GroupInviteScreen(payload.from()))));
        // Learn toast: shows the server's message.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                dev.anthony.mineversity.network.LearnToastPayload.TYPE, (payload, context) -> {
                    // The toast title is the server's message used as literal text, not a
                    // translation key, and the second line is empty.
                    net.minecraft.client.gui.components.toasts.SystemToast.add(
                            context.client().gui.toastManager(),
                            new net.minecraft.client.gui.components.toasts.SystemToast.SystemToastId(),
                            net.minecraft.network.chat.Component.literal(payload.message()),
                            net.minecraft.network.chat.Component.empty());
                });
        // Whether the local player owns the Youth Chalice.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                dev.anthony.mineversity.network.ChaliceOwnerPayload.TYPE, (payload, context) ->
                        dev.anthony.mineversity.client.YouthChaliceClient.owned = payload.owned());
        // The planets the local player may navigate to.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                dev.anthony.mineversity.network.NavKeyPayload.TYPE, (payload, context) ->
                        dev.anthony.mineversity.client.StageNav.set(payload.planets()));
        // Race client hooks: the local race and forge read from the synced HUD state.
        dev.anthony.mineversity.lore.RaceClientAccess.localRace = () -> dev.anthony.mineversity.client.RaceHudClient.race;
        // These suppliers read the `RaceHudClient` fields on every call rather than copying them
        // once, so callers always see the values from the latest payload. Before any payload
        // arrives they return whatever those fields start with.
        dev.anthony.mineversity.lore.RaceClientAccess.localForge = () -> dev.anthony.mineversity.client.RaceHudClient.forge;
        // Each race HUD payload overwrites all six fields at once. No field keeps a value from an
        // earlier payload.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                dev.anthony.mineversity.network.RaceHudPayload.TYPE, (payload, context) -> {
                    // The race value is stored as sent. It is the same field the `localRace`
                    // supplier above reads.
                    dev.anthony.mineversity.client.RaceHudClient.race = payload.race();
                    // Stored exactly as received, like the fields around it.
                    dev.anthony.mineversity.client.RaceHudClient.feathers = payload.feathers();
                    // Stored exactly as received.
                    dev.anthony.mineversity.client.RaceHudClient.demonBar = payload.demonBar();
                    // Stored exactly as received.
                    dev.anthony.mineversity.client.RaceHudClient.darkness = payload.darkness();
                    // The forge value is stored as sent. It is the same field the `localForge`
                    // supplier reads.
                    dev.anthony.mineversity.client.RaceHudClient.forge = payload.forge();
                    // A null active skill becomes the empty string, so readers of this field never
                    // see null from this path.
                    dev.anthony.mineversity.client.RaceHudClient.activeSkill =
                            payload.activeSkill() == null ? "" : payload.activeSkill();
                });
        // Remodeled mob renderers.
        dev.anthony.mineversity.client.remodel.KirbyClient.register();
        // The remodeled renderer groups register in sequence. Each class adds its own entries.
        dev.anthony.mineversity.client.remodel.SewerClient.register();
        // Remodeled renderers from `ElementalClient`.
        dev.anthony.mineversity.client.remodel.ElementalClient.register();
        // Remodeled renderers from `NetherBossClient`.
        dev.anthony.mineversity.client.remodel.NetherBossClient.register();
        // Remodeled renderers from `ElementalFourClient`.
        dev.anthony.mineversity.client.remodel.ElementalFourClient.register();
        // Remodeled renderers from `DiscipleClient`.
        dev.anthony.mineversity.client.remodel.DiscipleClient.register();
        // Status effect client hooks.
        dev.anthony.mineversity.client.EffectClient.init();
        // The rooted vine layer goes on every living entity renderer.
        net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback.EVENT.register(
                (type, renderer, helper, context) -> {
                    // The callback runs for each living entity renderer as it is built. Each
                    // renderer gets its own layer instance wrapping that renderer, so mod entities
                    // and vanilla ones alike receive it.
                    RenderLayer layer = new dev.anthony.mineversity.client.RootedVineLayer<>(renderer);
                    // The layer is added through the helper that the callback supplies for this
                    // renderer.
                    helper.register(layer);
                });

        // Per-tick client work.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This handler runs at the end of every client tick, including when no world is
            // loaded. The camera and music ticks receive the client without a player check, while
            // the blocks below guard on `client.player`.
            dev.anthony.mineversity.client.PhoneCamera.tick(client);
            // Ambient music.
            dev.anthony.mineversity.client.MusicClient.tick(client);
            // Cloud Jump: a locally predicted double-jump from the jump key.
            if (client.player != null) {
                // The jump key's held state is passed on every tick, not only on a press.
                dev.anthony.mineversity.item.CloudJump.tickClient(client.player,
                        client.player.input.keyPresses.jump());
            }
            // Fear turns the player away from the nearest stronger entity within 24 blocks.
            if (client.player != null
                    && client.player.hasEffect(dev.anthony.mineversity.effect.ModEffects.FEAR)) {
                // Searches up to 24.0 blocks for an entity that `nearestStronger` counts as
                // stronger.
                net.minecraft.world.entity.LivingEntity threat =
                        dev.anthony.mineversity.effect.EffectLook.nearestStronger(client.player, 24.0);
                // A null result means nothing qualified, and the view is left alone.
                if (threat != null) dev.anthony.mineversity.effect.EffectLook.faceAway(client.player, threat);
            }
            // `consumeClick` is looped until it returns false, so every press queued since the
            // last tick is handled. Two presses in one tick send two payloads.
            while (USE_SKILL.consumeClick()) {
                // Presses made with no player are still consumed and then dropped, so they do not
                // pile up and fire on joining a world. Unlike the lore keys, an open screen does
                // not block this key.
                if (client.player != null) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                            new dev.anthony.mineversity.network.UseSkillPayload());
                }
            }
            // The lore keys are swallowed while a screen is open.
            boolean keysFree = client.player != null && client.gui.screen() == null;
            // `keysFree` is computed once for all three keys. Presses are consumed even when the
            // keys are not free, so a press made behind a screen is discarded rather than sent
            // once the screen closes.
            while (OPEN_LORE.consumeClick()) {
                // 0 selects the lore action. The skill keys below send 1 and 2.
                if (keysFree) net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                        new dev.anthony.mineversity.network.LoreKeyPayload(0));
            }
            // Same drain-and-gate pattern, sending 1.
            while (SKILL_PREV.consumeClick()) {
                // Sent only when `keysFree` holds.
                if (keysFree) net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                        new dev.anthony.mineversity.network.LoreKeyPayload(1));
            }
            // Same drain-and-gate pattern, sending 2.
            while (SKILL_NEXT.consumeClick()) {
                // Sent only when `keysFree` holds.
                if (keysFree) net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                        new dev.anthony.mineversity.network.LoreKeyPayload(2));
            }
            // Prism biome twinkles around the player.
            if (client.player != null && client.level != null && (client.player.tickCount & 3) == 0
                    && client.level.getBiome(client.player.blockPosition())
                            .is(dev.anthony.mineversity.world.FabledLayout.PRISM)) {
                // The masking with 3 limits this block to every fourth tick (0, 4, 8, …). Up to
                // three twinkles are attempted on each of those ticks.
                RandomSource r = client.player.getRandom();
                for (int i = 0; i < 3; i++) {
                    // `nextDouble` gives [0,1), which becomes [-0.5,0.5) and then [-7,7) after the
                    // ×14. For example, 0.75 places the point 3.5 blocks east of the player.
                    double x = client.player.getX() + (r.nextDouble() - 0.5) * 14;
                    // The offset is skewed upward: [0,1) minus 0.2 gives [-0.2,0.8), and doubling
                    // gives [-0.4,1.6) blocks around the feet.
                    double y = client.player.getY() + (r.nextDouble() - 0.2) * 2;
                    // Same ±7 block spread as x.
                    double z = client.player.getZ() + (r.nextDouble() - 0.5) * 14;
                    // `containing` floors each coordinate, so x = -0.3 lands in block -1.
                    BlockPos bp = BlockPos.containing(x, y, z);
                    // Only in water or over white prism sand.
                    if (client.level.getFluidState(bp).is(Fluids.WATER)
                            || client.level.getBlockState(bp.below())
                                    .is(dev.anthony.mineversity.block.DeeperCavesBlocks.WHITE_PRISM_SAND)) {
                        // The particle appears 0.4 above the sample point and drifts up at 0.02
                        // per tick with no sideways motion.
                        client.level.addParticle(SpaceParticles.PRISM_TWINKLE, x, y + 0.4, z,
                                0, 0.02, 0);
                    }
                }
            }
            // Pine Woods pond bubbles, only on surface water inside the biome.
            if (client.player != null && client.level != null && (client.player.tickCount & 3) == 0
                    && client.level.getBiome(client.player.blockPosition())
                            .is(dev.anthony.mineversity.world.PineWoods.KEY)) {
                // This runs on the same every-fourth-tick schedule as the prism twinkles, keyed to
                // the biome at the player's feet.
                RandomSource r = client.player.getRandom();
                // Sampled columns are placed relative to the player's block position.
                BlockPos feet = client.player.blockPosition();
                // Six columns are tried, so at most six bubbles appear per qualifying tick.
                for (int i = 0; i < 6; i++) {
                    // `nextInt(17) - 8` gives -8 to 8 inclusive, a 17×17 block square centred on
                    // the player.
                    BlockPos column = feet.offset(r.nextInt(17) - 8, 0, r.nextInt(17) - 8);
                    // The scan runs from 3 above the feet down to 4 below, eight blocks in all,
                    // top first, so the first match is the highest water in the column.
                    for (int dy = 3; dy >= -4; dy--) {
                        // The candidate block at this height in the column.
                        BlockPos wp = column.offset(0, dy, 0);
                        // Water with air directly above counts as a surface. The biome is
                        // rechecked at each candidate so columns past the biome's edge produce
                        // nothing.
                        if (client.level.getFluidState(wp).is(net.minecraft.tags.FluidTags.WATER)
                                && client.level.getBlockState(wp.above()).isAir()
                                && client.level.getBiome(wp).is(
                                    dev.anthony.mineversity.world.PineWoods.KEY)) {
                            // The bubble is placed at a random spot across the block's top face,
                            // 0.92 up, just under the surface, rising slowly.
                            client.level.addParticle(net.minecraft.core.particles.ParticleTypes.BUBBLE,
                                    wp.getX() + r.nextDouble(), wp.getY() + 0.92, wp.getZ() + r.nextDouble(),
                                    0, 0.02, 0);
                            // Stops the column after its first bubble, so deeper water in the same
                            // column never spawns one.
                            break;
                        }
                    }
                }
            }
            // Mechanical Wings: flame exhaust on both sides of the player while gliding.
            if (client.player != null && client.level != null && (client.player.tickCount & 1) == 0
                    && client.player.isFallFlying()
                    && client.player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST)
                            .is(dev.anthony.mineversity.item.ModItems.MECHANICAL_WINGS)) {
                // This runs on every second tick, only while gliding with the wings in the chest
                // slot. The yaw is converted to radians for the trig below.
                double yaw = Math.toRadians(client.player.getYRot());
                // With vanilla yaw, forward is (-sin, cos), so (cos, sin) is perpendicular to it.
                // At yaw 0, rx = 1 and rz = 0, and the two exhausts sit at x ± 0.95.
                double rx = Math.cos(yaw), rz = Math.sin(yaw); // player's side axis
                // Both flames on each side start 0.85 above the feet.
                double base = client.player.getY() + 0.85;
                // The loop runs twice, with side = -1 and side = 1, mirroring the offset to left
                // and right.
                for (int side = -1; side <= 1; side += 2) {
                    // Offset 0.95 blocks along the side axis.
                    double sx = client.player.getX() + rx * side * 0.95;
                    // Matching z offset along the side axis.
                    double sz = client.player.getZ() + rz * side * 0.95;
                    // Velocity is the player's horizontal motion reversed and scaled by 0.15, with
                    // a slight downward drift, so the flame trails behind the direction of flight.
                    client.level.addParticle(net.minecraft.core.particles.ParticleTypes.FLAME,
                            sx, base, sz, -client.player.getDeltaMovement().x * 0.15,
                            -0.02, -client.player.getDeltaMovement().z * 0.15);
                    // A second, smaller flame sits 0.12 lower with a weaker trail (0.05 of the
                    // motion). Each side emits two particles per qualifying tick, so four in all.
                    client.level.addParticle(net.minecraft.core.particles.ParticleTypes.SMALL_FLAME,
                            sx, base - 0.12, sz, -client.player.getDeltaMovement().x * 0.05,
                            -0.01, -client.player.getDeltaMovement().z * 0.05);
                }
            }
            // Sky fade.
            dev.anthony.mineversity.client.SkyFade.tick(client);
            // Forest ambience.
            dev.anthony.mineversity.client.ForestAmbience.tick(client);
        });
    }
}
