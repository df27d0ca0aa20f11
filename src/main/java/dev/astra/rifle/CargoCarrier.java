/*
 * Lets vehicles expose their shared cargo store.
 */
package dev.astra.rifle;

public interface CargoCarrier { VehicleCargo cargo(); }
