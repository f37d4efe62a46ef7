/*
 * Registers every menu type the mod uses in the built-in menu registry and keeps each registered
 * type in a static field. Each type pairs a menu factory with a stream codec for the data the
 * server sends when it opens the menu. The lore sub-pages send a LoreView, block menus send a
 * BlockPos, trading-style menus send their own view records, and the rest send a plain integer.
 * Registration happens while the class initializes, which init triggers.
 */
package dev.anthony.mineversity.menu;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * All menu types. Simple sub-views of the lore sheet are registered as
 * {@link ExtendedMenuType} carrying a {@link LoreView} snapshot; block tiles carry their
 * {@link BlockPos}.
 */
public final class ModMenus {
    private ModMenus() {}

    /**
     * The six lore pages share the register helper and therefore LoreView.STREAM_CODEC. Each
     * constructor used here takes (id, inventory, LoreView).
     */
    public static final ExtendedMenuType<LoreMenu, LoreView> LORE = register("lore", LoreMenu::new);
    public static final ExtendedMenuType<SkillsMenu, LoreView> SKILLS = register("skills", SkillsMenu::new);
    public static final ExtendedMenuType<FaithMenu, LoreView> FAITH = register("faith", FaithMenu::new);
    public static final ExtendedMenuType<RaceMenu, LoreView> RACE = register("race", RaceMenu::new);
    public static final ExtendedMenuType<SinMenu, LoreView> SIN = register("sin", SinMenu::new);
    public static final ExtendedMenuType<PerksMenu, LoreView> PERKS = register("perks", PerksMenu::new);

    /**
     * Block menus receive the block's position. The menu then looks up the block entity itself on
     * the client, as OfferingMenu's find does.
     */
    public static final ExtendedMenuType<AltarMenu, BlockPos> ALTAR =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("altar"),
                    new ExtendedMenuType<>((id, inv, pos) -> new AltarMenu(id, inv, pos), BlockPos.STREAM_CODEC));

    public static final ExtendedMenuType<GeneratorMenu, BlockPos> GENERATOR =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("generator"),
                    new ExtendedMenuType<>((id, inv, pos) -> new GeneratorMenu(id, inv, pos), BlockPos.STREAM_CODEC));

    public static final ExtendedMenuType<CookingTableMenu, BlockPos> COOKING_TABLE =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("cooking_table"),
                    new ExtendedMenuType<>((id, inv, pos) -> new CookingTableMenu(id, inv, pos), BlockPos.STREAM_CODEC));

    /**
     * Registry ids do not always match field names: GRINDER is registered as "mob_grinder" and
     * OFFERING as "offering_pedestal".
     */
    public static final ExtendedMenuType<GrinderMenu, BlockPos> GRINDER =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("mob_grinder"),
                    new ExtendedMenuType<>((id, inv, pos) -> new GrinderMenu(id, inv, pos), BlockPos.STREAM_CODEC));

    public static final ExtendedMenuType<OfferingMenu, BlockPos> OFFERING =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("offering_pedestal"),
                    new ExtendedMenuType<>((id, inv, pos) -> new OfferingMenu(id, inv, pos), BlockPos.STREAM_CODEC));

    /**
     * These four menus decode their own view record through the STREAM_CODEC nested in each menu
     * class.
     */
    public static final ExtendedMenuType<ShopMenu, ShopMenu.ShopView> SHOP =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("shop"),
                    new ExtendedMenuType<>(ShopMenu::new, ShopMenu.ShopView.STREAM_CODEC));

    public static final ExtendedMenuType<BankFeeMenu, BankFeeMenu.FeeView> BANK_FEE =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("bank_fee"),
                    new ExtendedMenuType<>(BankFeeMenu::new, BankFeeMenu.FeeView.STREAM_CODEC));

    public static final ExtendedMenuType<BankMenu, BankMenu.BankView> BANK =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("bank"),
                    new ExtendedMenuType<>(BankMenu::new, BankMenu.BankView.STREAM_CODEC));

    public static final ExtendedMenuType<WizardMenu, WizardMenu.WizardView> WIZARD =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("wizard"),
                    new ExtendedMenuType<>(WizardMenu::new, WizardMenu.WizardView.STREAM_CODEC));

    public static final ExtendedMenuType<ScientistMenu, ScientistMenu.ScientistView> SCIENTIST =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("scientist"),
                    new ExtendedMenuType<>(ScientistMenu::new, ScientistMenu.ScientistView.STREAM_CODEC));

    /**
     * Integer opening data encoded as a VarInt.
     */
    public static final ExtendedMenuType<EnforcerMenu, Integer> ENFORCER =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("enforcer"),
                    new ExtendedMenuType<>(EnforcerMenu::new, ByteBufCodecs.VAR_INT));

    public static final ExtendedMenuType<PureMagicMenu, BlockPos> PURE_MAGIC =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("pure_magic_table"),
                    new ExtendedMenuType<>((id, inv, pos) -> new PureMagicMenu(id, inv, pos), BlockPos.STREAM_CODEC));

        /**
         * Like the other integer-typed menus, this one receives an int; MagicStorage.open sends
         * the constant 0.
         */
        public static final ExtendedMenuType<MagicStorageMenu, Integer> MAGIC_STORAGE =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("magic_storage"),
                new ExtendedMenuType<>(MagicStorageMenu::new, ByteBufCodecs.VAR_INT));

        public static final ExtendedMenuType<EquipsMenu, Integer> EQUIPS =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("equips"),
                new ExtendedMenuType<>(EquipsMenu::new, ByteBufCodecs.VAR_INT));

        public static final ExtendedMenuType<PouchMenu, Integer> POUCH =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("pouch"),
                new ExtendedMenuType<>(PouchMenu::new, ByteBufCodecs.VAR_INT));

        /**
         * Uses fromNetwork rather than a constructor because the integer is an entity id that must
         * be resolved to a Mob on the client.
         */
        public static final ExtendedMenuType<MountMenu, Integer> MOUNT =
            Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id("mount"),
                new ExtendedMenuType<>(MountMenu::fromNetwork, ByteBufCodecs.VAR_INT));

    /**
     * Registers path under the mod's id helper, with the LoreView codec fixed, for the lore
     * sub-pages.
     */
    private static <T extends AbstractContainerMenu> ExtendedMenuType<T, LoreView> register(
            String path, net.fabricmc.fabric.api.menu.v1.ExtendedMenuType.ExtendedFactory<T, LoreView> factory) {
        return Registry.register(BuiltInRegistries.MENU, dev.anthony.mineversity.Mineversity.id(path),
                new ExtendedMenuType<>(factory, LoreView.STREAM_CODEC));
    }

    /** Force class initialization so the registrations above happen. */
    public static void init() {
        // The first static access runs the class initializer, which registers every field above in
        // declaration order. The remaining calls only touch fields that already exist. This must
        // run while the menu registry still accepts new entries.
        LORE.getStreamCodec();
        SKILLS.getStreamCodec();
        FAITH.getStreamCodec();
        RACE.getStreamCodec();
        SIN.getStreamCodec();
        PERKS.getStreamCodec();
                MAGIC_STORAGE.getStreamCodec();
        ALTAR.getStreamCodec();
        OFFERING.getStreamCodec();
                GRINDER.getStreamCodec();
                COOKING_TABLE.getStreamCodec();
                GENERATOR.getStreamCodec();
                POUCH.getStreamCodec();
                EQUIPS.getStreamCodec();
        SHOP.getStreamCodec();
        BANK_FEE.getStreamCodec();
        BANK.getStreamCodec();
          SCIENTIST.getStreamCodec();
        WIZARD.getStreamCodec();

        ENFORCER.getStreamCodec();
        PURE_MAGIC.getStreamCodec();
        MOUNT.getStreamCodec();
    }
}
