package com.example.jlbtconnect.ui.base;

/**
 * Presenter lifecycle: the view calls start() when it starts and destroy() when it is detached.
 */
public interface BasePresenter {
    /**
     * This can run on every start of the view, so it must tolerate being called again.
     */
    void start();

    void destroy();
}
