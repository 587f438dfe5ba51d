// Stand-in for Minecraft 1.21.1's Player: profile, abilities and food.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();

    protected Player(ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile.getId(), gameProfile.getName());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    // The game sends the abilities to the player's client here; there is no client.
    public void onUpdateAbilities() {
    }
}
