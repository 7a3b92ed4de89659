package com.melrera.elreno.fan360.config.screen;

/**
 * How the responses of a screen prompt are laid out.
 */
public enum ScreenPromptType{
    GRID,
    LIST
}
