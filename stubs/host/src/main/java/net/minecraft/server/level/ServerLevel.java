// Stand-in for Minecraft's ServerLevel: a server-side level that ticks its entities and posts NeoForge's tick events.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public @Nullable Entity getEntity(UUID id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Every live entity the level holds. */
    public Iterable<Entity> getAllEntities() {
        return entities.values().stream().filter(entity -> !entity.isRemoved()).toList();
    }

    public List<ServerPlayer> players() {
        return entities.values().stream()
                .filter(entity -> entity instanceof ServerPlayer && !entity.isRemoved())
                .map(ServerPlayer.class::cast)
                .toList();
    }

    /** One game tick: the time advances and each live entity ticks between EntityTickEvent.Pre (cancel skips it) and .Post. */
    public void tick() {
        gameTime++;
        entities.values().removeIf(Entity::isRemoved);
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved() || NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
    }

    /** Nothing is shown: there are no clients, so no player receives them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xOffset, double yOffset, double zOffset, double speed) {
        return 0;
    }
}
