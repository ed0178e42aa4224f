// Stand-in for Minecraft's SoundEvent: a sound id; the stand-in game prints it when played.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
