/*
 * Injects at the head of six MappedRegistry lookups: containsKey, get and getValue, each by
 * Identifier and by ResourceKey. Each hook asks FrontierAliases whether the requested name has a
 * mapping in this registry. When redirect returns an identifier, the hook repeats the lookup on
 * the same registry with that identifier and cancels the vanilla body; a null answer leaves the
 * lookup to vanilla. The repeated lookup goes through the Identifier overload, which is hooked
 * too, so a mapped name that redirect also maps is followed in turn.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.frontier.FrontierAliases;

import java.util.Optional;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Answers registry lookups of aliased names with the entries they are mapped to by
 *  {@link FrontierAliases}. */
@Mixin(MappedRegistry.class)
public abstract class FrontierAliasMixin {
    @Inject(method = "containsKey(Lnet/minecraft/resources/Identifier;)Z",
            at = @At("HEAD"), cancellable = true)
    private void mineversity$aliasContains(Identifier id, CallbackInfoReturnable<Boolean> cir) {
        // redirect receives this registry as well as the name; a null answer means no mapping
        // applies.
        Identifier mapped = FrontierAliases.redirect((MappedRegistry<?>) (Object) this, id);
        // The answer comes only from the mapped name, so a mapping whose target is absent reports
        // false. The lookup does not fall back to the original name.
        if (mapped != null) cir.setReturnValue(((MappedRegistry<?>) (Object) this).containsKey(mapped));
    }

    @Inject(method = "containsKey(Lnet/minecraft/resources/ResourceKey;)Z",
            at = @At("HEAD"), cancellable = true)
    private void mineversity$aliasContainsKey(ResourceKey<?> key, CallbackInfoReturnable<Boolean> cir) {
        // A null key is left to vanilla, since its identifier cannot be read.
        if (key == null) return;
        // A ResourceKey lookup is redirected through the Identifier overload, using the key's
        // identifier.
        Identifier mapped = FrontierAliases.redirect((MappedRegistry<?>) (Object) this, key.identifier());
        if (mapped != null) cir.setReturnValue(((MappedRegistry<?>) (Object) this).containsKey(mapped));
    }

    @Inject(method = "get(Lnet/minecraft/resources/Identifier;)Ljava/util/Optional;",
            at = @At("HEAD"), cancellable = true)
    private void mineversity$aliasGet(Identifier id,
            CallbackInfoReturnable<Optional<?>> cir) {
        Identifier mapped = FrontierAliases.redirect((MappedRegistry<?>) (Object) this, id);
        // The Optional comes from the mapped lookup and is returned as it is, even when empty.
        if (mapped != null) cir.setReturnValue(((MappedRegistry<?>) (Object) this).get(mapped));
    }

    @Inject(method = "get(Lnet/minecraft/resources/ResourceKey;)Ljava/util/Optional;",
            at = @At("HEAD"), cancellable = true)
    private void mineversity$aliasGetKey(ResourceKey<?> key,
            CallbackInfoReturnable<Optional<?>> cir) {
        if (key == null) return;
        // The mapped get goes through the Identifier form, so this key lookup and its Identifier
        // counterpart give the same answer.
        Identifier mapped = FrontierAliases.redirect((MappedRegistry<?>) (Object) this, key.identifier());
        if (mapped != null) cir.setReturnValue(((MappedRegistry<?>) (Object) this).get(mapped));
    }

    @Inject(method = "getValue(Lnet/minecraft/resources/ResourceKey;)Ljava/lang/Object;",
            at = @At("HEAD"), cancellable = true)
    private void mineversity$aliasValueKey(ResourceKey<?> key,
            CallbackInfoReturnable<Object> cir) {
        if (key == null) return;
        Identifier mapped = FrontierAliases.redirect((MappedRegistry<?>) (Object) this, key.identifier());
        // As with get, the mapped value is fetched by Identifier, which re-enters the Identifier
        // hook below.
        if (mapped != null) cir.setReturnValue(((MappedRegistry<?>) (Object) this).getValue(mapped));
    }

    @Inject(method = "getValue(Lnet/minecraft/resources/Identifier;)Ljava/lang/Object;",
            at = @At("HEAD"), cancellable = true)
    private void mineversity$aliasValue(Identifier id, CallbackInfoReturnable<Object> cir) {
        Identifier mapped = FrontierAliases.redirect((MappedRegistry<?>) (Object) this, id);
        // This re-enters the same hook with the mapped name, which redirect then sees in turn.
        if (mapped != null) cir.setReturnValue(((MappedRegistry<?>) (Object) this).getValue(mapped));
    }
}
