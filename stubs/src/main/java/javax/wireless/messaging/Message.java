/* Stand-in for the phone's JSR-120 Wireless Messaging API (javax.wireless.messaging), which no registry
 * serves: only the members the app calls. A sent message is recorded by org.microemu.cldc.sms.Connection. */
package javax.wireless.messaging;

public interface Message {
}
