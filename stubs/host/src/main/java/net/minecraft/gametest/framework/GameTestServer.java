// Stand-in for Minecraft's game-test server: boots the loader, runs every @GameTest of the
// @GameTestHolder classes on a fresh level and prints the results.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.fml.loading.ModLoader;

public final class GameTestServer {
    private GameTestServer() {}

    public static void main(String[] args) {
        ModLoader.load();
        System.out.println("Loaded mods: " + String.join(", ", ModLoader.discover().keySet()));
        int passed = 0;
        int failed = 0;
        for (Class<?> holder : ModLoader.annotatedClasses("Lnet/neoforged/neoforge/gametest/GameTestHolder;")) {
            for (Method method : holder.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(GameTest.class) || !Modifier.isStatic(method.getModifiers())) continue;
                String name = holder.getSimpleName() + "." + method.getName();
                String failure = run(method);
                if (failure == null) {
                    passed++;
                    System.out.println("PASS " + name);
                } else {
                    failed++;
                    System.out.println("FAIL " + name + ": " + failure);
                }
            }
        }
        if (!MixinAgent.errors().isEmpty()) {
            failed++;
            System.out.println("FAIL mixins: " + MixinAgent.errors());
        }
        System.out.println(passed + " passed, " + failed + " failed");
        System.exit(failed == 0 ? 0 : 1);
    }

    /** Null when the test succeeded, else why it did not. */
    private static String run(Method method) {
        // Each test gets a new server and runs once, synchronously. Template and timeoutTicks are
        // ignored and nothing ticks, so a test must call succeed before it returns. Minecraft
        // instead ticks a test until its timeout.
        GameTestHelper helper = new GameTestHelper(new MinecraftServer().overworld());
        try {
            method.setAccessible(true);
            method.invoke(null, helper);
            return helper.hasSucceeded() ? null : "did not succeed";
        } catch (InvocationTargetException e) {
            return String.valueOf(e.getCause());
        } catch (ReflectiveOperationException e) {
            return e.toString();
        }
    }
}
