package dev.astra.rifle.client;

import java.util.function.Consumer;

/**
 * Pose curve checks for the first-person reload: each curve starts and ends at rest and reaches
 * its full pose in between. Throws on the first failure; passed hands each label on.
 */
public final class PoseChecks {
    private PoseChecks() {}

    private static void check(boolean ok, String label, Consumer<String> passed) {
        if (!ok) throw new AssertionError(label);
        passed.accept(label);
    }

    public static void assertions(Consumer<String> passed) {
        check(HandRig.smooth(0) == 0 && HandRig.smooth(1) == 1 && HandRig.smooth(.5F) == .5F, "smooth pose easing is clamped smoothstep", passed);
        check(HandRig.reloadLower(0) == 0 && HandRig.reloadLower(.5F) == 1 && HandRig.reloadLower(1) == 0, "reload lowers the weapon and raises it again", passed);
        check(HandRig.reloadReach(0) == 0 && HandRig.reloadReach(.46F) == 1 && HandRig.reloadReach(1) == 0, "support hand reaches for the magazine and returns", passed);
        check(HandRig.reloadSeat(0) == 0 && HandRig.reloadSeat(.7F) == 1 && HandRig.reloadSeat(1) == 0, "magazine seating pose returns to rest", passed);
    }
}
