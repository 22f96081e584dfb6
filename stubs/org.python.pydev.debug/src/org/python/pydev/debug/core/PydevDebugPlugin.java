/* Stand-in for PyDev's debug plug-in: the bundle activator with its preference store. */
package org.python.pydev.debug.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class PydevDebugPlugin extends AbstractUIPlugin {

    private static PydevDebugPlugin plugin;

    public PydevDebugPlugin() {
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // pydevd's own threads are hidden unless the user asks for them
        getPreferenceStore().setDefault("HIDE_PYDEVD_THREADS", true);
    }

    public static PydevDebugPlugin getDefault() {
        return plugin;
    }
}
