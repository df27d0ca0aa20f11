/*
 * Runs an in-game self-test harness from a server end-tick listener. At tick 20 it runs the
 * one-shot checks (recipes, bayonet crafting, ballistics and firing) and starts the other suites.
 * On later ticks it advances the staged suites until they report completion or time limits are
 * reached. Every suite reports through check, which appends to a shared report and counts
 * failures. The final report is logged and written to a file, and then the server is halted.
 */
package dev.astra.rifle;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class SelfTests {
    /**
     * Lines in the order they were added. These are logged and written to the report file at the
     * end.
     */
    private static final List<String> REPORT = new ArrayList<>();
    /**
     * Counts failed checks plus caught exceptions, and any non-zero value makes the result FAIL.
     */
    private static int failures;
    /**
     * Counts server ticks since install and drives every stage of the run.
     */
    private static int ticks;

    private SelfTests() {
    }

    /**
     * Must be called before the server starts ticking, because the schedule counts from the first
     * end-tick event the listener sees.
     */
    public static void install() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ticks++;
            if (ticks == 20) {
                // One try covers every suite in this block. An exception, for example from a
                // missing recipe in run, skips all suites listed after the one that threw and is
                // recorded as a single ERROR line.
                try {
                    run(server);
                    AdvancementTests.start(server);
                    LargeOilPumpTests.start(server);
                    UraniumTests.run(server, SelfTests::check);
                    TntTests.run(server, SelfTests::check);
                    IndustrialTests.run(server, SelfTests::check);
                    OilTests.run(server, SelfTests::check);
                    OilTransportTests.start(server, SelfTests::check);
                    OilProcessingTests.start(server, SelfTests::check);
                    FluidTests.run(server, SelfTests::check);
                    OilViscosityTests.start(server, SelfTests::check);
                    CrushingTests.run(server, SelfTests::check);
                    NuclearTests.run(server, SelfTests::check);
                    NuclearBlastTests.start(server, SelfTests::check);
                    RoverTests.start(server, SelfTests::check);
                    RoverRecipeTests.run(server, SelfTests::check);
                    TankTests.start(server, SelfTests::check);
                    VehicleDamageTests.run(server, SelfTests::check);
                    VehicleCargoTests.run(server, SelfTests::check);
                } catch (Throwable e) {
                    failures++;
                    REPORT.add("ERROR: " + e);
                    AstraRifle.LOG.error("SELFTEST exception", e);
                }
            }
            // Staged suites run on ticks 21 to 799. Most of them receive ticks - 20, so their own
            // clock runs from 1 to 779, while ExpandedTests and OilViscosityTests get the raw
            // tick.
            if (ticks > 20 && ticks < 800) {
                try {
                    ExpandedTests.tick(server, ticks, SelfTests::check);
                    OilTransportTests.tick(server, ticks - 20, SelfTests::check);
                    LargeOilPumpTests.tick(server, ticks - 20, SelfTests::check);
                    OilProcessingTests.tick(server, ticks - 20, SelfTests::check);
                    VehicleDamageTests.tick(server, ticks - 20, SelfTests::check);
                    RoverTests.tick(server, ticks - 20, SelfTests::check);
                    TankTests.tick(server, ticks - 20, SelfTests::check);
                    OilViscosityTests.tick(server, ticks, SelfTests::check);
                } catch (Throwable e) {
                    failures++;
                    REPORT.add("ERROR at tick " + ticks + ": " + e);
                    AstraRifle.LOG.error("EXPANDED TEST exception", e);
                }
            }
            // Advancement and nuclear-blast suites have no upper tick bound here and keep ticking
            // until the run ends.
            if (ticks > 20) {
                try {
                    AdvancementTests.tick(server, ticks, SelfTests::check);
                } catch (Throwable e) {
                    failures++;
                    REPORT.add("ERROR advancement: " + e);
                    AstraRifle.LOG.error("ADVANCEMENT TEST exception", e);
                    // Marks the advancement suite done so that a repeating exception doesn't keep
                    // the run waiting until tick 5000.
                    AdvancementTests.completed = true;
                }
                try {
                    NuclearBlastTests.tick(server, ticks, SelfTests::check);
                } catch (Throwable e) {
                    failures++;
                    REPORT.add("ERROR nuclear blast: " + e);
                    AstraRifle.LOG.error("NUCLEAR TEST exception", e);
                    // Marking the nuclear suite done when it throws stops the wait below from
                    // holding out for it, as with the advancement suite.
                    NuclearBlastTests.completed = true;
                }
            }
            // The run keeps waiting while it is before tick 5000 and the advancement or
            // nuclear-blast suite is unfinished. Before tick 800 it also waits for ExpandedTests.
            // For example, if all three finish by tick 300, the report is produced on tick 300,
            // and at tick 5000 it is produced no matter what.
            if (ticks < 5000
                    && (!AdvancementTests.completed
                    || !NuclearBlastTests.completed
                    || (ticks < 800
                    && !ExpandedTests.completed))) {
                return;
            }
            // The completion flags of the other suites are not part of the wait above, so each one
            // that is still unfinished at this point is recorded as a FAIL.
            check(NuclearBlastTests.completed, "full-radius nuclear blast test completed");
            check(ExpandedTests.completed, "all staged native weapon tests completed");
            check(VehicleDamageTests.completed, "native strengthened explosive damage tests completed");
            check(OilProcessingTests.completed, "natural oil processing tests completed");
            check(TankTests.completed, "native tank and lava tests completed");
            check(RoverTests.completed, "natural rover tests completed");
            check(OilViscosityTests.completed, "natural oil viscosity entry and exit tests completed");
            REPORT.add("RESULT: " + (failures == 0 ? "PASS" : "FAIL") + "; failures=" + failures);
            for (String line : REPORT) AstraRifle.LOG.info("SELFTEST {}", line);
            try {
                // The report is written relative to the server's working directory. A write error
                // is only logged and does not change the result.
                Files.write(Path.of("astra-selftest.txt"), REPORT);
            } catch (Exception e) {
                AstraRifle.LOG.error("Cannot write test report", e);
            }
            // Stops the server once the report is out, so the run ends by itself after one pass.
            server.halt(false);
        });
    }

    /**
     * Every suite reports through this method. A false result adds a FAIL line, raises the failure
     * count and logs an error.
     */
    private static void check(boolean ok, String label) {
        REPORT.add((ok ? "PASS " : "FAIL ") + label);
        if (!ok) {
            failures++;
            AstraRifle.LOG.error("SELFTEST FAILURE {}", label);
        }
    }

    private static CraftingRecipe recipe(MinecraftServer s, String path) {
        // orElseThrow makes a missing recipe id raise an exception, which the tick-20 handler
        // records as an ERROR.
        return s.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, AstraRifle.id(path))).orElseThrow().value();
    }

    /**
     * Builds a stationary test target. With no AI and no gravity it stays at its coordinates at y
     * = 200. The 1000 maximum health keeps it alive through a hit, so damage shows up as a
     * measurable drop in health.
     */
    private static Cow cow(ServerLevel w, double x, double y, double z) {
        Cow c = EntityTypes.COW.create(w, EntitySpawnReason.COMMAND);
        c.setPos(x, y, z);
        c.setNoAi(true);
        c.setNoGravity(true);
        c.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        c.setHealth(1000);
        w.addFreshEntity(c);
        return c;
    }

    /**
     * Checks registration and recipes, then bayonet crafting, then ballistic formulas, then live
     * bullets against placed targets, then firing through a fake player. Ballistics.clear is
     * called after each live scenario so that leftover bullets do not carry into the next one.
     */
    private static void run(MinecraftServer server) {
        ServerLevel w = server.overworld();
        RegistryAccess lookup = w.registryAccess();
        check(BuiltInRegistries.ITEM.getValue(AstraRifle.id("rifle")) == AstraRifle.RIFLE, "item registration");
        // A 2x1 grid holds the copper ingot and gunpowder side by side.
        CraftingInput ammoInput = CraftingInput.of(2, 1, List.of(new ItemStack(Items.COPPER_INGOT), new ItemStack(Items.GUNPOWDER)));
        CraftingRecipe ammoRecipe = recipe(server, "bullet");
        check(ammoRecipe.matches(ammoInput, w), "one copper + one gunpowder recipe matches");
        ItemStack ammoResult = ammoRecipe.assemble(ammoInput);
        check(ammoResult.is(AstraRifle.BULLET) && ammoResult.getCount() == 16, "ammo recipe outputs exactly 16");
        List<ItemStack> rifleInputs = new ArrayList<>();
        for (int i = 0; i < 6; i++) rifleInputs.add(new ItemStack(Items.IRON_INGOT));
        rifleInputs.add(new ItemStack(Items.GLASS_PANE));
        // The two empty stacks fill the 3x3 grid to the nine slots it needs: six iron, one glass
        // pane and two empty.
        rifleInputs.add(ItemStack.EMPTY); rifleInputs.add(ItemStack.EMPTY);
        CraftingInput rifleInput = CraftingInput.of(3, 3, rifleInputs);
        check(recipe(server, "rifle").matches(rifleInput, w), "six iron + one glass pane recipe matches");
        check(recipe(server, "rifle").assemble(rifleInput).is(AstraRifle.RIFLE), "rifle recipe output");
        Holder.Reference<Enchantment> power = lookup.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.POWER);
        Holder.Reference<Enchantment> sharp = lookup.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS);
        Holder.Reference<Enchantment> fire = lookup.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FIRE_ASPECT);
        Holder.Reference<Enchantment> unbreaking = lookup.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING);
        BayonetRecipe bayonetRecipe = new BayonetRecipe(CraftingBookCategory.EQUIPMENT);
        for (Map.Entry<Item, RifleItem> pair : AstraRifle.BAYONETS.entrySet()) {
            String material = BuiltInRegistries.ITEM.getKey(pair.getKey()).toString();
            // The sword has damage 7, three enchantments and a custom name, and the rifle has
            // Power 5. The assembled bayonet must carry all of these, so each property is compared
            // against the sword or checked by its level.
            ItemStack sword = new ItemStack(pair.getKey());
            sword.setDamageValue(7);
            sword.enchant(sharp, 5);
            sword.enchant(fire, 2);
            sword.enchant(unbreaking, 3);
            sword.set(DataComponents.CUSTOM_NAME, Component.literal("Inherited blade"));
            ItemStack gun = new ItemStack(AstraRifle.RIFLE);
            gun.enchant(power, 5);
            CraftingInput input = CraftingInput.of(2, 1, List.of(gun, sword));
            check(bayonetRecipe.matches(input, w), material + " attachment recipe");
            ItemStack result = bayonetRecipe.assemble(input);
            check(result.is(pair.getValue()), material + " correct bayonet model");
            check(Objects.equals(result.get(DataComponents.ATTRIBUTE_MODIFIERS), sword.get(DataComponents.ATTRIBUTE_MODIFIERS)), material + " exact attack damage/speed attributes");
            check(result.getDamageValue() == 7 && result.getMaxDamage() == sword.getMaxDamage(), material + " exact remaining durability");
            check(EnchantmentHelper.getItemEnchantmentLevel(sharp, result) == 5
                    && EnchantmentHelper.getItemEnchantmentLevel(fire, result) == 2
                    && EnchantmentHelper.getItemEnchantmentLevel(unbreaking, result) == 3
                    && EnchantmentHelper.getItemEnchantmentLevel(power, result) == 5, material + " sword enchantments and rifle Power retained");
            check(Objects.equals(result.get(DataComponents.WEAPON), sword.get(DataComponents.WEAPON))
                    && Objects.equals(result.get(DataComponents.REPAIRABLE), sword.get(DataComponents.REPAIRABLE)), material + " weapon and repair properties retained");
            check(Objects.equals(result.get(DataComponents.CUSTOM_NAME), sword.get(DataComponents.CUSTOM_NAME)), material + " custom name retained");
            check(power.value().canEnchant(result), material + " accepts Power enchantment");
        }
        check(power.value().canEnchant(new ItemStack(AstraRifle.RIFLE)), "bare rifle accepts Power");
        check(power.value().canEnchant(new ItemStack(Items.BOW)), "vanilla bow Power support retained");
        check(!bayonetRecipe.matches(CraftingInput.of(2, 1, List.of(new ItemStack(AstraRifle.RIFLE), new ItemStack(Items.DIAMOND))), w), "non-sword ingredient rejected");
        check(Ballistics.damageAt(0, 0) == 100, "base maximum damage = 100 health points");
        check(Ballistics.damageAt(100, 0) == 80 && Ballistics.damageAt(300, 0) == 40 && Ballistics.damageAt(500, 0) == 10, "distance falloff at 100/300/500m");
        check(Ballistics.damageAt(0, 1) == 150 && Ballistics.damageAt(0, 5) == 250, "Power I/V exceed 100 damage limit");
        // The expected drops are 0.5 x 9.81 x t^2. At 100 m and 600 m/s, t = 1/6 s gives 0.13625,
        // and at 600 m, t = 1 s gives 4.905.
        check(Math.abs(Ballistics.dropAt(100) - 0.13625D) < 1.0E-8 && Math.abs(Ballistics.dropAt(600) - 4.905D) < 1.0E-8, "600m/s and 9.81m/s2 trajectory calculation");
        // Loads chunks 0 to 4 along x at chunk z 0. This covers blocks x 0 to 79, which holds
        // every target used below, up to x = 55.
        for (int cx = 0; cx <= 4; cx++) w.getChunk(cx, 0);
        Cow owner = cow(w, 1, 200, 1);
        Cow target = cow(w, 14, 200, 4);
        // At 600 m/s a bullet moves 30 m in one 20-tick-per-second tick. Fired from x = 4, it
        // crosses the target at x = 14 within the first tick, so only swept collision can register
        // the hit.
        Ballistics.launch(w, owner, new Vec3(4, 201, 4), new Vec3(600, 0, 0), 0);
        Ballistics.tick(w);
        // A health between 900 and 905 means a hit of roughly 95 to 100 damage, consistent with
        // about 10 m of falloff from the 100 maximum.
        check(target.getHealth() < 905 && target.getHealth() > 900, "swept collision hits a target crossed within a single tick");
        target.discard(); Ballistics.clear();
        Enderman enderman = EntityTypes.ENDERMAN.create(w, EntitySpawnReason.COMMAND);
        enderman.setPos(14, 200, 8);
        enderman.setNoAi(true); enderman.setNoGravity(true);
        w.addFreshEntity(enderman);
        Ballistics.launch(w, owner, new Vec3(4, 201, 8), new Vec3(600, 0, 0), 0);
        Ballistics.tick(w);
        check(!enderman.isAlive(), "physical bullet hits and damages Enderman instead of projectile dodge");
        enderman.discard(); Ballistics.clear();
        Cow shielded = cow(w, 14, 200, 12);
        // The stone block at x = 9 lies between the muzzle at x = 4 and the cow at x = 14. The
        // previous block state is saved so it can be restored afterwards.
        BlockPos barrier = new BlockPos(9, 200, 12);
        BlockState previous = w.getBlockState(barrier);
        w.setBlockAndUpdate(barrier, Blocks.STONE.defaultBlockState());
        Ballistics.launch(w, owner, new Vec3(4, 201, 12), new Vec3(600, 0, 0), 0);
        Ballistics.tick(w);
        check(shielded.getHealth() == 1000, "solid wall blocks bullet before entity behind it");
        w.setBlockAndUpdate(barrier, previous);
        shielded.discard(); Ballistics.clear();
        // The target at x = 55 is 51 m from the muzzle. The first tick reaches 30 m, so it only
        // gets hit on the second tick, which reaches 60 m.
        Cow distant = cow(w, 55, 200, 4);
        Ballistics.launch(w, owner, new Vec3(4, 201, 4), new Vec3(600, 0, 0), 0);
        Ballistics.tick(w);
        check(distant.getHealth() == 1000, "bullet is not instantaneous: 51m target untouched after first 30m tick");
        Ballistics.tick(w);
        check(distant.getHealth() < 915 && distant.getHealth() > 905, "51m target hit on second tick with distance falloff");
        distant.discard();
        owner.discard(); Ballistics.clear();
        ServerPlayer fake = new ServerPlayer(server, w, new GameProfile(UUID.randomUUID(), "AstraSelfTest"), ClientInformation.createDefault());
        fake.setPos(4, 201, 4);
        fake.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstraRifle.RIFLE));
        fake.getInventory().setItem(1, ItemStack.EMPTY);
        // The magazine is reset to 16 rounds before each shot, so the aimed shot below starts from
        // a full magazine and should leave exactly 15.
        fake.getMainHandItem().set(AstraRifle.MAGAZINE, new Magazine(16, AstraRifle.id("bullet")));
        check(Ballistics.tryFire(fake), "server accepts hip-fire without aiming");
        Ballistics.clear();
        fake.getInventory().setItem(1, ItemStack.EMPTY);
        fake.getMainHandItem().set(AstraRifle.MAGAZINE, new Magazine(16, AstraRifle.id("bullet")));
        fake.startUsingItem(InteractionHand.MAIN_HAND);
        check(Ballistics.tryFire(fake), "server accepts aimed shot");
        check(Ballistics.ammoCount(fake) == 15, "survival shot consumes exactly one bullet");
        // This call comes right after the aimed shot, still within the fire-rate window, so it
        // must fail and leave the count at 15.
        check(!Ballistics.tryFire(fake) && Ballistics.ammoCount(fake) == 15, "server fire-rate gate rejects duplicate packet without consuming ammo");
        Ballistics.clear();
    }
}
