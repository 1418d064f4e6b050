// Stand-in for Tensura's existence storage: an entity's energy, spiritual health, owners, titles and race.
package io.github.manasmods.tensura.storage.ep;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public interface IExistence {
    double getMagicule();

    void setMagicule(double magicule);

    double getAura();

    void setAura(double aura);

    double getSpiritualHealth();

    void setSpiritualHealth(double spiritualHealth);

    /** The owner of a mind-controlled entity. */
    @Nullable UUID getTemporaryOwner();

    void setTemporaryOwner(@Nullable UUID owner);

    @Nullable UUID getPermanentOwner();

    void setPermanentOwner(@Nullable UUID owner);

    @Nullable UUID getSummoner();

    void setSummoner(@Nullable UUID summoner);

    boolean isTrueDemonLord();

    void setTrueDemonLord(boolean trueDemonLord);

    boolean isTrueHero();

    void setTrueHero(boolean trueHero);

    @Nullable ResourceLocation getRace();

    void setRace(@Nullable ResourceLocation race);

    /** Nothing to send: the stand-in has no client. */
    default void markDirty() {
    }

    final class Existence implements IExistence {
        private double magicule;
        private double aura;
        private double spiritualHealth;
        private @Nullable UUID temporaryOwner;
        private @Nullable UUID permanentOwner;
        private @Nullable UUID summoner;
        private boolean trueDemonLord;
        private boolean trueHero;
        private @Nullable ResourceLocation race;

        public Existence(double magicule, double aura, double spiritualHealth) {
            this.magicule = magicule;
            this.aura = aura;
            this.spiritualHealth = spiritualHealth;
        }

        @Override
        public double getMagicule() {
            return magicule;
        }

        @Override
        public void setMagicule(double magicule) {
            this.magicule = magicule;
        }

        @Override
        public double getAura() {
            return aura;
        }

        @Override
        public void setAura(double aura) {
            this.aura = aura;
        }

        @Override
        public double getSpiritualHealth() {
            return spiritualHealth;
        }

        @Override
        public void setSpiritualHealth(double spiritualHealth) {
            this.spiritualHealth = spiritualHealth;
        }

        @Override
        public @Nullable UUID getTemporaryOwner() {
            return temporaryOwner;
        }

        @Override
        public void setTemporaryOwner(@Nullable UUID owner) {
            this.temporaryOwner = owner;
        }

        @Override
        public @Nullable UUID getPermanentOwner() {
            return permanentOwner;
        }

        @Override
        public void setPermanentOwner(@Nullable UUID owner) {
            this.permanentOwner = owner;
        }

        @Override
        public @Nullable UUID getSummoner() {
            return summoner;
        }

        @Override
        public void setSummoner(@Nullable UUID summoner) {
            this.summoner = summoner;
        }

        @Override
        public boolean isTrueDemonLord() {
            return trueDemonLord;
        }

        @Override
        public void setTrueDemonLord(boolean trueDemonLord) {
            this.trueDemonLord = trueDemonLord;
        }

        @Override
        public boolean isTrueHero() {
            return trueHero;
        }

        @Override
        public void setTrueHero(boolean trueHero) {
            this.trueHero = trueHero;
        }

        @Override
        public @Nullable ResourceLocation getRace() {
            return race;
        }

        @Override
        public void setRace(@Nullable ResourceLocation race) {
            this.race = race;
        }
    }
}
