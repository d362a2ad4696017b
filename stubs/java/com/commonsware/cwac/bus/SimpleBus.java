/* Stand-in for cwac-bus's SimpleBus (com.commonsware.cwac.bus): the app only creates and passes it on. */
package com.commonsware.cwac.bus;

/**
 * Empty, whereas cwac-bus's SimpleBus delivers messages to receivers.
 */
public class SimpleBus {
}
