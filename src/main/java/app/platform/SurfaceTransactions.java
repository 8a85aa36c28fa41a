/*
 * Forwards a SurfaceControl transaction to an attached surface control, which applies it together
 * with the next frame it draws.
 */
package app.platform;

import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

public abstract class SurfaceTransactions {

    public static void applyTransactionOnDraw(
            AttachedSurfaceControl attachedSurfaceControl,
            SurfaceControl.Transaction transaction
    ) {
        attachedSurfaceControl.applyTransactionOnDraw(transaction);
    }
}
