package com.example.jlbtconnect.ui.base;

/**
 * A view that is given its presenter.
 */
public interface BaseView<T> {
    /**
     * DevicesFragment keeps the first presenter it is given and ignores later ones.
     */
    void setPresenter(T presenter);
}
