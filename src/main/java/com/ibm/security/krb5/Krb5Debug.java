package com.ibm.security.krb5;

import com.ibm.misc.HexDumpEncoder;

import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

public class Krb5Debug
{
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

  public static final int LAST = UTIL;

  private static final int flagCount = LAST + 1;

  private static BitSet flags;

  private static String configValue;

  private static String exitMessage;

  private static String description;

  private static final String labels[];

  private HexDumpEncoder hexEncoder = new HexDumpEncoder();

  private String principal;

  private static final String[] strings;

  // The string tables are stored XOR-encoded and decoded at class load time.
  static
  {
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

    String str = xorToString(toCharArrayXor(""));
    try {
      exitMessage = str;

      configValue = (String) AccessController.doPrivileged(new Krb5DebugPropertyAction());
      loadConfig();
      updateDescription();
    } catch (Exception localException) {
      System.err.println(xorToString(toCharArrayXor("")) + localException.toString());
      flags.set(KDC);
      configValue = null;
    }
  }

  public Krb5Debug()
  {
    this(null);
  }

  public Krb5Debug(String paramString) {
    if (paramString != null)
      this.principal = paramString;
    else
      this.principal = "";
  }

  public void out(int paramInt, String paramString)
  {
    String str = Thread.currentThread().getName();
    try {
      if ((paramInt == ALL) || (paramInt == OFF)) {
        return;
      }
    }
    catch (Exception localException1) {
      throw localException1;
    }

    try {
      if (!on(paramInt))
        return;

      String str1;
      if (this.principal != null)
      {
        str1 = labels[paramInt] + this.principal + " " + (this.principal.indexOf(str) >= 0 ? "" : str) + " " + paramString;
      }
      else
      {
        str1 = labels[paramInt] + " " + (this.principal.indexOf(str) >= 0 ? "" : str) + " " + paramString;
      }

      Object localObject = str1;
      System.out.println((String)localObject);
      System.out.flush();
    } catch (Exception localException2) {
      System.out.println(strings[3] + localException2.toString());

      flags = new BitSet(flagCount);
      updateDescription();
    }
  }

  public void out(int paramInt, byte[] paramArrayOfByte)
  {
    String str = Thread.currentThread().getName();
    try {
      if ((paramInt == ALL) || (paramInt == OFF)) {
        return;
      }
    }
    catch (Throwable localThrowable1) {
      throw localThrowable1;
    }

    try {
      if (!on(paramInt))
        return;

      if (paramArrayOfByte == null)
      {
        String str1;
        try
        {
          if (this.principal != null)
          {
            str1 = labels[paramInt] + this.principal + strings[1];
          }
          else
          {
            str1 = labels[paramInt] + strings[2];
          }
        }
        catch (Throwable localThrowable2) {
          throw localThrowable2;
        }

        Object localObject1 = str1;
        System.out.println((String)localObject1);
        System.out.flush();
        return;
      }

      String str2 = this.hexEncoder.encodeBuffer(paramArrayOfByte);
      Object localObject2;
      if (this.principal != null)
      {
        localObject2 = labels[paramInt] + this.principal + " " + (this.principal.indexOf(str) >= 0 ? "" : str) + " " + str2;
      }
      else
      {
        localObject2 = labels[paramInt] + " " + (this.principal.indexOf(str) >= 0 ? "" : str) + " " + str2;
      }

      Object localObject3 = localObject2;
      System.out.println((String)localObject3);
      System.out.flush();
    }
    catch (Throwable localThrowable3) {
      flags = new BitSet(flagCount);
      updateDescription();
    }
  }

  void outBytes(int paramInt, byte[] paramArrayOfByte, String paramString)
  {
    out(paramInt, paramString);
    out(paramInt, paramArrayOfByte);
  }

  public static boolean on() {
    return (flags.get(ALL)) || (flags.get(KDC)) || (flags.get(CCACHE)) || (flags.get(CONFIG)) || (flags.get(EXCEPTION)) || (flags.get(CRYPTO)) || (flags.get(AS)) || (flags.get(TGS)) || (flags.get(KTAB)) || (flags.get(RCACHE)) || (flags.get(UTIL)) || (flags.get(TOOL));
  }

  public static boolean on(int paramInt)
  {
    return (flags.get(paramInt)) || (flags.get(ALL));
  }

  public synchronized void set(int paramInt)
  {
    if (paramInt == OFF) {
      flags = new BitSet(flagCount);
    }
    else if (isValidCategory(paramInt))
      flags.set(paramInt);
    updateDescription();
  }

  private boolean isValidCategory(int paramInt)
  {
    return (paramInt >= ALL) && (paramInt <= LAST);
  }

  public void unset(int paramInt) {
    if (paramInt == OFF)
      return;
    if (paramInt == ALL)
      flags = new BitSet(flagCount);
    else if (isValidCategory(paramInt))
      flags.clear(paramInt);
    updateDescription();
  }

  @Override
  public String toString()
  {
    return description;
  }

  private static synchronized void updateDescription() {
    String str = strings[12];
    if (flags.get(ALL)) {
      description = str + strings[15];
    }
    else if (!on()) {
      description = str + strings[5];
    }
    else
    {
      StringBuffer localStringBuffer = new StringBuffer(str);

      if (flags.get(KDC)) {
        localStringBuffer.append(strings[13]);
      }
      if (flags.get(CONFIG))
        localStringBuffer.append(strings[7]);
      if (flags.get(EXCEPTION))
        localStringBuffer.append(strings[6]);
      if (flags.get(CCACHE))
        localStringBuffer.append(strings[14]);
      if (flags.get(AS))
        localStringBuffer.append(strings[17]);
      if (flags.get(TGS))
        localStringBuffer.append(strings[8]);
      if (flags.get(CRYPTO))
        localStringBuffer.append(strings[9]);
      if (flags.get(KTAB))
        localStringBuffer.append(strings[11]);
      if (flags.get(RCACHE))
        localStringBuffer.append(strings[16]);
      if (flags.get(UTIL))
        localStringBuffer.append(strings[10]);
      if (flags.get(TOOL)) {
        localStringBuffer.append(strings[18]);
      }

      int i = localStringBuffer.length() - 1;
      if (i >= 0 && localStringBuffer.charAt(i) == ' ')
        localStringBuffer.setCharAt(i, ']');
      else {
        localStringBuffer.append("");
      }

      description = localStringBuffer.toString();
    }
  }

  public void out(int paramInt, Exception paramException)
  {
    try
    {
      if (paramException == null) {
        return;
      }

      if ((paramInt != EXCEPTION) && (!on(paramInt))) {
        return;
      }

      System.out.println(paramException.toString());
      System.out.flush();
    } catch (Exception localException) {
      System.out.println(strings[0] + localException.toString());

      flags = new BitSet(flagCount);
      updateDescription();
    }
  }

  public void exception(int paramInt, Exception paramException) {
    try {
      if (paramException == null) {
        return;
      }

      if ((paramInt != EXCEPTION) && (!on(paramInt))) {
        return;
      }

      String str;
      if (this.principal != null)
        str = labels[paramInt] + this.principal;
      else {
        str = labels[paramInt];
      }

      Object localObject1 = str;
      System.out.println((String)localObject1);
      paramException.printStackTrace();
      System.out.flush();
    } catch (Exception localException) {
      System.out.println(strings[4] + localException.toString());

      flags = new BitSet(flagCount);
      updateDescription();
    }
  }

  private static void loadConfig() {
    if (configValue == null) {
      flags.set(OFF);
      return;
    }

    Object localObject = null;

    StringTokenizer localStringTokenizer = new StringTokenizer(configValue, strings[21]);

    while (localStringTokenizer.hasMoreTokens()) {
        String str = localStringTokenizer.nextToken();

        if (str.equalsIgnoreCase(strings[26])) {
          flags = new BitSet(flagCount);
          return;
        }

        if (str.equalsIgnoreCase(strings[24]))
        {
          flags.set(ALL);
          break;
        }

        if (str.equalsIgnoreCase(strings[30]))
        {
          flags.set(KDC);
        }
        else if (str.equalsIgnoreCase(strings[19]))
        {
          flags.set(CCACHE);
        }
        else if (str.equalsIgnoreCase(strings[31]))
        {
          flags.set(AS);
        }
        else if (str.equalsIgnoreCase(strings[38]))
        {
          flags.set(TGS);
        }
        else if (str.equalsIgnoreCase(strings[28]))
        {
          flags.set(CRYPTO);
        }
        else if ((str.equalsIgnoreCase(strings[20])) || (str.equalsIgnoreCase(strings[22])))
        {
          flags.set(CONFIG);
        }
        else if (str.equalsIgnoreCase(strings[37]))
        {
          flags.set(KTAB);
        }
        else if ((str.equalsIgnoreCase(strings[33])) || (str.equalsIgnoreCase(strings[29])))
        {
          flags.set(EXCEPTION);
        }
        else if (str.equalsIgnoreCase(strings[32]))
        {
          flags.set(RCACHE);
        }
        else if (str.equalsIgnoreCase(strings[35]))
        {
          flags.set(UTIL);
        }
        else if ((!str.equalsIgnoreCase(strings[23])) && (!str.equalsIgnoreCase(strings[34])))
        {
          if ((str.equalsIgnoreCase(strings[36])) || (str.equalsIgnoreCase(strings[27])) || (str.equalsIgnoreCase("")) || (str.equalsIgnoreCase(strings[25]))) {
            System.out.println(exitMessage);
            System.out.flush();
            System.exit(0);
          }
        }
        else flags.set(TOOL);
    }

    if (!flags.isEmpty()) {
      return;
    }

    flags.set(KDC);
  }

  // First decoding step: a single-character string has its only char XORed with 0x6d.
  private static char[] toCharArrayXor(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1)
      arrayOfChar[0] = (char)(arrayOfChar[0] ^ 0x6d);
    return arrayOfChar;
  }

  // Second decoding step: every char is XORed with a five-value rolling key.
  private static String xorToString(char[] paramArrayOfChar)
  {
    for (int i = 0; i < paramArrayOfChar.length; i++) {
      int j;
      switch (i % 5) {
      case 0:
        j = 80;
        break;
      case 1:
        j = 62;
        break;
      case 2:
        j = 76;
        break;
      case 3:
        j = 40;
        break;
      default:
        j = 109;
        break;
      }
      paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ j);
    }
    return new String(paramArrayOfChar).intern();
  }
}
