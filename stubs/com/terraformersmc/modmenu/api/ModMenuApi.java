package com.terraformersmc.modmenu.api;

/**
 * Stand-in for Mod Menu's entrypoint type: gives the mod's config screen factory.
 */
public interface ModMenuApi {
    /**
     * Abstract here; Mod Menu's has a default that gives no screen.
     */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
