package com.ixnovia.plaant;

/**
 <p>This class holds one item of record while used on GUI special object.
 <p>It is based on containing a GUI component (property) value. So if user changes the value of the component, then it is changed in
 object too.
 */

public interface FieldConnector
{

  String getId();

  void setId( String id );

  Object getValue();

  void setValue( Object value );

  void putProperty( Object key, Object property );

  Object getProperty( Object key );

  /**
   * Public, so a connector can be copied through the interface; implementations may refuse.
   */
  Object clone() throws CloneNotSupportedException;

};
