package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

/**
 * <p>Composite plugin combining the features of {@link BasicPlugin} and {@link FinalCustomCommandPlugin}.</p>
 */
public interface CompositeBasicPlugin extends BasicPlugin, FinalCustomCommandPlugin {
}
