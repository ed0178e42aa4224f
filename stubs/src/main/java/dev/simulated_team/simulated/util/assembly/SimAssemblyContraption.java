// Stand-in for Create Aeronautics' SimAssemblyContraption: the glue caches, anchor and flag that an
// assembly keeps, which the fast glue lookup reads.
package dev.simulated_team.simulated.util.assembly;

import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import dev.simulated_team.simulated.content.entities.honey_glue.HoneyGlueEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class SimAssemblyContraption {
    protected final Set<HoneyGlueEntity> honeyGlueCache = new HashSet<>();
    protected final Set<SuperGlueEntity> glueCache = new HashSet<>();
    protected BlockPos anchor;
    protected boolean ignoreEnclosingGlue;

    public SimAssemblyContraption(BlockPos anchor, boolean ignoreEnclosingGlue) {
        this.anchor = anchor;
        this.ignoreEnclosingGlue = ignoreEnclosingGlue;
    }

    public Set<HoneyGlueEntity> honeyGlueCache() {
        return honeyGlueCache;
    }

    public Set<SuperGlueEntity> glueCache() {
        return glueCache;
    }
}
