/*
 * Reports XML handling failures; getMessage always prefixes the detail with "XML handling
 * failed:", and the causing exception is kept separately for originalException, not passed on as
 * getCause.
 */
package com.obtazo.android.neroconnect.xmlhelper;

public class XmlException extends Exception {

	private static final long serialVersionUID = -8619969140806288383L;
private String detailErrorMessage = null;
private Exception exception = null;

  public XmlException(String detailErrorMessage, Exception e) {
    this.detailErrorMessage = detailErrorMessage;
    this.exception = e;
  }
  
  public XmlException(String err) {
      this.detailErrorMessage = err;
  }

  @Override
  public String getMessage() {
    return "XML handling failed:" + detailErrorMessage;
  }
  
  public Exception originalException() {
    return this.exception;
  }

}
