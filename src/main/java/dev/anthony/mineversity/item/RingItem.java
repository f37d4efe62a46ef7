/*
 * Holds an attribute and an amount for a ring item that always stacks to 1; none of the code here
 * applies them.
 */
package dev.anthony.mineversity.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/**
 * A single-stack ring that carries one attribute and the amount it grants.
 */
public final class RingItem extends Item {

    private final Holder<Attribute> attribute;
    private final double amount;

    public RingItem(Properties properties, Holder<Attribute> attribute, double amount) {
        // The stack limit of 1 is forced on top of whatever properties the caller passes.
        super(properties.stacksTo(1));
        this.attribute = attribute;
        this.amount = amount;
    }

    public Holder<Attribute> attribute() {
        return attribute;
    }

    public double amount() {
        return amount;
    }
}
