/* Stand-in for the GIS host's catalog sorter: orders tree elements by their labels. */
package net.refractions.udig.catalog.ui;

import org.eclipse.jface.viewers.ViewerSorter;

public class CatalogViewerSorter extends ViewerSorter {
}
