/* Stand-in for the phone's SMS service: MicroEmulator opens "sms://<number>" through
 * org.microemu.cldc.<scheme>.Connection. Nothing is sent anywhere: each message is recorded (number and
 * text) in SENT, where a test reads it, and printed on the console as "SMS <number>: <text>" for a person. */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    /** Every message sent during this run, as String[] {number, text}. */
    public static final Vector SENT = new Vector();

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        number = name.substring(name.indexOf("//") + 2);
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            String text;

            public void setPayloadText(String t) {
                text = t;
            }

            public String toString() {
                return text;
            }
        };
    }

    public void send(Message msg) throws IOException {
        SENT.addElement(new String[] { number, msg.toString() });
        System.out.println("SMS " + number + ": " + msg);
    }

    public void close() {
    }
}
