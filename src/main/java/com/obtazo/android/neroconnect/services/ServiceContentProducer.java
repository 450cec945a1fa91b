/*
 * HTTP entity producer that brackets each write with registerActivity and unregisterActivity for
 * its key. Subclasses supply the body in doWriteTo and so never have to call the registrar
 * themselves.
 */
package com.obtazo.android.neroconnect.services;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

public abstract class ServiceContentProducer implements
    ContentProducer {
  private final ServiceActivityRegistrar mRegistrar;
  private final String mKey;

  ServiceContentProducer(ServiceActivityRegistrar registrar, String key) {
    this.mRegistrar = registrar;
    this.mKey = key;
  }

  @Override
  public void writeTo(OutputStream outStream) throws IOException {
    this.mRegistrar.registerActivity(this.mKey);
    try {
      doWriteTo(outStream);
    } finally {
      this.mRegistrar.unregisterActivity(this.mKey);
    }
  }

  protected abstract void doWriteTo(OutputStream outStream)
      throws IOException;
}
