/* Stand-in for the GIS host's UI plug-in: hands out the operation menu factory. */
package net.refractions.udig.internal.ui;

import net.refractions.udig.ui.operations.OperationMenuFactory;

public class UiPlugin {
    private static final UiPlugin plugin = new UiPlugin();
    private final OperationMenuFactory operationMenuFactory = new OperationMenuFactory();

    public static UiPlugin getDefault() {
        return plugin;
    }

    public OperationMenuFactory getOperationMenuFactory() {
        return operationMenuFactory;
    }
}
