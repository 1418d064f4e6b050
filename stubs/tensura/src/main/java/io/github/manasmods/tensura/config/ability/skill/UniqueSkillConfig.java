// Stand-in for Tensura's unique skill config, read through ConfigRegistry.
package io.github.manasmods.tensura.config.ability.skill;

import java.util.ArrayList;
import java.util.List;

public class UniqueSkillConfig {
    public Creator Creator = new Creator();

    public static class Creator {
        /** The unique skills Creator can make, by id. */
        public List<String> uniqueSkills = new ArrayList<>(List.of(
                "tensura:anti_skill", "tensura:bewilder", "tensura:chef", "tensura:thrower"));
    }
}
