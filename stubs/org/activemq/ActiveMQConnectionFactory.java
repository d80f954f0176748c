/*
 * Stand-in for org.activemq.ActiveMQConnectionFactory of ActiveMQ 1.x, which no registry serves:
 * the same constructor, handing the work to Apache ActiveMQ 5's connection factory.
 */
package org.activemq;

public class ActiveMQConnectionFactory extends org.apache.activemq.ActiveMQConnectionFactory {

    public ActiveMQConnectionFactory(String userName, String password, String brokerURL) {
        super(userName, password, brokerURL);
    }
}
