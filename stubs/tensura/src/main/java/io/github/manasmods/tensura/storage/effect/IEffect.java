// Stand-in for Tensura's effect storage: the severance an entity carries.
package io.github.manasmods.tensura.storage.effect;

public interface IEffect {
    float getSeveranceAmount();

    void setSeveranceAmount(float amount);

    /** Nothing to send: the stand-in has no client. */
    default void markDirty() {
    }

    final class Effects implements IEffect {
        private float severance;

        @Override
        public float getSeveranceAmount() {
            return severance;
        }

        @Override
        public void setSeveranceAmount(float amount) {
            this.severance = amount;
        }
    }
}
