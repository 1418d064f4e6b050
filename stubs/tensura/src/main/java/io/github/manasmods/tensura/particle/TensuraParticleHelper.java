// Stand-in for Tensura's TensuraParticleHelper: sends a burst of particles around an entity from the server.
package io.github.manasmods.tensura.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class TensuraParticleHelper {
    private TensuraParticleHelper() {
    }

    public static void addServerParticlesAroundSelf(Entity entity, ParticleOptions particle) {
        addServerParticlesAroundSelf(entity, particle, 1.0);
    }

    /**
     * Twenty particles spread over radius around the middle of the entity; nothing on the client.
     */
    public static void addServerParticlesAroundSelf(Entity entity, ParticleOptions particle, double radius) {
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(particle, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(), 20, radius, radius, radius, 0.1);
        }
    }
}
