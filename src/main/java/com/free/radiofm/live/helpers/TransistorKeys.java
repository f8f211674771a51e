package com.free.radiofm.live.helpers;

/**
 * Marker interface shared by the player, the lists and their helpers.
 */
public interface TransistorKeys {
}
