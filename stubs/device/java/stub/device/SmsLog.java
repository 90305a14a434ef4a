/*
 * Part of the device stand-in: the device's SMS service, which keeps every text message the app sends
 * (Robolectric's own keeps only the last one). Registered in robolectric.properties.
 */
package stub.device;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class SmsLog extends ShadowSmsManager {

    /** "number: text" of each message sent. */
    public static final List<String> SENT = new ArrayList<>();

    @Implementation
    @Override
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
                                   PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        SENT.add(destinationAddress + ": " + text);
    }
}
