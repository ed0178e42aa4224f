package com.briraria.shipglue.mixin;

import com.briraria.shipglue.compat.FastGlueLookup;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Answers Simulated's {@code checkAndCacheGlue} through {@link FastGlueLookup} when it has a result.
 *  Declared {@code @Pseudo} + {@code require = 0}: both the mixin and the injection are no-ops
 *  when the Simulated target or the {@code checkAndCacheGlue} method signature doesn't match. */
@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.util.assembly.SimAssemblyContraption", remap = false)
public abstract class SimAssemblyContraptionMixin {

    @Inject(method = "checkAndCacheGlue", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void shipglue$fastGlueLookup(LevelAccessor level, BlockPos blockPos, BlockPos offsetDir,
                                         CallbackInfoReturnable<Boolean> cir) {
        // Passes the mixin instance itself so the lookup can read the contraption's state; a null
        // result means no answer.
        Boolean result = FastGlueLookup.check(this, level, blockPos, offsetDir);
        // Null leaves the callback uncancelled, so the original glue check runs as usual.
        if (result != null) {
            cir.setReturnValue(result); // fully handled, original method skipped
        }
    }
}
