// Stand-in for Minecraft's IllagerModel: a head with a hat, body, arms and legs.
package net.minecraft.client.model.monster.illager;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;

public class IllagerModel<S extends IllagerRenderState> extends EntityModel<S> {
    private final ModelPart head, hat;

    /**
     * Binds only head and hat; Minecraft's constructor also binds arms and legs.
     */
    public IllagerModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.hat = head.getChild("hat");
    }

    public ModelPart getHead() {
        return head;
    }

    public ModelPart getHat() {
        return hat;
    }
}
