package com.renledor.ui;

/**
 * A click on one item of a list.
 */
public interface ItemCallback<T> {

    /**
     * Receives the clicked item itself, not its index.
     */
    void onItemClick(T item);
}
