/*
 * Enumerates message kinds; ordinal() follows declaration order, so reordering changes ordinals.
 */
package com.brirovan.firstsmile.common;

public enum MessageType {
    init, text, image, video, play, pause, seek, info,
    splash,fullscreen, like, dislike, caption, selectedDevice, connected, tearDown;


}
