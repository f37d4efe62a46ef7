// Stand-in for Minecraft's SimpleCriterionTrigger: a criterion trigger fired for a player with a test on each instance.
package net.minecraft.advancements.triggers;

import java.util.function.Predicate;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    /** The stand-in tracks no advancement listeners, so firing reaches no criterion. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
    }

    public interface SimpleInstance {
    }
}
