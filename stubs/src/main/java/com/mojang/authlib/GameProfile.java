// Stand-in for Mojang's authlib (not available here): only what this mod uses.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
