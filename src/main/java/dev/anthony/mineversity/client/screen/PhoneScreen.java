/*
 * Builds the in-game phone from a newline-separated text snapshot, where the letter and space at
 * the start of each line say what the entry holds. Every call to init reparses the whole snapshot
 * into local lists, then creates widgets and Row, Icon and Shot records for the current tab only.
 * extractBackground draws those records with the balance, battery state, tab icon and party line.
 * Buttons either switch tabs, which rebuilds everything from the stored snapshot, or send a
 * PhoneActionPayload made of an action name and a string value. The static nextTab lets another
 * screen choose the tab the next phone screen opens on, and apply swaps in a new snapshot while
 * the screen is open.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.client.PhoneCamera;
import dev.anthony.mineversity.client.PhonePhotos;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.PhoneItem;
import dev.anthony.mineversity.network.PhoneActionPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/**
 * The in-game phone. Its pages are built from a line-based text snapshot, one prefixed line per entry.
 */
public final class PhoneScreen extends Screen {
    /**
     * Tab ids compared against tab in init and extractBackground; HOME falls to the default branch
     * of the tab icon switch.
     */
    public static final int HOME = 0;
    public static final int SHOP = 1;
    public static final int PEOPLE = 2;
    public static final int PETS = 3;
    public static final int MESSAGES = 4;
    public static final int CAMERA = 5;
    public static final int MONEY = 6;
    public static final int FITNESS = 7;
    public static final int GROUPS = 8;

    /**
     * Read once by the constructor and reset to HOME there, so a value set elsewhere affects only
     * the next phone screen created.
     */
    public static int nextTab;

    private static final int WIDTH = 248;
    private static final int HEIGHT = 252;
    /**
     * Character code 31, the field separator inside "M" lines and inside withdraw action values.
     */
    private static final char SEP = 31;
    /**
     * Current tab; changed through show, which also rebuilds the widgets.
     */
    private int tab;
    private String text = "";
    private String money = "0";
    private String party = "";
    /**
     * Records drawn by extractBackground; init clears and refills them for the current tab on
     * every rebuild.
     */
    private final List<Row> rows = new ArrayList<>();
    private final List<Icon> icons = new ArrayList<>();
    private final List<Shot> shots = new ArrayList<>();

    public PhoneScreen(String text) {
        super(Component.literal("Phone"));
        this.text = text == null ? "" : text;
        tab = nextTab;
        nextTab = HOME;
    }

    /**
     * Replaces the snapshot; if the screen already has a client, the widgets are rebuilt, which
     * reruns init on the new text, otherwise init parses it when the screen is first shown.
     */
    public void apply(String body) {
        text = body == null ? "" : body;
        if (minecraft != null) {
            rebuildWidgets();
        }
    }

    @Override
    protected void init() {
        // Clearing matters because rebuildWidgets calls init again; without it, rows from the
        // previous tab or snapshot would still be drawn.
        rows.clear();
        icons.clear();
        shots.clear();
        int left = left();
        int top = top();

        // Reset so a snapshot without a "B" line shows a balance of 0 and no party line instead of
        // values from the previous snapshot.
        money = "0";
        party = "";
        List<String> partyNames = new ArrayList<>();
        List<String[]> shop = new ArrayList<>();
        List<String> contacts = new ArrayList<>();
        List<String[]> pets = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        List<String> photos = new ArrayList<>();
        List<String[]> bills = new ArrayList<>();
        List<String> perks = new ArrayList<>();
        List<String> members = new ArrayList<>();
        List<String> invites = new ArrayList<>();
        List<String[]> summons = new ArrayList<>();
        List<String[]> availableGroupInvites = new ArrayList<>();

        // Each line is matched by its prefix; lines with an unknown prefix or too few fields are
        // dropped without notice.
        for (String line : text.split("\n")) {
            if (line.startsWith("B ")) {
                money = line.substring(2).trim();
            } else if (line.startsWith("C ")) {
                contacts.add(line.substring(2).trim());
            } else if (line.startsWith("Y ")) {
                String part = line.substring(2).trim();
                int space = part.indexOf(' ');
                // The first word after "Y " is skipped and the rest kept as the name, so "Y abc
                // Sam Lee" gives "Sam Lee"; a line with one word keeps that word.
                partyNames.add(space < 0 ? part : part.substring(space + 1));
            } else if (line.startsWith("S ")) {
                // The limit of 5 keeps spaces in the last field: parts[1] is the item id sent by
                // Buy, parts[2] and parts[3] are shown after "$" and "x", and parts[4] is the
                // label, whose underscores later become spaces.
                String[] parts = line.split(" ", 5);
                if (parts.length >= 5) {
                    shop.add(parts);
                }
            } else if (line.startsWith("P ")) {
                // Pet lines split on every space and need at least 8 fields. Index 1 is sent by
                // the action button, 2 is the entity id for the icon, 3 the name, 4 to 6 numbers
                // passed through trim, and 7 the rideable flag.
                String[] parts = line.split(" ");
                if (parts.length >= 8) {
                    pets.add(parts);
                }
            } else if (line.startsWith("H ")) {
                // Message lines keep their leading spaces; sender and body are split later at the
                // separator.
                messages.add(line.substring(2));
            } else if (line.startsWith("G ")) {
                photos.add(line.substring(2).trim());
            } else if (line.startsWith("F ")) {
                perks.add(line.substring(2).trim());
            } else if (line.startsWith("Q ")) {
                members.add(line.substring(2).trim().replace('_', ' '));
            } else if (line.startsWith("A ")) {
                invites.add(line.substring(2).trim().replace('_', ' '));
            } else if (line.startsWith("U ")) {
                String[] parts = line.split(" ");
                if (parts.length >= 5) {
                    summons.add(parts);
                }
            } else if (line.startsWith("V ")) {
                String[] parts = line.split(" ", 3);
                if (parts.length >= 3) {
                    availableGroupInvites.add(parts);
                }
            } else if (line.startsWith("M ")) {
                // After the prefix come three SEP-separated fields: uuid, name and amount, where
                // "-1" shows the player as away; the limit of 3 lets the last field hold further
                // separators.
                String[] parts = line.substring(2).split(String.valueOf(SEP), 3);
                if (parts.length >= 3) {
                    bills.add(parts);
                }
            }
        }
        party = String.join(", ", partyNames);

        // Home shows a two-by-four grid of menu buttons and returns early, so it gets no Menu
        // button.
        if (tab == HOME) {
            menu(0, 0, "Shop", itemOf("job_store"), SHOP);
            menu(1, 0, "People", itemOf("job_settlement"), PEOPLE);
            menu(0, 1, "Pets", Items.LEAD, PETS);
            menu(1, 1, "Messages", Items.WRITABLE_BOOK, MESSAGES);
            menu(0, 2, "Camera", Items.SPYGLASS, CAMERA);
            menu(1, 2, "Money", ModItems.COIN_1, MONEY);
            menu(0, 3, "Perks", Items.GOLDEN_CARROT, FITNESS);
            menu(1, 3, "Groups", Items.PLAYER_HEAD, GROUPS);
            return;
        }

        addRenderableWidget(Button.builder(Component.literal("Menu"), button -> show(HOME))
                .bounds(left + 8, top + 28, 60, 18)
                .build());
        if (tab == SHOP) {
            // At most five entries are shown, 28 pixels apart starting 54 below the panel top; any
            // further entries are not shown.
            int shown = Math.min(5, shop.size());
            for (int i = 0; i < shown; i++) {
                String[] row = shop.get(i);
                int y = top + 54 + i * 28;
                rows.add(new Row(item(row[1]), y, row[4].replace('_', ' ')
                        + "  $" + row[2] + "  x" + row[3]));
                // row is captured per iteration, so each Buy button sends the item id of its own
                // line.
                addRenderableWidget(Button.builder(Component.literal("Buy"),
                        button -> send("buy", row[1])).bounds(left + 168, y, 68, 18).build());
            }
        } else if (tab == PEOPLE) {
            addRenderableWidget(Button.builder(Component.literal("Add player"),
                    button -> send("add", "player")).bounds(left + 74, top + 28, 78, 18).build());
            addRenderableWidget(Button.builder(Component.literal("Add citizen"),
                    button -> send("add", "citizen")).bounds(left + 156, top + 28, 82, 18).build());
            addRenderableWidget(Button.builder(Component.literal("Leave"),
                    button -> send("leave", "")).bounds(left + 168, top + 50, 68, 18).build());
            int shown = Math.min(5, contacts.size());
            for (int i = 0; i < shown; i++) {
                String raw = contacts.get(i);
                // Contacts are "kind:id:label"; with fewer than three parts the whole line becomes
                // the label, and without an id Invite sends an empty value. Kind "c" gets the
                // settlement icon, any other kind a player head.
                String[] parts = raw.split(":", 3);
                String id = parts.length >= 2 ? parts[1] : "";
                String label = parts.length >= 3 ? parts[2] : raw;
                int y = top + 76 + i * 24;
                Item icon = "c".equals(parts.length > 0 ? parts[0] : "")
                        ? itemOf("job_settlement") : Items.PLAYER_HEAD;
                rows.add(new Row(icon, y, label));
                addRenderableWidget(Button.builder(Component.literal("Invite"),
                        button -> send("invite", id)).bounds(left + 168, y, 68, 18).build());
            }
        } else if (tab == PETS) {
            addRenderableWidget(Button.builder(Component.literal("Catch"),
                    button -> send("catch", "")).bounds(left + 74, top + 28, 74, 18).build());
            addRenderableWidget(Button.builder(Component.literal("Store"),
                    button -> send("store", "")).bounds(left + 152, top + 28, 74, 18).build());
            int shown = Math.min(5, pets.size());
            for (int i = 0; i < shown; i++) {
                String[] row = pets.get(i);
                int y = top + 56 + i * 24;
                // A flag of "1" turns the button into Mount; both variants send the pet's index
                // field.
                boolean rideable = "1".equals(row[7]);
                String label = row[3].replace('_', ' ') + "  "
                        + trim(row[4]) + "/" + trim(row[5]) + "  Armor " + trim(row[6]);
                rows.add(new Row(egg(row[2]), y, label));
                String index = row[1];
                addRenderableWidget(Button.builder(Component.literal(rideable ? "Mount" : "Summon"),
                        button -> send(rideable ? "mount" : "summon", index))
                        .bounds(left + 168, y, 68, 18).build());
            }
        } else if (tab == MESSAGES) {
            if (messages.isEmpty()) {
                rows.add(new Row(Items.WRITABLE_BOOK, top + 56,
                        "Sneak and right-click someone."));
            }
            // Only the newest six messages are shown, oldest on top: with 9 messages, start is 3
            // and entries 3 to 8 fill slots 0 to 5.
            int shown = Math.min(6, messages.size());
            int start = Math.max(0, messages.size() - shown);
            for (int i = start; i < messages.size(); i++) {
                String raw = messages.get(i);
                // A line without the separator shows an empty sender, as ": body".
                int sep = raw.indexOf(31);
                String from = sep < 0 ? "" : raw.substring(0, sep);
                String body = sep < 0 ? raw : raw.substring(sep + 1);
                int y = top + 54 + (i - start) * 28;
                rows.add(new Row(Items.PAPER, y, from + ": " + body));
            }
        } else if (tab == CAMERA) {
            addRenderableWidget(Button.builder(Component.literal("Take photo"),
                    button -> PhoneCamera.take(minecraft)).bounds(left + 74, top + 28, 100, 18).build());
            if (photos.isEmpty()) {
                rows.add(new Row(Items.SPYGLASS, top + 56, "No photos yet."));
            }
            // The newest four photos are listed 46 pixels apart, leaving room for the
            // 40-pixel-tall thumbnails drawn in extractBackground.
            int shown = Math.min(4, photos.size());
            int start = Math.max(0, photos.size() - shown);
            for (int i = start; i < photos.size(); i++) {
                int y = top + 54 + (i - start) * 46;
                shots.add(new Shot(photos.get(i), y));
            }
        } else if (tab == MONEY) {
            if (bills.isEmpty()) {
                rows.add(new Row(ModItems.COIN_1, top + 56, "Add a player on the People tab."));
            }
            // At most two players are listed, 78 pixels apart, leaving each room for two rows of
            // amount buttons.
            int shown = Math.min(2, bills.size());
            for (int i = 0; i < shown; i++) {
                String[] bill = bills.get(i);
                String uuid = bill[0];
                String name = bill[1];
                boolean offline = "-1".equals(bill[2]);
                int y = top + 54 + i * 78;
                rows.add(new Row(Items.PLAYER_HEAD, y, offline
                        ? name + "  away" : name + "  $" + bill[2]));
                if (!offline) {
                    int[] amounts = {1, 5, 10, 20, 50, 100};
                    for (int n = 0; n < amounts.length; n++) {
                        int amount = amounts[n];
                        // Four buttons per row: 1, 5, 10 and 20 fill the first row, and 50 and 100
                        // take the first two slots of the second row at y + 40.
                        int x = left + 8 + (n % 4) * 58;
                        int buttonY = y + 18 + (n / 4) * 22;
                        addRenderableWidget(Button.builder(Component.literal(Integer.toString(amount)),
                                button -> send("withdraw", uuid + SEP + amount))
                                .bounds(x, buttonY, 54, 18).build());
                    }
                    // Choose sits at left + 124, y + 40, the third slot of the second row right
                    // after the 100 button, and opens PhoneAmountScreen for the same uuid and
                    // name.
                    addRenderableWidget(Button.builder(Component.literal("Choose"), button -> {
                        if (minecraft != null) {
                            minecraft.setScreenAndShow(new PhoneAmountScreen(uuid, name));
                        }
                    }).bounds(left + 124, y + 40, 70, 18).build());
                }
            }
        } else if (tab == FITNESS) {
            int shown = Math.min(8, perks.size());
            for (int i = 0; i < shown; i++) {
                rows.add(new Row(Items.GOLDEN_CARROT, top + 56 + i * 20, perks.get(i)));
            }
        } else if (tab == GROUPS) {
            addRenderableWidget(Button.builder(Component.literal("Leave"),
                    button -> send("gleave", "")).bounds(left + 74, top + 28, 70, 18).build());
            // Only the first pending invite is shown, and Accept sends an empty value.
            if (!invites.isEmpty()) {
                addRenderableWidget(Button.builder(Component.literal("Accept"),
                        button -> send("gaccept", "")).bounds(left + 150, top + 28, 70, 18).build());
                rows.add(new Row(Items.PLAYER_HEAD, top + 50,
                        invites.get(0) + " invited you"));
            }
            int shown = Math.min(4, summons.size());
            for (int i = 0; i < shown; i++) {
                String[] row = summons.get(i);
                int y = top + 72 + i * 20;
                // A summon whose flag is "1" is labeled out and gets no Summon button.
                boolean out = "1".equals(row[3]);
                rows.add(new Row(Items.ZOMBIE_HEAD, y, row[2].replace('_', ' ')
                        + (out ? "  out" : "")));
                String index = row[1];
                if (!out) {
                    addRenderableWidget(Button.builder(Component.literal("Summon"),
                            button -> send("gsummon", index)).bounds(left + 168, y, 68, 18).build());
                }
            }
            // All members share one line, cut by fit when drawn; the joinable group rows follow at
            // 176, 196 and 216.
            rows.add(new Row(Items.PLAYER_HEAD, top + 156, members.isEmpty()
                    ? "No group yet" : "Group: " + String.join(", ", members)));
            int shownGroups = Math.min(3, availableGroupInvites.size());
            for (int i = 0; i < shownGroups; i++) {
                String[] group = availableGroupInvites.get(i);
                int y = top + 176 + i * 20;
                rows.add(new Row(Items.PAPER, y, group[2].replace('_', ' ')));
                String token = group[1];
                addRenderableWidget(Button.builder(Component.literal("Invite"),
                        button -> send("ginvite", token)).bounds(left + 168, y, 68, 18).build());
            }
        }
    }

    /**
     * Places a menu entry in a two-column grid with columns 116 pixels apart and rows 40 apart;
     * the icon is recorded for extractBackground, and the button 22 pixels to its right switches
     * tabs.
     */
    private void menu(int col, int row, String label, Item item, int target) {
        int x = left() + 14 + col * 116;
        int y = top() + 56 + row * 40;
        icons.add(new Icon(item, x, y));
        addRenderableWidget(Button.builder(Component.literal(label), button -> show(target))
                .bounds(x + 22, y, 88, 20).build());
    }

    /**
     * Rebuilding reruns init, which reparses the stored snapshot for the new tab; no new data is
     * requested.
     */
    private void show(int target) {
        tab = target;
        rebuildWidgets();
    }

    /**
     * A null value is sent as empty.
     */
    private void send(String action, String value) {
        ClientPlayNetworking.send(new PhoneActionPayload(action, value == null ? "" : value));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        graphics.fill(left, top, left + WIDTH, top + HEIGHT, 0xF01C2430);
        graphics.fill(left + 6, top + 6, left + WIDTH - 6, top + HEIGHT - 6, 0xF0101820);
        graphics.item(new ItemStack(ModItems.COIN_1), left + 12, top + 8);
        graphics.text(font, "Balance $" + money, left + 32, top + 12, 0xFFE7D38A, false);
        // The battery line is drawn only while a local player exists, and reads the phone found on
        // that player.
        if (minecraft != null && minecraft.player != null) {
            int battery = PhoneItem.battery(PhoneItem.find(minecraft.player));
            graphics.text(font, PhoneItem.label(battery), left + 12, top + 30,
                    PhoneItem.color(battery), false);
        }
        Item tabIcon = switch (tab) {
            case SHOP -> itemOf("job_store");
            case PEOPLE -> itemOf("job_settlement");
            case PETS -> Items.LEAD;
            case MESSAGES -> Items.WRITABLE_BOOK;
            case CAMERA -> Items.SPYGLASS;
            case MONEY -> ModItems.COIN_1;
            case FITNESS -> Items.GOLDEN_CARROT;
            case GROUPS -> Items.PLAYER_HEAD;
            // HOME and any unknown tab value show the phone item, or paper if that key is missing.
            default -> ModItems.BY_ID.get("phone") == null
                    ? Items.PAPER : ModItems.BY_ID.get("phone");
        };
        graphics.item(new ItemStack(tabIcon), left + WIDTH - 28, top + 8);
        for (Icon icon : icons) {
            graphics.item(new ItemStack(icon.item), icon.x, icon.y);
        }
        for (Row row : rows) {
            graphics.item(new ItemStack(row.icon), left + 10, row.y);
            graphics.text(font, fit(row.label, 140), left + 30, row.y + 4, 0xFFE6EEF5, false);
        }
        if (minecraft != null) {
            for (Shot shot : shots) {
                // Thumbnails are stretched to 72 by 40; when the texture is null, only the name is
                // drawn.
                Identifier texture = PhonePhotos.get(minecraft, shot.name);
                if (texture != null) {
                    graphics.blit(RenderPipelines.GUI_TEXTURED, texture,
                            left + 8, shot.y, 0.0F, 0.0F, 72, 40, 72, 40);
                }
                graphics.text(font, fit(shot.name, 140), left + 86, shot.y + 14, 0xFFE6EEF5, false);
            }
        }
        // Party names come from "Y" lines, show on every tab and are cut to 224 pixels.
        if (!party.isEmpty()) {
            graphics.text(font, fit("Party: " + party, 224), left + 12, top + HEIGHT - 18,
                    0xFF8FB4D6, false);
        }
    }

    /**
     * Returns the spawn egg for an entity id, falling back to a lead when the id cannot be parsed,
     * the registry gives null, or the type has no spawn egg.
     */
    private static Item egg(String id) {
        Identifier entityId = Identifier.tryParse(id);
        EntityType<?> type = entityId == null ? null
                : BuiltInRegistries.ENTITY_TYPE.getValue(entityId);
        if (type == null) {
            return Items.LEAD;
        }
        Optional<Holder<Item>> egg = SpawnEggItem.byId(type);
        return egg.map(Holder::value).orElse(Items.LEAD);
    }

    /**
     * Unparseable ids, null and air all become paper, so a row always has a visible icon.
     */
    private static Item item(String id) {
        Identifier key = Identifier.tryParse(id);
        if (key == null) {
            return Items.PAPER;
        }
        Item item = BuiltInRegistries.ITEM.getValue(key);
        return item == null || item == Items.AIR ? Items.PAPER : item;
    }

    /**
     * Looks up one of the mod's items by key; a missing key gives paper.
     */
    private static Item itemOf(String id) {
        Item item = ModItems.BY_ID.get(id);
        return item == null ? Items.PAPER : item;
    }

    /**
     * Keeps at most one decimal digit and drops it when it is zero: "12.0" gives "12", "12.75"
     * gives "12.7", "12.05" gives "12", and "7" is returned unchanged.
     */
    private static String trim(String value) {
        int dot = value.indexOf('.');
        if (dot < 0) {
            return value;
        }
        String whole = value.substring(0, dot);
        if (dot + 1 < value.length() && value.charAt(dot + 1) != '0') {
            return whole + "." + value.charAt(dot + 1);
        }
        return whole;
    }

    /**
     * Text that fits is returned unchanged; otherwise characters are removed from the end until
     * the text plus "..." fits, keeping at least one character even if that still overflows.
     */
    private String fit(String value, int maxWidth) {
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String trimmed = value;
        while (trimmed.length() > 1 && font.width(trimmed + "...") > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + "...";
    }

    /**
     * Panel origin, centered on screen; every widget and drawing position is an offset from it.
     */
    private int left() {
        return (width - WIDTH) / 2;
    }

    private int top() {
        return (height - HEIGHT) / 2;
    }

    /**
     * Row is a drawn icon-and-label line, Icon a home menu icon, and Shot a photo name with its y
     * position.
     */
    private record Row(Item icon, int y, String label) {}
    private record Icon(Item item, int x, int y) {}
    private record Shot(String name, int y) {}
}
