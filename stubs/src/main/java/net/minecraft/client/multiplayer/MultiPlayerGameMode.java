// Stand-in for Minecraft's MultiPlayerGameMode: a use of an item on a block posts RightClickBlock on the
// client, then the server handles the same use, as the game sends it there.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    private final ServerSide server;

    public MultiPlayerGameMode(ServerSide server) {
        this.server = server;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos()));
        server.useItemOn(hand, hit);
        // A use that is not cancelled gives PASS here; Minecraft returns the result of the actual
        // use.
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** The server's handling of the use. */
    public interface ServerSide {
        void useItemOn(InteractionHand hand, BlockHitResult hit);
    }
}
