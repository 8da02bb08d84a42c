/*
 * Subclasses ItemTouchHelper only to pass the given callback to its constructor.
 */
package wifi.soft.com.wifiassistant.handler;

import android.support.v7.widget.helper.ItemTouchHelper;

public class MyTouchHelper extends ItemTouchHelper
{
    public MyTouchHelper(Callback callback)
    {
        super(callback);
    }
}
