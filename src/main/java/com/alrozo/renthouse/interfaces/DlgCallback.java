/*
 * Declares a single callback that reports whether the camera was chosen.
 */
package com.alrozo.renthouse.interfaces;

/**
 * @ClassName com.alrozo.renthouse.interfaces.DlgCallback
 */
public interface DlgCallback {

    public void callback(boolean isCamera);

}
