/*
 * Callbacks that a coloring screen implements to hear of load failure, coloring start, all colors
 * done, and hint, wand and bomb tool events.
 */
package com.braveren.coloringlib.observers;

public interface ColoringListener {
    void onAllColorsDisabled();

    void onColoringLoadFailed(String msg);

    void onColoringStart();

    void onEmptyHint();

    void onActiveHintZeroCount();

    void onHintZeroCount();

    void onEmptyWand();

    void onActiveWandZeroCount();

    void onWandZeroCount();

    void onEmptyBomb();

    void onActiveBombZeroCount();

    void onBombZeroCount();

    void onWand();

    void onHint();

    void onBomb();
}
