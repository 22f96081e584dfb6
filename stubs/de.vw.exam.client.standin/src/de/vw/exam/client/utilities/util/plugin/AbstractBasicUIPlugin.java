// Stand-in for the client's base class of UI plug-ins.
package de.vw.exam.client.utilities.util.plugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractBasicUIPlugin extends AbstractUIPlugin {
}
