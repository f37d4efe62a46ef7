// Stand-in for Minecraft's MutableComponent: a Component whose style and appended parts can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literalOf(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatableOf(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent copyOf(Component source) {
        MutableComponent copy = source instanceof MutableComponent m
            ? new MutableComponent(m.text, m.key, m.args) : literalOf(source.contentText());
        copy.style = source.getStyle();
        copy.siblings.addAll(source.getSiblings());
        return copy;
    }

    /** The translation key, or null for literal text. */
    public String getKey() { return key; }

    @Override public String contentText() {
        if (key == null) return text;
        String format = Language.getInstance().getOrDefault(key);
        Object[] shown = new Object[args.length];
        // Arguments are flattened to plain text, so a Component argument loses its own style here.
        // In the game, a Component argument keeps its style inside the translated text.
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            return args.length == 0 ? format : String.format(format, shown);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) { return setStyle(style); }

    public MutableComponent withStyle(UnaryOperator<Style> change) { return setStyle(change.apply(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) style = style.withColor(format);
        return this;
    }

    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }

    /**
     * The game's toString prints the component's structure and style for debugging. This stub
     * prints only the plain string.
     */
    @Override public String toString() { return getString(); }
}
