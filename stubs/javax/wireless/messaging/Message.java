/*
 * Stand-in for the phone's Wireless Messaging API (javax.wireless.messaging), which no registry
 * serves: a message, the members that the purchase code calls.
 */
package javax.wireless.messaging;

/**
 * Empty here; the real Message has address and timestamp methods.
 */
public interface Message {
}
