/*
 * Runs once at client startup and starts each diagnostic check set whose switch is on, by creating
 * it and calling its own client initializer. Each switch is tested on its own, so any number of
 * check sets can run together, and they start in the order written here.
 */
package dev.astra.rifle.client;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;

/**
 * Each client check is enabled by a flag file in the game directory or a JVM property.
 * Boolean.getBoolean is true only for the value "true", ignoring case. With no flags nothing is
 * registered.
 */
public final class ClientDiagnostics implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The game directory is resolved once and shared by the three flag-file tests below.
        Path directory = Minecraft.getInstance().gameDirectory.toPath();
        // Only the file's presence counts; its contents are never read, so an empty file is
        // enough.
        if (Files.exists(directory.resolve("enable-vehicle-render-test.txt"))) {
            new VehicleRenderChecks().onInitializeClient();
        }
        // Launching with -Dyueyue.rotatedslabmodeltest=true enables this; a value such as "1" or
        // "yes" leaves it off.
        if (Boolean.getBoolean("yueyue.rotatedslabmodeltest")) {
            new RotatedSlabModelChecks().onInitializeClient();
        }
        if (Files.exists(directory.resolve("enable-thermonuclear-client-test.txt"))) {
            new ThermonuclearClientChecks().onInitializeClient();
        }
        if (Files.exists(directory.resolve("enable-bottled-liquid-test.txt"))) {
            // BottledLiquidClientChecks tests this same file again before registering its tick
            // handler.
            new BottledLiquidClientChecks().onInitializeClient();
        }
        if (Boolean.getBoolean("yueyue.verticalstairmodeltest")) {
            new VerticalStairModelChecks().onInitializeClient();
        }
        // The remaining switches are all JVM properties, so they can only be set when the client
        // is launched, not by adding a file.
        if (Boolean.getBoolean("yueyue.gunsoundtest")) {
            new GunSoundClientChecks().onInitializeClient();
        }
        if (Boolean.getBoolean("yueyue.advancedfurnaceclienttest")) {
            new AdvancedFurnaceClientChecks().onInitializeClient();
        }
        if (Boolean.getBoolean("yueyue.reloadinputtest")) {
            new ReloadInputChecks().onInitializeClient();
        }
        if (Boolean.getBoolean("yueyue.gunenchantmentclienttest")) {
            new GunEnchantmentClientChecks().onInitializeClient();
        }
        if (Boolean.getBoolean("yueyue.unloadinputtest")) {
            new UnloadInputChecks().onInitializeClient();
        }
        if (Boolean.getBoolean("yueyue.vehiclesurfacetest")) {
            new VehicleSurfaceClientChecks().onInitializeClient();
        }
        if (Boolean.getBoolean("yueyue.nucleartexturetest")) {
            new NuclearTextureChecks().onInitializeClient();
        }
        if (Boolean.getBoolean("yueyue.petroleumclienttest")) {
            new PetroleumClientChecks().onInitializeClient();
        }
        if (Boolean.getBoolean("yueyue.processingclienttest")) {
            new ProcessingClientChecks().onInitializeClient();
        }
        if (Boolean.getBoolean("yueyue.technologypresentationtest")) {
            new TechnologyPresentationChecks().onInitializeClient();
        }
    }
}
