package com.yourcompany.internal;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Base class for serializable objects identified by a name.
 */
abstract class NamedSerializable implements LogSink, Serializable {

  private static final long SERIAL_VERSION = 7535258609338176893L;

  protected String name;

  public NamedSerializable() {}

  public String getName() {
    return name;
  }



  /**
   * Resolves the object registered under this object's name.
   *
   * @return the object resolved for {@link #getName()}.
   * @throws ObjectStreamException declared for callers.
   */
  public Object resolveReference() throws ObjectStreamException {
    // The result depends only on getName(). The rest of the object's state plays no part in
    // resolution.
    return NameResolver.resolve(getName());
  }

}
