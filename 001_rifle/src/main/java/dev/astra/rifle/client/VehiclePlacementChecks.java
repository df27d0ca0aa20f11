package dev.astra.rifle.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared report for the vehicle placement and surface client checks. The first failed check
 * throws, so REPORT lists the passing rows up to that point.
 */
public final class VehiclePlacementChecks {
    public static final List<String> REPORT = new ArrayList<>();

    private VehiclePlacementChecks() {}

    public static void check(boolean ok, String text) {
        if (!ok) throw new AssertionError(text);
        REPORT.add("PASS " + text);
    }
}
