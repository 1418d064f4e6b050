// Stand-in for Minecraft's Level: holds entities and the game time; sounds are not played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public abstract class Level {
    private static final RegistryAccess REGISTRY_ACCESS = new RegistryAccess() {
    };
    public final boolean isClientSide;
    public RandomSource random = RandomSource.create();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public @Nullable MinecraftServer getServer() {
        // Always null here, even for a server-side level; Minecraft's server level returns its
        // server.
        return null;
    }

    public RegistryAccess registryAccess() {
        return REGISTRY_ACCESS;
    }

    /** False when another live entity already has this entity's UUID. */
    public boolean addFreshEntity(Entity entity) {
        Entity existing = entities.get(entity.getUUID());
        if (existing != null && existing != entity && !existing.isRemoved()) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)
                    && predicate.test(type.cast(entity))) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
