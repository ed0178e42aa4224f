// Stand-in for Create Aeronautics' HoneyGlueEntity (entity type simulated:honey_glue): a glue box that
// holds the blocks whose centres it contains.
package dev.simulated_team.simulated.content.entities.honey_glue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class HoneyGlueEntity extends Entity {
    public HoneyGlueEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setBounds(AABB box) {
        setBoundingBox(box);
    }

    /** Sets the bounds; the stand-in has no clients to send them to. */
    public void setBoundsAndSync(AABB box) {
        setBoundingBox(box);
    }

    /** The stand-in draws nothing. */
    public void spawnParticles() {
    }

    public boolean contains(BlockPos pos) {
        return getBoundingBox().contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }
}
