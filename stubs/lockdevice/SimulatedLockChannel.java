package lockdevice;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the door lock's radio link: a Robolectric shadow of IsoDep (registered in
 * robolectric.properties) that carries frames to the SimulatedLock placed under the tag's UID. A tag
 * with no lock placed, or whose lock was taken away, is lost.
 */
@Implements(IsoDep.class)
public class SimulatedLockChannel extends ShadowIsoDep {
    @RealObject
    private IsoDep realIsoDep;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        Shadow.invokeConstructor(IsoDep.class, realIsoDep, ClassParameter.from(Tag.class, tag));
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        lock();
        super.connect();
    }

    /** A channel whose lock was taken away is no longer connected, as a tag out of the field. */
    @Implementation
    @Override
    protected boolean isConnected() {
        return super.isConnected() && SimulatedLock.find(realIsoDep.getTag().getId()) != null;
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        if (!super.isConnected()) {
            throw new IOException("Not connected");
        }
        return lock().answer(data);
    }

    private SimulatedLock lock() throws TagLostException {
        SimulatedLock lock = SimulatedLock.find(realIsoDep.getTag().getId());
        if (lock == null) {
            throw new TagLostException("Tag was lost.");
        }
        return lock;
    }
}
