// Stand-in for Minecraft's AbstractHorseRenderer: keeps an adult and a baby model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.world.entity.animal.equine.AbstractHorse;

public abstract class AbstractHorseRenderer<T extends AbstractHorse, S extends HorseRenderState, M extends EntityModel<? super S>>
        extends MobRenderer<T, S, M> {
    protected final M adultModel, babyModel;

    @SuppressWarnings("unchecked")
    public AbstractHorseRenderer(EntityRendererProvider.Context context, EntityModel<? super S> adultModel,
            EntityModel<? super S> babyModel) {
        super(context, adultModel, 0.75F);
        this.adultModel = (M) adultModel;
        this.babyModel = (M) babyModel;
    }
}
