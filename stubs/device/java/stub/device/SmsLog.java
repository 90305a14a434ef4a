/*
 * Part of the device stand-in: the device's SMS service, which keeps every text message the app sends
 * (Robolectric's own keeps only the last one). Registered in robolectric.properties.
 */
package stub.device;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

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
        // As on a phone, a text too long for one message is not sent in one part.
        if (SmsMessage.calculateLength(text, false)[0] == 1)
            SENT.add(destinationAddress + ": " + text);
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
                                            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
        SENT.add(destinationAddress + ": " + String.join("", parts));
    }

    /** The phone's own division of a text into the parts of one message (Robolectric has no SMS service for it). */
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        return SmsMessage.fragmentText(text);
    }
}
