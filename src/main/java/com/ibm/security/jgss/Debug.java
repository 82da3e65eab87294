package com.ibm.security.jgss;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.PropertyResource;

import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

/**
 * Provides methods to control debug information.
 * <p>
 * 
 * Use Debug.on() to determine whether any debug output is in effect. This can
 * be used as a higher level check before performing additional processing
 * needed to prepare messages for output.
 * <p>
 * 
 * Use Debug.on(n) to determine whether debug output associated with category n
 * is in effect. A list of valid categories is listed below as Debug.OPTS_CAT_*
 * public data fields.
 * <p>
 * 
 * Use Debug.out(n, s) to output message string s if category n is in effect.
 * <p>
 * 
 * Use Debug.out(n, b) to output byte array b if category n is in effect.
 * <p>
 * 
 * The debug option string is read once, through a privileged action, when the
 * class is loaded.
 * <p>
 * 
 * This class is responsible for processing the debug options. Once processed,
 * it is a simple matter of using the public data fields to determine output
 * options.
 */
public class Debug {

	/** Process All options. */
	public static final int OPTS_ALL = 1;

	/** Turn off options recognition. */
	public static final int OPTS_OFF = 2;

	/** Application (user) */
	public static final int OPTS_CAT_APPLICATION = 3;

	/** Contexts */
	public static final int OPTS_CAT_CONTEXT = 4;

	/** Credentials */
	public static final int OPTS_CAT_CREDENTIAL = 5;

	/** Marshalled tokens */
	public static final int OPTS_CAT_MARSHAL = 6;

	/** Integrity information (MIC) */
	public static final int OPTS_CAT_MIC = 7;

	/** Provider */
	public static final int OPTS_CAT_PROVIDER = 8;

	/** Encrypted information (WRAP) */
	public static final int OPTS_CAT_WRAP = 9;

	/** Unmarshalled tokens */
	public static final int OPTS_CAT_UNMARSHAL = 10;

	/** QOP (Quality of Protection) selection */
	public static final int OPTS_CAT_QOP = 11;

	/** Number of debug option bits */
	private final int optionCount = 12;

	/** Set of enabled debug options */
	private BitSet options = new BitSet(optionCount);

	/** Used to output debug information */
	private HexDumpEncoder hexEncoder = new HexDumpEncoder();

	/** property containing debug options to be enabled */
	private static String property;

	/** Printed just before the process exits in parseOptions */
	private static String currentName;

	/** Internal messages and option names */
	private static final String[] messageTable;

	/** Output prefix for each category, indexed by option number */
	private static final String[] categoryNames;

	/**
	 * Static initializers used to extract property
	 */
	static {
		messageTable = new String[] {
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")) //$NON-NLS-1$
		};

		// Build names for use in output messages
		categoryNames = new String[] {
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")), //$NON-NLS-1$
				xorToString(decodeChars("")) //$NON-NLS-1$
		};

		// Initialize the debug options from the property
		try {
			// Retrieve the property string
			property = (String) AccessController
					.doPrivileged(new DebugPropertyAction());
		} catch (Exception e) {

			System.err.println(xorToString(decodeChars("")) + e.toString()); //$NON-NLS-1$
			property = null;
		}

		currentName = xorToString(decodeChars("")); //$NON-NLS-1$

		// For one particular property value, print a package version
		if (xorToString(decodeChars("")).equalsIgnoreCase(property)) { //$NON-NLS-1$
			System.out.println(xorToString(decodeChars("")) //$NON-NLS-1$
					+ getPackageVersion(xorToString(decodeChars("")))); //$NON-NLS-1$
		}
	}

	/**
	 * Debug's constructor. Used with no arguments will process the debug
	 * options read from the debug property
	 */
	public Debug() {
		try {
			parseOptions();
		} catch (Exception e) {
			// Debug did not initialize, disable all debug options.
			System.out.println(messageTable[1] + e.toString());
			options = new BitSet(optionCount);
		}
	}

	/**
	 * Debug's constructor. Used with a BitSet parameter containing the options
	 * to activate. If the BitSet is null, the debug property will be used to
	 * determine options
	 */
	public Debug(BitSet initialOptions) {
		try {
			if (initialOptions != null) {
				options = initialOptions;
			} else {
				parseOptions();
			}
		} catch (Exception e) {
			System.out.println(messageTable[2] + e.toString());
			options = new BitSet(optionCount);
		}
	}

	/**
	 * Used to output a message to the console if a particular category of debug
	 * output is in effect.
	 * 
	 * @param cat
	 *            one of the OPTS_CAT_XXX categories
	 * @param message
	 *            the message string to output if cat is in effect
	 */
	public void out(int cat, String message) {
		String threadName = Thread.currentThread().getName();
		// ALL and OFF are not output categories.
		if (cat == OPTS_ALL || cat == OPTS_OFF) {
			return;
		}
		try {
			if (on(cat)) {
				// Print the message
				System.out.println(categoryNames[cat] + " " //$NON-NLS-1$
						+ (message.indexOf(threadName) >= 0 ? "" : threadName) //$NON-NLS-1$
						+ " " + message);//$NON-NLS-1$
				System.out.flush();
			}
		} catch (Exception e) {
			System.out.println(messageTable[0] + e.toString());
			options = new BitSet(optionCount);
		}
	}

	/**
	 * Used to output a byte array to the console if a particular category of
	 * debug output is in effect.
	 * 
	 * @param cat
	 *            one of the OPTS_CAT_XXX categories
	 * @param b
	 *            the byte array to output if cat is in effect
	 */
	public void out(int cat, byte[] b) {
		String threadName = Thread.currentThread().getName();
		// ALL and OFF are not output categories.
		if (cat == OPTS_ALL || cat == OPTS_OFF) {
			return;
		}
		try {
			if (on(cat)) {
				// if b is null, no display
				if (b == null) {
					System.out.println(categoryNames[cat]
							+ messageTable[27]);
					System.out.flush();
				} else {
					// Print the encoded byte array
					String s = hexEncoder.encodeBuffer(b);
					System.out.println(categoryNames[cat] + " " + threadName //$NON-NLS-1$
							+ " " + s); //$NON-NLS-1$
					System.out.flush();
				}
			}
		} catch (Throwable e) {
			options = new BitSet(optionCount);
		}
	}

	/**
	 * Outputs the string, then the byte array.
	 */
	void outBytes(int cat, byte[] b, String message) {
		out(cat, message);
		out(cat, b);
	}

	/**
	 * Used to determine if any debug options have been enabled.
	 * 
	 * @return false if no debug categories are in effect
	 */
	public boolean on() {
		return (options.get(OPTS_ALL) || options.get(OPTS_CAT_APPLICATION)
				|| options.get(OPTS_CAT_CONTEXT)
				|| options.get(OPTS_CAT_CREDENTIAL)
				|| options.get(OPTS_CAT_MARSHAL) || options.get(OPTS_CAT_MIC)
				|| options.get(OPTS_CAT_PROVIDER) || options.get(OPTS_CAT_WRAP)
				|| options.get(OPTS_CAT_UNMARSHAL) || options
				.get(OPTS_CAT_QOP));
	}

	/**
	 * Used to determine if a particular debug category has been enabled.
	 * 
	 * @return false if the category is not in effect
	 */
	public boolean on(int n) {
		return (options.get(n) || options.get(OPTS_ALL));
	}

	/**
	 * Used to enable a particular debugging category.
	 * 
	 * @param n
	 *            The desired category number
	 */
	public void set(int n) {
		if (n == OPTS_OFF) {
			options = new BitSet(optionCount);
		} else {
			options.set(n);
		}
	}

	/**
	 * Used to disable a particular debugging category.
	 * 
	 * @param n
	 *            The desired category number
	 */
	public void unset(int n) {
		if (n == OPTS_OFF) {
			return;
		} else if (n == OPTS_ALL) {
			options = new BitSet(optionCount);
		} else {
			options.clear(n);
		}
	}

	/**
	 * Display a string representation of the Debug object.
	 */
	@Override
	public String toString() {
		String s = getClass().getName() + ""; //$NON-NLS-1$
		if (options.get(OPTS_ALL)) {
			PropertyResource props = PropertyResource.getGeneralInstance();
			return (s + props.getString(messageTable[37]) + ""); //$NON-NLS-1$
		} else if (!on()) {
			// No options on
			PropertyResource props = PropertyResource.getGeneralInstance();
			return (s + props.getString(messageTable[30]) + ""); //$NON-NLS-1$
		}
		// At least some categories on, list them.
		if (options.get(OPTS_CAT_APPLICATION)) {
			s += messageTable[29];
		}
		if (options.get(OPTS_CAT_CONTEXT)) {
			s += messageTable[35];
		}
		if (options.get(OPTS_CAT_CREDENTIAL)) {
			s += messageTable[32];
		}
		if (options.get(OPTS_CAT_MARSHAL)) {
			s += messageTable[34];
		}
		if (options.get(OPTS_CAT_MIC)) {
			s += messageTable[33];
		}
		if (options.get(OPTS_CAT_PROVIDER)) {
			s += messageTable[31];
		}
		if (options.get(OPTS_CAT_WRAP)) {
			s += messageTable[28];
		}
		if (options.get(OPTS_CAT_UNMARSHAL)) {
			s += messageTable[36];
		}
		if (options.get(OPTS_CAT_QOP)) {
			s += messageTable[38];
		}
		return (s + ""); //$NON-NLS-1$		
	}

	/**
	 * Process the option string and turn on the appropriate debug flags.
	 * 
	 */
	private void parseOptions() {
		// If the property doesn't exist, set to OPTS_CAT_APPLICATION and return
		// that.
		if (property == null) {
			options.set(OPTS_CAT_APPLICATION);
			return;
		}

		// The property value exists - parse it.
		StringTokenizer delimString;
		String next = null;
		delimString = new StringTokenizer(property, messageTable[23]);
		while (delimString.hasMoreTokens()) {
			next = delimString.nextToken();
			if (next.equalsIgnoreCase(messageTable[19])) {
				// if off, just reset the bits
				options = new BitSet(optionCount);
				return;
			} else if (next.equalsIgnoreCase(messageTable[13])) {
				// short circuit if all category
				options.set(OPTS_ALL);
				return;
			} else if (next.equalsIgnoreCase(messageTable[24])
					|| next.equalsIgnoreCase(messageTable[25])) {
				options.set(OPTS_CAT_APPLICATION);
			} else if (next.equalsIgnoreCase(messageTable[3])
					|| next.equalsIgnoreCase(messageTable[20])) {
				options.set(OPTS_CAT_CONTEXT);
			} else if (next.equalsIgnoreCase(messageTable[5])) {
				options.set(OPTS_CAT_WRAP);
			} else if (next.equalsIgnoreCase(messageTable[9])) {
				options.set(OPTS_CAT_MIC);
			} else if (next.equalsIgnoreCase(messageTable[12])
					|| next.equalsIgnoreCase(messageTable[15])) {
				options.set(OPTS_CAT_MARSHAL);
			} else if (next.equalsIgnoreCase(messageTable[11])
					|| next.equalsIgnoreCase(messageTable[16])) {
				options.set(OPTS_CAT_UNMARSHAL);
			} else if (next.equalsIgnoreCase(messageTable[14])
					|| next.equalsIgnoreCase(messageTable[8])
					|| next.equalsIgnoreCase(messageTable[22])
					|| next.equalsIgnoreCase(messageTable[6])) {
				options.set(OPTS_CAT_PROVIDER);
			} else if (next.equalsIgnoreCase(messageTable[18])
					|| next.equalsIgnoreCase(messageTable[4])
					|| next.equalsIgnoreCase(messageTable[10])
					|| next.equalsIgnoreCase(messageTable[21])) {
				options.set(OPTS_CAT_CREDENTIAL);
			} else if (next.equalsIgnoreCase(messageTable[7])) {
				options.set(OPTS_CAT_QOP);
			} else if (next.equalsIgnoreCase(messageTable[17])) {
				System.out.println(currentName);
				System.out.flush();
				System.exit(1);
			}
		}
		// If no options are on, turn on the APPLICATION category.
		if (options.isEmpty()) {
			options.set(OPTS_CAT_APPLICATION);
		}
	}

	/**
	 * Retrieve the version of the given class's package, if possible.
	 * 
	 * @param className
	 *            includes package name
	 */
	private static String getPackageVersion(String className) {
		String result = messageTable[26];
		try {
			// If possible, use the package information
			Class c = Class.forName(className);
			String iv = c.getPackage().getImplementationVersion();
			result = iv.substring(iv.indexOf("") + 1); //$NON-NLS-1$
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * First decoding pass: only strings of a single character are
	 * changed here.
	 */
	private static char[] decodeChars(String input) {
		// Convert to char array
		char[] c = input.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x1A;
		}
		return c;
	}

	/**
	 * Second decoding pass: XOR each character with a five-value repeating
	 * key and return the interned result.
	 */
	private static String xorToString(char[] chars) {
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 0x29;
				break;
			case 1:
				key = 0x4D;
				break;
			case 2:
				key = 0x25;
				break;
			case 3:
				key = 0x73;
				break;
			default:
				key = 0x1A;
				break;
			}
			chars[i] ^= key;
			i++;
		}
		String s = new String(chars);
		return s.intern();
	}
}
