// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod shows (nothing is drawn).
package net.minecraft.core.particles;

/**
 * These types are not registered in any registry and carry no ids, unlike Minecraft's.
 */
public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = new SimpleParticleType();
    public static final SimpleParticleType RAID_OMEN = new SimpleParticleType();
    public static final SimpleParticleType HEART = new SimpleParticleType();
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType();
    public static final SimpleParticleType ANGRY_VILLAGER = new SimpleParticleType();
    public static final SimpleParticleType SOUL = new SimpleParticleType();
    public static final SimpleParticleType PORTAL = new SimpleParticleType();
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType();

    private ParticleTypes() {
    }
}
