/*
 * Callback through which adapters report the index a selection resolved to; the panel uses it to
 * scroll.
 */
package com.renledor.feature.cameraepage.filter;

public interface PositionListener {
    void onPositionSelected(int position);
}
