package com.renledor.feature.commom;

/**
 * The record page's listener for the settings panel.
 */
public interface ParamChangeListener extends SettingsListener {
}
