// Stand-in for Fabric Loader (not available here): only what this mod uses.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
