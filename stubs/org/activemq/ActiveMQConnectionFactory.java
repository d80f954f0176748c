/*
 * Stand-in for org.activemq.ActiveMQConnectionFactory of ActiveMQ 1.x, which no registry serves:
 * the same constructor, handing the work to Apache ActiveMQ 5's connection factory. ActiveMQ 1.x
 * read any serializable class from an ObjectMessage; ActiveMQ 5 does so once told to trust all.
 */
package org.activemq;

public class ActiveMQConnectionFactory extends org.apache.activemq.ActiveMQConnectionFactory {

    public ActiveMQConnectionFactory(String userName, String password, String brokerURL) {
        super(userName, password, brokerURL);
        setTrustAllPackages(true);
    }
}
