// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, made from its supplier on first use.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    // Attributes the supplier lacks start from the attribute's default value.
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return this.instances.computeIfAbsent(attribute, a -> {
            Double base = this.supplier.getBaseValue(a);
            return new AttributeInstance(a, base != null ? base : a.value().getDefaultValue());
        });
    }

    public double getValue(Holder<Attribute> attribute) {
        return this.getInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return this.getInstance(attribute).getBaseValue();
    }
}
