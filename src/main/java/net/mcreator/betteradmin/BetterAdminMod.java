package net.mcreator.betteradmin;

import net.neoforged.fml.common.Mod;

// The mod's start: NeoForge constructs this class and registers the @EventBusSubscriber classes itself.
@Mod("betteradmin")
public class BetterAdminMod {
}
