/*
 * Exercises the nuclear content registered at start against a real server overworld: the nuclear
 * battery block and its server ticker, the fallout spawned when a nuclear bomb's primed TNT goes
 * off, the radiation cloud's clamping, save loading and timed damage, the nuclear blast's sphere
 * clearing, and the client mushroom cloud's fade curves. Launch.start runs once before every test
 * so the registries and NuclearTechnology fields the tests read are filled. Each test builds its
 * own level through level(), so entities and game rules from one test stay out of another. Clouds
 * and blasts are advanced by calling tick directly, one call per game tick.
 */
package dev.astra.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.astra.rifle.client.MushroomCloudMesh;
import java.util.List;
import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NuclearTechnologyTest {
    /**
     * Runs once for the class, before any test reads BuiltInRegistries or the NuclearTechnology
     * fields, which the tests expect to be populated by it.
     */
    @BeforeAll
    static void start() { Launch.start(); }

    private static ServerLevel level() {
        // Each call makes a fresh server and returns its overworld, which is why the fallout and
        // blast tests call it again when they need a second, untouched world.
        return new MinecraftServer().overworld();
    }

    /**
     * Adds the cow to the level so that entity searches made by the cloud and the blast can find
     * it; its starting health is the baseline for the damage checks.
     */
    private static Cow cow(ServerLevel level, double x, double y, double z) {
        var cow = new Cow(EntityTypes.COW, level);
        cow.setPos(x, y, z);
        level.addFreshEntity(cow);
        return cow;
    }

    @Test
    void startRegistersABatteryThatSwitchesOnWhenPlaced() {
        // The lookup is cast to NuclearBatteryBlock because the test calls its newBlockEntity and
        // setPlacedBy directly.
        var block = (NuclearBatteryBlock) BuiltInRegistries.BLOCK.getValue(AstraRifle.id("nuclear_battery"));
        assertEquals(NuclearTechnology.BATTERY_BE, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(AstraRifle.id("nuclear_battery")));
        var level = level();
        var pos = new BlockPos(4, 70, 4);
        // A battery saved in the old inactive state is placed; its block entity comes from the block.
        var inactive = block.defaultBlockState().setValue(NuclearBatteryBlock.ACTIVE, false);
        // Flag 3 both notifies neighbours and sends the change to clients; the inactive state has
        // to be in the level before setPlacedBy so there is a state to switch.
        level.setBlock(pos, inactive, 3);
        var battery = block.newBlockEntity(pos, inactive);
        battery.setLevel(level);
        level.setBlockEntity(battery);
        block.setPlacedBy(level, pos, inactive, null, new ItemStack(NuclearTechnology.BATTERY_ITEM));
        // The state is read back from the level, not from the local inactive variable, so the
        // assertions see what setPlacedBy wrote.
        var placed = level.getBlockState(pos);
        assertTrue(placed.getValue(NuclearBatteryBlock.ACTIVE));
        // 15 is the full redstone signal strength, measured here on the top face.
        assertEquals(15, placed.getSignal(level, pos, Direction.UP));
    }

    @Test
    void batterySignalsOnlyWhileActiveAndItsServerTickerRevivesIt() {
        var block = NuclearTechnology.BATTERY;
        var active = block.defaultBlockState();
        var inactive = active.setValue(NuclearBatteryBlock.ACTIVE, false);
        var level = level();
        var pos = new BlockPos(0, 64, 0);
        // The signal depends only on ACTIVE: 15 when it is true and 0 when it is false.
        assertEquals(15, active.getSignal(level, pos, Direction.NORTH));
        assertEquals(0, inactive.getSignal(level, pos, Direction.NORTH));
        assertTrue(active.isSignalSource());
        // No ticker on the client, nor for another block entity type.
        var client = new net.minecraft.client.multiplayer.ClientLevel(null, level.dimension(), level.registryAccess());
        assertNull(block.getTicker(client, inactive, NuclearTechnology.BATTERY_BE));
        // The double cast through Object forces FURNACE into the battery's generic type so the
        // call compiles; getTicker must still return null because the type is not BATTERY_BE.
        assertNull(block.getTicker(level, inactive, (BlockEntityType<NuclearBatteryBlockEntity>) (Object) BlockEntityType.FURNACE));
        var ticker = block.getTicker(level, inactive, NuclearTechnology.BATTERY_BE);
        assertNotNull(ticker);
        level.setBlock(pos, inactive, 3);
        var battery = (NuclearBatteryBlockEntity) block.newBlockEntity(pos, inactive);
        battery.setLevel(level);
        // One tick with the inactive state is enough to write ACTIVE back into the level, even
        // though this block entity was never passed to setBlockEntity.
        ticker.tick(level, pos, inactive, battery);
        assertTrue(level.getBlockState(pos).getValue(NuclearBatteryBlock.ACTIVE));
    }

    @Test
    void falloutSpawnsCloudAndBlastOnlyForALiveNuclearBomb() {
        var level = level();
        // No igniter is given; setting the BOMB block state is what makes this primed TNT a
        // nuclear bomb for fallout.
        var bomb = new PrimedTnt(level, 8.5, 40, 8.5, null);
        bomb.setBlockState(NuclearTechnology.BOMB.defaultBlockState());
        NuclearTechnology.fallout(bomb);
        // getFirst throws on an empty list, so these two lines also fail the test if fallout
        // spawned no cloud or no blast.
        var cloud = level.getEntities(NuclearTechnology.CLOUD, e -> true).getFirst();
        var blast = level.getEntities(NuclearTechnology.BLAST, e -> true).getFirst();
        assertEquals(bomb.position(), cloud.position());
        assertEquals(bomb.position(), blast.position());
        // A bomb's cloud starts with NORMAL_DURATION and its blast with radius 128, which the
        // blast test below shows to be the lower clamp.
        assertEquals(RadiationCloud.NORMAL_DURATION, cloud.remaining());
        assertEquals(128, blast.radius());
        // Ordinary TNT, and any TNT while the tnt_explodes rule is off, leaves no fallout.
        var quiet = level();
        var tnt = new PrimedTnt(quiet, 0, 40, 0, null);
        // This TNT keeps its default block state, so fallout has to ignore it.
        NuclearTechnology.fallout(tnt);
        quiet.getGameRules().set(GameRules.TNT_EXPLODES, false, null);
        var ruledOut = new PrimedTnt(quiet, 0, 40, 0, null);
        ruledOut.setBlockState(NuclearTechnology.BOMB.defaultBlockState());
        NuclearTechnology.fallout(ruledOut);
        // Both fallout calls ran in the quiet level, and neither primed TNT was added to it, so an
        // empty entity list proves nothing was spawned.
        assertFalse(quiet.getAllEntities().iterator().hasNext());
        // Priming ordinary TNT keeps its vanilla fuse.
        NuclearTechnology.prepare(tnt, Blocks.TNT.defaultBlockState());
        // 80 ticks is the vanilla default fuse for primed TNT.
        assertEquals(80, tnt.getFuse());
    }

    @Test
    void radiationCloudClampsItsSettingsAndRebuildsOldSaves() {
        var cloud = new RadiationCloud(NuclearTechnology.CLOUD, level());
        // Requests of 10,000 ticks, radius 100 and scale 5 come back as 6000 ticks in all, an
        // 1800-tick radiation window, radius 48 and visual scale 3.
        cloud.configure(10_000, 100f, 5f);
        assertEquals(6000, cloud.remaining());
        assertEquals(1800, cloud.radiationRemaining());
        assertEquals(48f, cloud.radius());
        assertEquals(3f, cloud.visualScale());
        // With only 500 ticks of life the radiation window is the whole lifetime, and a scale of
        // 0.5 is raised to the minimum of 1.
        cloud.configure(500, 10f, 0.5f);
        assertEquals(500, cloud.radiationRemaining());
        assertEquals(1f, cloud.visualScale());
        // A negative lifetime is raised to 1 tick and a zero radius to 1.
        cloud.configure(-5, 0f, 1f);
        assertEquals(1, cloud.remaining());
        assertEquals(1f, cloud.radius());
        // A save without CloudAge and RadiationRemaining infers them from the radius-based window.
        var tag = new CompoundTag();
        tag.putInt("Remaining", 1000);
        tag.putFloat("Radius", 32f);
        var loaded = new RadiationCloud(NuclearTechnology.CLOUD, level());
        // From only Remaining 1000 and Radius 32 the load is expected to derive a visual age of
        // 800 and set both the radiation and visual countdowns to 1000.
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, loaded.level().registryAccess(), tag));
        assertEquals(800, loaded.visualAge());
        assertEquals(1000, loaded.radiationRemaining());
        assertEquals(1000, loaded.visualRemaining());
    }

    @Test
    void radiationCloudHurtsLivingInsideItsSphereOncePerSecond() {
        var level = level();
        // Registers a damage type under the cloud's DAMAGE key in this server's registry so the
        // cloud has a type to hurt with; the second argument is its exhaustion, here 0.
        Registry.register(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE), RadiationCloud.DAMAGE, new DamageType("radiation", 0f));
        var cloud = new RadiationCloud(NuclearTechnology.CLOUD, level);
        cloud.setPos(0, 64, 0);
        // A 3000-tick cloud of radius 24 at the origin; the near cow stands 3 blocks from it.
        cloud.configure(3000, 24f, 1f);
        var near = cow(level, 3, 64, 0);
        // Inside the 24-block box around the cloud, but outside its sphere.
        var corner = cow(level, 20, 64, 20);
        float full = near.getHealth();
        // Ticks 1 through 19 deal nothing; the twentieth tick is the first damage tick and takes
        // exactly 1 health.
        for (int i = 0; i < 19; i++) cloud.tick();
        assertEquals(full, near.getHealth());
        cloud.tick();
        assertEquals(full - 1, near.getHealth());
        assertEquals(full, corner.getHealth());
        // The 1200-tick radiation window gives 59 hits in all; the cloud then lingers harmlessly.
        int hits = 1;
        // Health is reset before every tick so each damage tick counts as one hit; 59 hits means
        // damage on every twentieth tick from tick 20 through tick 1180.
        for (int i = 20; i < 1300; i++) {
            near.setHealth(full);
            cloud.tick();
            if (near.getHealth() < full) hits++;
        }
        // After 1300 ticks the 3000-tick cloud still exists even though it no longer hurts.
        assertFalse(cloud.isRemoved());
        assertEquals(59, hits);
        // Expiry is checked before damage: a cloud ending on a damage tick hurts nobody then, even
        // when its save still held radiation.
        var tag = new CompoundTag();
        // Remaining 20 with 600 ticks of radiation left makes the twentieth tick both the cloud's
        // last tick and a damage tick.
        tag.putInt("Remaining", 20);
        tag.putInt("RadiationRemaining", 600);
        var last = new RadiationCloud(NuclearTechnology.CLOUD, level);
        last.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
        last.setPos(0, 64, 0);
        near.setHealth(full);
        for (int i = 0; i < 20; i++) last.tick();
        assertTrue(last.isRemoved());
        assertEquals(full, near.getHealth());
    }

    @Test
    void nuclearBlastClearsItsSphereExceptBedrockAndHurtsWhatIsInside() {
        var level = level();
        var blast = new NuclearBlast(NuclearTechnology.BLAST, level);
        // Radii are kept between 128 and 256: 50 is raised to 128 and 1000 lowered to 256.
        blast.setRadius(50);
        assertEquals(128, blast.radius());
        blast.setRadius(1000);
        assertEquals(256, blast.radius());
        blast.setRadius(128);
        // Stone and bedrock sit just east of the centre, high is 126 blocks above it and inside
        // the 128 radius, and outside is about 128 blocks up and offset in x and z, which puts it
        // past the radius.
        blast.setPos(8.5, 64, 8.5);
        var stone = new BlockPos(9, 64, 8);
        var bedrock = new BlockPos(10, 64, 8);
        var high = new BlockPos(8, 190, 8);
        var outside = new BlockPos(15, 192, 15);
        for (var p : List.of(stone, high, outside)) level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(bedrock, Blocks.BEDROCK.defaultBlockState(), 3);
        var cow = cow(level, 12.5, 64, 8.5);
        float full = cow.getHealth();
        // 16 x 16 x 257 = 65,792, a 16 by 16 area over heights -64 through 192; the blast is
        // ticked until processed() reaches that count, for at most 20,000 ticks.
        long cells = 16L * 16 * (192 - (-64) + 1);
        for (int i = 0; i < 20_000 && blast.processed() < cells; i++) blast.tick();
        assertEquals(cells, blast.processed());
        assertTrue(level.getBlockState(stone).isAir());
        assertTrue(level.getBlockState(high).isAir());
        assertTrue(level.getBlockState(bedrock).is(Blocks.BEDROCK));
        assertTrue(level.getBlockState(outside).is(Blocks.STONE));
        // Only the two stone blocks inside the sphere count as broken; bedrock is skipped and the
        // stone outside stays.
        assertEquals(2, blast.broken());
        assertTrue(cow.getHealth() < full);
        // Once the blast has run, changing its radius throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> blast.setRadius(200));
        // With tnt_explodes off a blast removes itself without touching anything.
        var off = level();
        off.getGameRules().set(GameRules.TNT_EXPLODES, false, null);
        var idle = new NuclearBlast(NuclearTechnology.BLAST, off);
        idle.tick();
        assertTrue(idle.isRemoved());
        assertEquals(0, idle.processed());
    }

    @Test
    void mushroomCloudFadesInAndOut() {
        // The expected values show a fade-in over the first argument (0.5 at 6), a fade-out over
        // the second (0.5 at 120 left, 0 at none) and full opacity between; growth is past half at
        // 70 and reaches 1 by 500.
        assertEquals(0.5f, MushroomCloudMesh.opacity(6, 480), 1e-6);
        assertEquals(0.5f, MushroomCloudMesh.opacity(400, 120), 1e-6);
        assertEquals(1f, MushroomCloudMesh.opacity(2000, 4000), 1e-6);
        assertEquals(0f, MushroomCloudMesh.opacity(6000, 0), 1e-6);
        assertEquals(1f, MushroomCloudMesh.growth(500), 1e-6);
        assertTrue(MushroomCloudMesh.growth(70) > 0.5f);
    }
}
