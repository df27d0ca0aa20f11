// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.model.animal.fish;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.SalmonRenderState;

public class SalmonModel extends EntityModel<SalmonRenderState> {
    public SalmonModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // An empty mesh here; Minecraft's layer defines the fish's cubes.
        return LayerDefinition.create(new MeshDefinition(), 32, 32);
    }
}
