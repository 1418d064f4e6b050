/*
 * Checks loading from two sides. In process, the five ultimates must be registered under the
 * trcustom namespace. It also starts the game-test server as a child JVM, once with the full test
 * classpath and once with every troverhaul entry removed. Each run's filtered output must name the
 * loaded mods and report four passes and no failures.
 */
package com.github.syrabex.trcustom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class TensuraCustomLoadingTest {
    @Test
    void loadingWithTroverhaulRegistersAllFiveUltimates() {
        TestWorld.level();
        for (String id : List.of("heracles", "culinarian", "siren", "ahura_mazda", "hariti")) {
            assertTrue(SkillAPI.getSkillRegistry().get(ResourceLocation.fromNamespaceAndPath("trcustom", id)) != null, id);
        }
    }

    @Test
    void theGameTestServerPassesWithAndWithoutTroverhaul() throws IOException, InterruptedException {
        // The surefire property is used when set, and the plain JVM classpath otherwise.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        assertEquals("Loaded mods: tensura, troverhaul, trcustom\n4 passed, 0 failed", runGameTests(classPath));
        // Drops every classpath entry whose path contains "troverhaul", so the second run loads
        // without that mod.
        String withoutTroverhaul = Arrays.stream(classPath.split(java.io.File.pathSeparator))
                .filter(entry -> !entry.contains("troverhaul"))
                .collect(Collectors.joining(java.io.File.pathSeparator));
        assertEquals("Loaded mods: tensura, trcustom\n4 passed, 0 failed", runGameTests(withoutTroverhaul));
    }

    private static String runGameTests(String classPath) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
        // Copies the -javaagent and -D arguments so the child JVM runs with the same agents and
        // system properties as this one.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(arg -> arg.startsWith("-javaagent") || arg.startsWith("-D")).forEach(command::add);
        command.addAll(List.of("-cp", classPath, "net.minecraft.gametest.framework.GameTestServer"));
        // stderr is merged into stdout, so the line filter sees both streams.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe while this
        // side waits.
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        // Keeps only the mod list line and the pass/fail summary, in printed order and joined by
        // newlines, so other log output cannot affect the comparison.
        return output.lines().filter(line -> line.startsWith("Loaded mods") || line.contains(" passed, ")).collect(Collectors.joining("\n"));
    }
}
