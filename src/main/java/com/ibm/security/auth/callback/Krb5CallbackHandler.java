package com.ibm.security.auth.callback;

import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.util.Password;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * The <code>Krb5CallbackHandler</code> is an implementation of the {@link
 * CallbackHandler} interface. It prompts the user (on the standard error
 * stream) for a name and a password. The name and password are returned using
 * {@link PasswordCallback} and {@link NameCallback}.
 */

public class Krb5CallbackHandler implements CallbackHandler {
  /**
   * Encoded keys used to look up the message prefixes for this class.
   */
  static final private String[] messageKeys;
  static {
    messageKeys = new String[4];
    messageKeys[0] = decode("");
    messageKeys[1] = decode("");
    messageKeys[2] = decode("");
    messageKeys[3] = decode("");
  }

  /**
   * Reverses the XOR encoding of a stored key.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int n = 0; n < chars.length; n++) {
      int mask;
      switch (n % 5) {
        case 0:
          mask = 43;
          break;
        case 1:
          mask = 23;
          break;
        case 2:
          mask = 5;
          break;
        case 3:
          mask = 50;
          break;
        default:
          mask = 86;
          break;
      }
      chars[n] = (char) (chars[n] ^ mask);
    }
    return new String(chars).intern();
  }

  public Krb5CallbackHandler() {
  }

  /**
   * Handles the callbacks.
   *
   * @param callbacks an array of <code>Callback</code> objects which contain
   * the information requested by an underlying security service to be
   * retrieved or displayed.
   *
   * @exception java.io.IOException if an input or output error occurs.
   * @exception UnsupportedCallbackException if the implementation of this
   * method does not support one or more of the <code>Callbacks</code>
   * specified in the <code>callbacks</code> parameter.
   */
  public void handle(Callback[] callbacks) throws
    java.io.IOException, UnsupportedCallbackException {
    // Krb5CallbackHandlers are immutable, so nothing to synchronize

    if (callbacks == null) return;

    NameCallback nameCallback = null;
    PasswordCallback passwordCallback = null;
    TextInputCallback textInputCallback = null;
    TextOutputCallback textOutputCallback = null;

    PropertyResource pr = PropertyResource.getGeneralInstance();

    for (int i = 0; i < callbacks.length; i++) {
      if (callbacks[i] instanceof NameCallback) {
        nameCallback = (NameCallback) callbacks[i];
      } else if (callbacks[i] instanceof PasswordCallback) {
        passwordCallback = (PasswordCallback) callbacks[i];
      } else if (callbacks[i] instanceof TextInputCallback) {
        textInputCallback = (TextInputCallback) callbacks[i];
      } else if (callbacks[i] instanceof TextOutputCallback) {
        // process the message immediately; i18n message support
        textOutputCallback = (TextOutputCallback) callbacks[i];
        String msg = null;
        switch (textOutputCallback.getMessageType()) {
          case TextOutputCallback.INFORMATION:
            msg = pr.getString(messageKeys[0]);
            break;
          case TextOutputCallback.WARNING:
            msg = pr.getString(messageKeys[2]);
            break;
          case TextOutputCallback.ERROR:
            msg = pr.getString(messageKeys[3]);
            break;
          default:
            msg = pr.getString(messageKeys[1]);
            break;
        }
        System.out.println(msg + " " + textOutputCallback.getMessage() + "\n");
        System.out.flush();
      } else {
        throw new UnsupportedCallbackException(callbacks[i]);
      }
    }

    // display the name prompt
    if (nameCallback != null) {
      System.err.print(nameCallback.getPrompt());
      System.err.flush();
      nameCallback.setName(Password.readLine(System.in));
    }

    // display the password prompt
    if (passwordCallback != null) {
      System.err.print(passwordCallback.getPrompt());
      System.err.flush();
      char[] tmpPassword = Password.readPassword(System.in);
      if (tmpPassword != null) {
        passwordCallback.setPassword(tmpPassword);
      }
    }

    // display the TextInput prompt
    if (textInputCallback != null) {
      System.err.print(textInputCallback.getPrompt());
      System.err.flush();
      textInputCallback.setText(Password.readLine(System.in));
    }
  }
}
