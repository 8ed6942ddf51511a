package com.renledor.base.mvp;

/**
 * The view half of a screen, driven by its presenter.
 */
public interface BaseView {

    /**
     * Called once both halves exist, so a view must not use its presenter before this.
     */
    void setPresenter(BasePresenter presenter);
}
