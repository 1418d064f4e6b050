// Stand-in for Tensura's TensuraSkillTags: Tensura's skill tags over the skill registry.
package io.github.manasmods.tensura.data;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class TensuraSkillTags {
    /**
     * Skills that plundering or trading skills may not take. Members come from data (TagKey.add).
     */
    public static final TagKey<ManasSkill> NO_PLUNDERING = TagKey.create(SkillAPI.getSkillRegistryKey(),
            ResourceLocation.fromNamespaceAndPath("tensura", "no_plundering"));

    private TensuraSkillTags() {
    }
}
