/*
 * Client game test routine for the Better Advancements sidebar. It grants seven root advancements
 * by command, opens the advancements screen with the key binding, and then checks the screen
 * class, the presence of all seven roots as tabs, and that every tab uses the LEFT layout. For
 * three of the roots it computes a point on the tab, confirms the tab's own isMouseOver hit test
 * accepts that point, sends mouseClicked, and checks that the tab became selectedTab. Each result
 * goes to the check callback as a pass flag plus description. Reflection failures are thrown as
 * RuntimeException.
 */
package dev.astra.rifle.client;

import betteradvancements.common.gui.BetterAdvancementTabType;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.gametest.v1.context.ClientGameTestContext;
import net.fabricmc.fabric.api.client.gametest.v1.context.TestServerContext;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public final class AdvancementSidebarChecks {
    /**
     * Wraps reflection errors in an unchecked exception so the helper can be called inside client
     * lambdas.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<AdvancementHolder, Object> tabs(Object screen) {
        return (Map<AdvancementHolder, Object>) field(screen, "tabs");
    }

    public static void run(
            ClientGameTestContext context,
            TestServerContext server,
            BiConsumer<Boolean, String> check
    ) {
        for (String root : List.of(
                "minecraft:story/root", "minecraft:nether/root", "minecraft:end/root",
                "minecraft:adventure/root", "minecraft:husbandry/root",
                "yueyue:technology/root", "avaritia:root"
        )) {
            // "only" grants just the root itself. These seven ids are the ones the tab checks
            // below expect.
            server.runCommand("advancement grant @p only " + root);
        }
        // The waits let the grants reach the client before the key press, and let the screen open
        // before it is inspected.
        context.waitTicks(12);
        context.getInput().pressKey(options -> options.keyAdvancements);
        context.waitTicks(8);
        // Matched by class name string.
        check.accept(context.computeOnClient(mc -> mc.gui.screen() != null
                        && mc.gui.screen().getClass().getName().equals(
                                "betteradvancements.common.gui.BetterAdvancementsScreen")),
                "native L opens author Better Advancements screen");
        // containsAll lets extra tabs exist beyond the seven required roots.
        check.accept(context.computeOnClient(mc -> tabs(mc.gui.screen()).keySet().stream()
                        .map(holder -> holder.id().toString()).collect(Collectors.toSet())
                        .containsAll(List.of(
                                "minecraft:story/root", "minecraft:nether/root",
                                "minecraft:end/root", "minecraft:adventure/root",
                                "minecraft:husbandry/root", "yueyue:technology/root",
                                "avaritia:root"
                        ))),
                "all five vanilla roots, Yueyue and Avaritia have selectable categories");
        // The check runs over every tab present, not just the seven roots.
        check.accept(context.computeOnClient(mc -> tabs(mc.gui.screen()).values().stream()
                        .allMatch(tab -> field(tab, "type") == BetterAdvancementTabType.LEFT)),
                "seven category icons are laid out on the left edge");
        context.takeScreenshot("advancements-left-categories");

        for (String target : List.of(
                "minecraft:story/root", "yueyue:technology/root", "avaritia:root"
        )) {
            boolean clicked = context.computeOnClient(mc -> {
                Screen screen = mc.gui.screen();
                var selected = tabs(screen).entrySet().stream()
                        .filter(entry -> entry.getKey().id().toString().equals(target))
                        .findFirst().orElseThrow();
                Object tab = selected.getValue();
                BetterAdvancementTabType type = (BetterAdvancementTabType) field(tab, "type");
                int index = (Integer) field(tab, "index");
                int w = (Integer) field(screen, "internalWidth");
                int h = (Integer) field(screen, "internalHeight");
                // Same origin and area formula used for the hit test, so the click point and
                // isMouseOver agree.
                int originX = 30 + (screen.width - w) / 2;
                int originY = 40 + (screen.height - h) / 2;
                int areaWidth = w - 60;
                // Area height here is h - 80, as in BetterAdvancementClickMixin. The same values
                // feed both the position and the hit test, so the two agree.
                int areaHeight = h - 80;
                double x = originX + type.getX(index, areaWidth, areaHeight) + 12;
                double y = originY + type.getY(index, areaWidth, areaHeight) + 12;
                try {
                    // If the tab's own hit test rejects the point, the check fails without sending
                    // a click.
                    boolean hit = (Boolean) tab.getClass().getMethod(
                            "isMouseOver", int.class, int.class, int.class, int.class,
                            double.class, double.class
                    ).invoke(tab, originX, originY, areaWidth, areaHeight, x, y);
                    if (!hit) {
                        return false;
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Button 0 with no modifiers: a plain left click at the tab point.
                screen.mouseClicked(
                        new MouseButtonEvent(
                                x, y,
                                new MouseButtonInfo(
                                        0, 0)
                        ), false);
                // Passes only if the screen now holds this exact tab object as selected.
                return field(screen, "selectedTab") == tab;
            });
            check.accept(clicked, "native category click selects " + target);
            context.waitTicks(3);
        }
        context.takeScreenshot("advancements-left-avaritia");
        // Closes the screen so later test steps start without it.
        context.runOnClient(mc -> mc.gui.setScreen(null));
        context.waitTicks(4);
    }
}
