package com.renledor.base.mvp;

/**
 * The presenter half of a screen.
 */
public interface BasePresenter {
}
