/*
 * Keeps a process-wide set of debug categories in a static BitSet and prints category-tagged lines
 * to standard output for the categories that are enabled. The class initializer builds the message
 * and label tables, fetches a configuration string through a privileged action, parses it into
 * flags with loadConfig and caches a summary with updateDescription. Instances hold only a
 * principal prefix and a hex encoder; their printing methods consult the shared flags through
 * on(int), while set and unset change those flags for every instance. When printing fails, the
 * flags are replaced by an empty set, turning every category off.
 */
package com.ibm.security.krb5;

import com.ibm.misc.HexDumpEncoder;

import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

public class Krb5Debug
{
  /**
   * Category numbers double as bit indexes into flags; on(int) treats ALL as enabling every
   * category, and OFF is never printed by out.
   */
  public static final int ALL = 1;

  public static final int OFF = 2;

  public static final int CCACHE = 3;

  public static final int AS = 4;

  public static final int CONFIG = 5;

  public static final int EXCEPTION = 6;

  public static final int CRYPTO = 7;

  public static final int KTAB = 8;

  public static final int KDC = 9;

  public static final int RCACHE = 10;

  public static final int TGS = 11;

  public static final int TOOL = 12;

  public static final int UTIL = 13;

  /**
   * isValidCategory accepts only ALL through LAST, and labels is indexed by category, so a new
   * category needs its own label and a new LAST.
   */
  public static final int LAST = UTIL;

  /**
   * Index 0 is unused, so the BitSet is sized for indexes 0 to 13.
   */
  private static final int flagCount = LAST + 1;

  /**
   * Shared by all instances; several paths replace the whole object instead of clearing it, so the
   * old set is simply dropped.
   */
  private static BitSet flags;

  /**
   * Holds the string returned by the privileged action; null makes loadConfig set only OFF.
   */
  private static String configValue;

  private static String exitMessage;

  /**
   * Cached result of updateDescription, returned by toString; it is rebuilt after each flag
   * change.
   */
  private static String description;

  private static final String labels[];

  private HexDumpEncoder hexEncoder = new HexDumpEncoder();

  /**
   * Never null after construction, because the constructor turns null into an empty string.
   */
  private String principal;

  /**
   * Message table read only by fixed index, so entries must keep their positions.
   */
  private static final String[] strings;

  // The string tables are stored XOR-encoded and decoded at class load time.
  static
  {
    // strings must be filled before loadConfig and updateDescription run, since both read it by
    // index.
    strings = new String[] {
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor(""))
    };

    flags = new BitSet(flagCount);

    labels = new String[] {
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor(""))
    };

    exitMessage = xorToString(toCharArrayXor(""));
    try {
      // Any exception from the action, loadConfig or updateDescription lands in the catch below,
      // which keeps whatever flags were already set, adds KDC and discards the configuration
      // string.
      configValue = (String) AccessController.doPrivileged(new Krb5DebugPropertyAction());
      loadConfig();
      updateDescription();
    } catch (Exception e) {
      System.err.println(xorToString(toCharArrayXor("")) + e.toString());
      flags.set(KDC);
      configValue = null;
    }
  }

  public Krb5Debug()
  {
    this(null);
  }

  /**
   * Mapping null to an empty string keeps the later indexOf calls and concatenations from failing.
   */
  public Krb5Debug(String principal) {
    if (principal != null)
      this.principal = principal;
    else
      this.principal = "";
  }

  /**
   * Writes one line: the category label, the principal, the thread name and the message. Nothing
   * is printed for ALL or OFF, or when on(category) is false.
   */
  public void out(int category, String message)
  {
    String threadName = Thread.currentThread().getName();
    try {
      if ((category == ALL) || (category == OFF)) {
        return;
      }
    }
    catch (Exception e) {
      throw e;
    }

    try {
      if (!on(category))
        return;

      String line;
      if (this.principal != null)
      {
        // The thread name is left out when the principal already contains it; with principal ""
        // and thread "main", indexOf returns -1, so "main" is printed.
        line = labels[category] + this.principal + " " + (this.principal.indexOf(threadName) >= 0 ? "" : threadName) + " " + message;
      }
      else
      {
        line = labels[category] + " " + (this.principal.indexOf(threadName) >= 0 ? "" : threadName) + " " + message;
      }

      System.out.println(line);
      System.out.flush();
    } catch (Exception e) {
      // Any failure while formatting or printing clears every flag and refreshes the description,
      // so later calls print nothing.
      System.out.println(strings[3] + e.toString());

      flags = new BitSet(flagCount);
      updateDescription();
    }
  }

  /**
   * Byte form of out: a null array prints a fixed message after the label, otherwise the bytes are
   * rendered by HexDumpEncoder.encodeBuffer and printed like a message.
   */
  public void out(int category, byte[] bytes)
  {
    String threadName = Thread.currentThread().getName();
    try {
      if ((category == ALL) || (category == OFF)) {
        return;
      }
    }
    catch (Throwable t) {
      throw t;
    }

    try {
      if (!on(category))
        return;

      if (bytes == null)
      {
        String line;
        try
        {
          if (this.principal != null)
          {
            line = labels[category] + this.principal + strings[1];
          }
          else
          {
            line = labels[category] + strings[2];
          }
        }
        catch (Throwable t) {
          throw t;
        }

        System.out.println(line);
        System.out.flush();
        return;
      }

      String dump = this.hexEncoder.encodeBuffer(bytes);
      String line;
      if (this.principal != null)
      {
        line = labels[category] + this.principal + " " + (this.principal.indexOf(threadName) >= 0 ? "" : threadName) + " " + dump;
      }
      else
      {
        line = labels[category] + " " + (this.principal.indexOf(threadName) >= 0 ? "" : threadName) + " " + dump;
      }

      System.out.println(line);
      System.out.flush();
    }
    catch (Throwable t) {
      // Failures here print no message; they only clear every flag.
      flags = new BitSet(flagCount);
      updateDescription();
    }
  }

  /**
   * The message and the dump are gated separately by the same category, so both print or neither
   * does unless the flags change between the calls.
   */
  void outBytes(int category, byte[] bytes, String message)
  {
    out(category, message);
    out(category, bytes);
  }

  /**
   * True when any category bit other than OFF is set; a set holding only OFF counts as off.
   */
  public static boolean on() {
    return (flags.get(ALL)) || (flags.get(KDC)) || (flags.get(CCACHE)) || (flags.get(CONFIG)) || (flags.get(EXCEPTION)) || (flags.get(CRYPTO)) || (flags.get(AS)) || (flags.get(TGS)) || (flags.get(KTAB)) || (flags.get(RCACHE)) || (flags.get(UTIL)) || (flags.get(TOOL));
  }

  public static boolean on(int category)
  {
    // The ALL bit overrides the individual bits.
    return (flags.get(category)) || (flags.get(ALL));
  }

  /**
   * OFF replaces the flags with an empty set, numbers outside ALL..LAST are ignored, and ALL just
   * sets its own bit.
   */
  public synchronized void set(int category)
  {
    if (category == OFF) {
      flags = new BitSet(flagCount);
    }
    else if (isValidCategory(category))
      flags.set(category);
    updateDescription();
  }

  private boolean isValidCategory(int category)
  {
    return (category >= ALL) && (category <= LAST);
  }

  /**
   * OFF is ignored here, and unsetting ALL clears every category, not only the ALL bit.
   */
  public void unset(int category) {
    if (category == OFF)
      return;
    if (category == ALL)
      flags = new BitSet(flagCount);
    else if (isValidCategory(category))
      flags.clear(category);
    updateDescription();
  }

  @Override
  public String toString()
  {
    return description;
  }

  /**
   * Builds one of three summaries: one for ALL, one when nothing is on, or the prefix plus a piece
   * for each set category in a fixed order.
   */
  private static synchronized void updateDescription() {
    String prefix = strings[12];
    if (flags.get(ALL)) {
      description = prefix + strings[15];
    }
    else if (!on()) {
      description = prefix + strings[5];
    }
    else
    {
      StringBuffer buffer = new StringBuffer(prefix);

      if (flags.get(KDC)) {
        buffer.append(strings[13]);
      }
      if (flags.get(CONFIG))
        buffer.append(strings[7]);
      if (flags.get(EXCEPTION))
        buffer.append(strings[6]);
      if (flags.get(CCACHE))
        buffer.append(strings[14]);
      if (flags.get(AS))
        buffer.append(strings[17]);
      if (flags.get(TGS))
        buffer.append(strings[8]);
      if (flags.get(CRYPTO))
        buffer.append(strings[9]);
      if (flags.get(KTAB))
        buffer.append(strings[11]);
      if (flags.get(RCACHE))
        buffer.append(strings[16]);
      if (flags.get(UTIL))
        buffer.append(strings[10]);
      if (flags.get(TOOL)) {
        buffer.append(strings[18]);
      }

      // If the last appended piece ends in a space, that space becomes the closing bracket.
      int i = buffer.length() - 1;
      if (i >= 0 && buffer.charAt(i) == ' ')
        buffer.setCharAt(i, ']');
      else {
        buffer.append("");
      }

      description = buffer.toString();
    }
  }

  /**
   * Exceptions in the EXCEPTION category print even when its flag is off; only
   * exception.toString() is printed, without label or principal.
   */
  public void out(int category, Exception exception)
  {
    try
    {
      if (exception == null) {
        return;
      }

      if ((category != EXCEPTION) && (!on(category))) {
        return;
      }

      System.out.println(exception.toString());
      System.out.flush();
    } catch (Exception e) {
      System.out.println(strings[0] + e.toString());

      flags = new BitSet(flagCount);
      updateDescription();
    }
  }

  /**
   * Prints the label and principal to standard output and the stack trace through printStackTrace,
   * which writes to standard error, so the two may interleave differently.
   */
  public void exception(int category, Exception exception) {
    try {
      if (exception == null) {
        return;
      }

      if ((category != EXCEPTION) && (!on(category))) {
        return;
      }

      String line;
      if (this.principal != null)
        line = labels[category] + this.principal;
      else {
        line = labels[category];
      }

      System.out.println(line);
      exception.printStackTrace();
      System.out.flush();
    } catch (Exception e) {
      System.out.println(strings[4] + e.toString());

      flags = new BitSet(flagCount);
      updateDescription();
    }
  }

  /**
   * Splits the configuration on the delimiters in strings[21] and matches each token without
   * regard to case; unknown tokens are ignored, and some categories accept two spellings.
   */
  private static void loadConfig() {
    if (configValue == null) {
      flags.set(OFF);
      return;
    }

    StringTokenizer tokenizer = new StringTokenizer(configValue, strings[21]);

    while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();

        if (token.equalsIgnoreCase(strings[26])) {
          // Returning here leaves the flags empty and skips the KDC default below.
          flags = new BitSet(flagCount);
          return;
        }

        if (token.equalsIgnoreCase(strings[24]))
        {
          flags.set(ALL);
          // Stops scanning, but still reaches the default check, which passes because ALL is set.
          break;
        }

        if (token.equalsIgnoreCase(strings[30]))
        {
          flags.set(KDC);
        }
        else if (token.equalsIgnoreCase(strings[19]))
        {
          flags.set(CCACHE);
        }
        else if (token.equalsIgnoreCase(strings[31]))
        {
          flags.set(AS);
        }
        else if (token.equalsIgnoreCase(strings[38]))
        {
          flags.set(TGS);
        }
        else if (token.equalsIgnoreCase(strings[28]))
        {
          flags.set(CRYPTO);
        }
        else if ((token.equalsIgnoreCase(strings[20])) || (token.equalsIgnoreCase(strings[22])))
        {
          flags.set(CONFIG);
        }
        else if (token.equalsIgnoreCase(strings[37]))
        {
          flags.set(KTAB);
        }
        else if ((token.equalsIgnoreCase(strings[33])) || (token.equalsIgnoreCase(strings[29])))
        {
          flags.set(EXCEPTION);
        }
        else if (token.equalsIgnoreCase(strings[32]))
        {
          flags.set(RCACHE);
        }
        else if (token.equalsIgnoreCase(strings[35]))
        {
          flags.set(UTIL);
        }
        else if ((!token.equalsIgnoreCase(strings[23])) && (!token.equalsIgnoreCase(strings[34])))
        {
          if ((token.equalsIgnoreCase(strings[36])) || (token.equalsIgnoreCase(strings[27])) || (token.equalsIgnoreCase("")) || (token.equalsIgnoreCase(strings[25]))) {
            System.out.println(exitMessage);
            System.out.flush();
            // Exits the whole JVM with status 0 while the class is still initializing.
            System.exit(0);
          }
        }
        else flags.set(TOOL);
    }

    // When the scan sets nothing, for example on an empty string or only unknown tokens, KDC is
    // enabled as the default.
    if (!flags.isEmpty()) {
      return;
    }

    flags.set(KDC);
  }

  // First decoding step: a single-character string has its only char XORed with 0x6d.
  private static char[] toCharArrayXor(String encoded)
  {
    char[] chars = encoded.toCharArray();
    // Only strings of exactly one character are altered here; longer ones pass through unchanged.
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x6d);
    return chars;
  }

  // Second decoding step: every char is XORed with a five-value rolling key.
  private static String xorToString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 80;
        break;
      case 1:
        key = 62;
        break;
      case 2:
        key = 76;
        break;
      case 3:
        key = 40;
        break;
      default:
        key = 109;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }
}
