/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.listeners.DropdownSelectionListener,
   shows the menu of a SWT.DROP_DOWN tool item (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * <p>Muestra un menú bajo un <code>ToolItem</code> de tipo <code>SWT.DROP_DOWN</code> al pulsarlo.</p>
 */
public class DropdownSelectionListener extends SelectionAdapter {

    private final Menu menu;

    /**
     * <p>Creador de la clase</p>
     *
     * @param menu menú que se muestra bajo el elemento
     */
    public DropdownSelectionListener(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent evento) {
        ToolItem elemento = (ToolItem) evento.widget;
        Rectangle area = elemento.getBounds();
        Point punto = elemento.getParent().toDisplay(area.x, area.y + area.height);
        menu.setLocation(punto);
        menu.setVisible(true);
    }
}
