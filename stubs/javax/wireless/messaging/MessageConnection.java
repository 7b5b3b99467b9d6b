/*
 * Stand-in for the phone's Wireless Messaging API (javax.wireless.messaging), which no registry
 * serves: the connection that Connector.open("sms://...") hands out on a phone, the members
 * that the purchase code calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks the receive and listener methods of the real interface.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
