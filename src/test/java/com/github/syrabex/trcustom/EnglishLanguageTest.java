/*
 * Checks the mod's English text in two ways. First, every quoted "trcustom." key in the main
 * sources must resolve in the loaded language. Then the name, description and each mode name of
 * every registered skill in the mod's namespace must render as real text. A second test presses
 * Heracles' grab with nothing in reach and expects one English message.
 */
package com.github.syrabex.trcustom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.github.syrabex.trcustom.registry.TrCustomSkills;
import com.mojang.authlib.GameProfile;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class EnglishLanguageTest {
    @Test
    void everyTrcustomKeyTheCodeUsesHasAnEnglishText() throws Exception {
        TreeSet<String> keys = new TreeSet<>();
        // The key must end in a letter, digit or underscore, so a prefix literal such as
        // "trcustom.skill.culinarian." that is joined to a suffix at runtime is not collected.
        Pattern literal = Pattern.compile("\"(trcustom\\.[a-z0-9_.]*[a-z0-9_])\"");
        // The path is resolved against the working directory, so the scan only finds sources when
        // the tests run from a folder that sits beside src.
        for (Path file : Files.walk(Path.of("../src/main/java")).filter(p -> p.toString().endsWith(".java")).toList()) {
            Matcher matcher = literal.matcher(Files.readString(file));
            while (matcher.find()) keys.add(matcher.group(1));
        }
        // Stops a vacuous pass when the walk finds no files or no keys.
        assertFalse(keys.isEmpty());
        // getOrDefault hands back the key itself when no translation exists, so equality means the
        // key is untranslated. The key doubles as the failure message.
        keys.forEach(key -> assertNotEquals(key, Language.getInstance().getOrDefault(key), key));

        // Touching TestWorld runs its static mod loading, so the skill registry is filled before
        // it is iterated.
        TestWorld.level();
        int skills = 0;
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (!skill.getRegistryName().getNamespace().equals(TensuraCustom.MOD_ID)) continue;
            skills++;
            var instance = skill.createDefaultInstance();
            // The cast fails the test with a ClassCastException if a skill in this namespace is
            // not a TensuraSkill.
            List<Component> shown = new ArrayList<>(List.of(skill.getName(), ((TensuraSkill) skill).getSkillDescription()));
            for (int mode = 0; mode < skill.getModes(instance); mode++) shown.add(skill.getModeName(instance, mode));
            shown.forEach(text -> assertFalse(text.getString().startsWith("trcustom."), text::getString));
        }
        // Five matches the five ultimates listed in the loading test.
        assertEquals(5, skills);
    }

    @Test
    void aGrabWithNoTargetTellsThePlayerInEnglish() {
        var level = TestWorld.level();
        List<String> messages = new ArrayList<>();
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "tester"), ClientInformation.createDefault()) {
            @Override
            public void displayClientMessage(Component message, boolean actionBar) {
                messages.add(message.getString());
            }
        };
        var heracles = TrCustomSkills.HERACLES.get();
        // The last argument is the mode; mode 1 is the grab, and no entity has been added to the
        // level.
        heracles.onPressed(heracles.createDefaultInstance(), player, 0, 1);
        assertEquals(List.of("There is no target you can grab."), messages);
    }
}
