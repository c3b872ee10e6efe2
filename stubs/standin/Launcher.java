/*
 * Runs the mod without the game: reads the entrypoints from fabric.mod.json, then plays a world
 * file whose lines set options, add the player and entities, change config through the Mod Menu
 * screen, run frames or write a screenshot. Each frame draws the HUD, ends a client tick, drains
 * queued tasks and prints new HUD texts and render distance changes.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import me.shedaniel.clothconfig2.api.ConfigScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * Stand-in launcher: does Fabric Loader's and the game's part, and no more. It reads
 * fabric.mod.json from the class path, creates each `client` entrypoint and calls
 * onInitializeClient, keeps the `modmenu` entrypoints, then plays the world file named on its
 * command line, line by line (see README). The mixins are not woven here: weaving is the real
 * loader's work.
 */
public class Launcher {
    private final class_310 client = class_310.method_1551();
    private final class_638 world = new class_638();
    private final List<ModMenuApi> modMenuEntrypoints = new ArrayList<>();
    private final long startTime = System.nanoTime();
    private class_332 lastFrame;
    private List<String> shownTexts = List.of();
    private int shownRenderDistance;

    public static void main(String[] args) throws Exception {
        Launcher launcher = new Launcher();
        launcher.loadMods();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            launcher.play(line.trim());
        }
        launcher.print("world file played to its end");
    }

    /** Starts the `client` entrypoints of fabric.mod.json; returns its `modmenu` entrypoints. */
    public List<ModMenuApi> loadMods() throws Exception {
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(
                Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("modmenu")) {
            modMenuEntrypoints.add((ModMenuApi) create(name));
        }
        shownRenderDistance = client.field_1690.method_42503().method_41753();
        return modMenuEntrypoints;
    }

    private static Object create(JsonElement className) throws Exception {
        // Each entrypoint must be a plain class name with a no-argument constructor; Fabric Loader
        // also accepts entrypoint objects with an adapter and a value, which this launcher does
        // not.
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }

    private void play(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "view" -> client.field_1690.method_42503().method_41748(Integer.parseInt(words[1]));
            case "multiplayer" -> {
                client.networkHandler = new class_634();
                client.singleplayer = false;
            }
            case "player" -> {
                client.field_1724 = new class_746(new class_1299("player"), world,
                    Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                world.addEntity(client.field_1724);
                client.field_1687 = world;
            }
            case "spawn" -> spawn(words);
            case "frames" -> frames(Integer.parseInt(words[1]), Double.parseDouble(words[2]));
            case "config" -> config(line.substring("config".length()).trim());
            case "screenshot" -> {
                ImageIO.write(lastFrame.getImage(), "png", new File(words[1]));
                print("screenshot written to " + words[1]);
            }
            default -> throw new IllegalArgumentException("Unknown world file line: " + line);
        }
        shownRenderDistance = client.field_1690.method_42503().method_41753();
    }

    /** spawn KIND NAME COUNT X Y Z */
    private void spawn(String[] words) {
        class_1299 type = new class_1299(words[2]);
        double x = Double.parseDouble(words[4]);
        double y = Double.parseDouble(words[5]);
        double z = Double.parseDouble(words[6]);
        for (int i = 0; i < Integer.parseInt(words[3]); i++) {
            class_1297 entity = switch (words[1]) {
                case "mob" -> new class_1308(type, world, x, y, z);
                case "animal" -> new class_1296(type, world, x, y, z);
                case "item" -> new class_1542(type, world, x, y, z);
                case "player" -> new class_1657(type, world, x, y, z);
                default -> throw new IllegalArgumentException("Unknown entity kind: " + words[1]);
            };
            world.addEntity(entity);
        }
    }

    /** The game loop: one frame every ms milliseconds for the given seconds. */
    private void frames(int ms, double seconds) throws InterruptedException {
        long start = System.nanoTime();
        for (int i = 1; i <= (int) (seconds * 1000 / ms); i++) {
            long waitNanos = start + i * ms * 1_000_000L - System.nanoTime();
            if (waitNanos > 0) {
                Thread.sleep(waitNanos / 1_000_000, (int) (waitNanos % 1_000_000));
            }
            lastFrame = new class_332(client.method_22683().method_4486(), client.method_22683().method_4502());
            HudRenderCallback.EVENT.invoker().onHudRender(lastFrame, new class_9779());
            // One client tick per frame here, whereas Minecraft ticks the client 20 times a second
            // whatever the frame rate.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            client.runTasks();
            report();
        }
    }

    /** Prints each HUD text that this frame shows and the last did not, and the render distance when it changes. */
    private void report() {
        List<String> texts = lastFrame.getTexts().stream().map(class_332.Text::text).toList();
        texts.stream().filter(text -> !shownTexts.contains(text)).forEach(text -> print("HUD: " + text));
        shownTexts = texts;
        int renderDistance = client.field_1690.method_42503().method_41753();
        if (renderDistance != shownRenderDistance) {
            print("render distance: " + renderDistance);
            shownRenderDistance = renderDistance;
        }
    }

    /** config LABEL=VALUE, through the Mod Menu entrypoint's config screen */
    private void config(String setting) {
        int equals = setting.lastIndexOf('=');
        String label = setting.substring(0, equals).trim();
        String value = setting.substring(equals + 1).trim();
        for (ModMenuApi entrypoint : modMenuEntrypoints) {
            ConfigScreen screen = (ConfigScreen) entrypoint.getModConfigScreenFactory().create(null);
            screen.set(label, value);
            screen.save().ifPresentOrElse(refusal -> print("config refused: " + refusal),
                () -> print("config saved: " + label + " = " + value));
        }
    }

    private void print(String message) {
        System.out.printf("[%6.2fs] %s%n", (System.nanoTime() - startTime) / 1e9, message);
    }
}
