/*
 * Implements a triple-DES Kerberos encryption type with key derivation and an integrity tag.
 * Encryption derives an encryption key and an integrity key from the base key and a usage number.
 * It then prepends an 8-byte confounder, zero-pads to the 8-byte block, encrypts with des3encrypt
 * and appends a 20-byte MAC of the padded plaintext; decryption reverses this and checks the MAC.
 * deriveKey builds 21 bytes of key material by chained block encryption, and makeKey spreads them
 * into a 24-byte key, a step stringToKey also uses for passwords. Decrypted plaintext is kept in
 * an instance field, so decryptedData must be called after decrypt on the same instance.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.krb5.Krb5Debug;
import com.ibm.security.krb5.internal.Krb5;
import com.ibm.security.krb5.internal.KrbApErrException;
import com.ibm.security.krb5.internal.util.JvmCheck;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Des3EType
  extends CryptoType
{
  /**
   * Key usage numbers; the usage passed to encrypt and decrypt becomes the first four bytes of
   * each key derivation constant.
   */
  public static final int KD_AS_REQ_PA_ENC_TS = 1;
  
  public static final int KD_KDC_REP_TICKET = 2;
  
  public static final int KD_AS_REP_ENCPART = 3;
  
  public static final int KD_TGS_REQ_AD_SESSKEY = 4;
  
  public static final int KD_TGS_REQ_AD_SUBKEY = 5;
  
  public static final int KD_TGS_REQ_AUTH_CKSUM = 6;
  
  public static final int KD_TGS_REQ_AUTH = 7;
  
  public static final int KD_TGS_REP_ENCPART_SESSKEY = 8;
  
  public static final int KD_TGS_REP_ENCPART_SUBKEY = 9;
  
  public static final int KD_AP_REQ_AUTH_CKSUM = 10;
  
  public static final int KD_AP_REQ_AUTH = 11;
  
  public static final int KD_AP_REP_ENCPART = 12;
  
  public static final int KD_KRB_PRIV_ENCPART = 13;
  
  public static final int KD_KRB_CRED_ENCPART = 14;
  
  public static final int KD_KRB_SAFE_CKSUM = 15;
  
  public static final int KD_APP_DATA_ENCRYPT = 16;
  
  public static final int KD_APP_DATA_CKSUM = 17;
  
  public static final int KD_KRB_ERROR_CKSUM = 18;
  
  public static final int KD_AD_KDCISSUED_CKSUM = 19;
  
  public static final int KD_AD_MTE = 20;
  
  public static final int KD_AD_ITE = 21;
  
  public static final int KD_GSS_DES_WRAP = 22;
  
  public static final int KD_GSS_DES_MIC = 23;
  
  public static final int KD_GSS_DES_SEQ = 24;
  
  public static final byte KD_CHECKSUM = -103;
  
  /**
   * Fifth byte of the derivation constant for the encryption key (0xAA as an unsigned byte);
   * KD_INTEGRITY (0x55) plays the same role for the integrity key.
   */
  public static final byte KD_ENCRYPTION = -86;
  
  public static final byte KD_INTEGRITY = 85;
  
  /**
   * Three 8-byte DES keys including parity bits; NFOLD_SIZE is the 21 bytes (3 × 7) of key
   * material that makeKey expands into them.
   */
  public static final int KEY_SIZE = 24;
  
  public static final int NFOLD_SIZE = 21;
  
  public static final int BLOCK_SIZE = 8;
  
  public static final int SHA1_DIGEST_SIZE = 20;
  
  /**
   * Constant passed to deriveKey as the last step of stringToKey.
   */
  private static final byte[] KERBEROS;
  
  /**
   * Used as the IV wherever a caller passes null.
   */
  private static final byte[] ZERO_IV;
  
  /**
   * Prefix for debug output lines.
   */
  private static String DES3;
  
  /**
   * Plaintext from the last successful decrypt on this instance; null until then and replaced by
   * each later success.
   */
  private byte[] decrypted = null;
  
  /**
   * Messages and algorithm names looked up by index throughout the class; filled in the static
   * initializer.
   */
  private static final String[] strings;
  
  @Override
  public int eType()
  {
    return 16;
  }
  
  @Override
  public final byte[] decryptedData(byte[] data)
  {
    return this.decrypted;
  }
  
  @Override
  public int confounderSize()
  {
    return 8;
  }
  
  @Override
  public int minimumPadSize()
  {
    return 0;
  }
  
  @Override
  public int blockSize()
  {
    return BLOCK_SIZE;
  }
  
  @Override
  public byte[] calculateChecksum(byte[] data, int size)
    throws KrbCryptoException
  {
    return null;
  }
  
  @Override
  public int checksumSize()
  {
    return -1;
  }
  
  @Override
  public int checksumType()
  {
    return -1;
  }
  
  @Override
  public int keyType()
  {
    return 16;
  }
  
  @Override
  public int keySize()
  {
    return KEY_SIZE;
  }
  
  @Override
  public final byte[] encrypt(byte[] data, byte[] key, byte[] ivec)
    throws KrbCryptoException
  {
    I18NException.throwUnsupportedOperationException(strings[48]);
    return null;
  }
  
  @Override
  public final void decrypt(byte[] cipher, byte[] key, byte[] ivec)
    throws KrbApErrException, KrbCryptoException
  {
    I18NException.throwUnsupportedOperationException(strings[35]);
  }
  
  @Override
  public final byte[] encrypt(byte[] data, byte[] key)
    throws KrbCryptoException
  {
    I18NException.throwUnsupportedOperationException(strings[43]);
    return null;
  }
  
  @Override
  public final void decrypt(byte[] cipher, byte[] key)
    throws KrbApErrException, KrbCryptoException
  {
    I18NException.throwUnsupportedOperationException(strings[6]);
  }
  
  @Override
  public final void decrypt(byte[] cipher, byte[] key, int usage)
    throws KrbApErrException, KrbCryptoException
  {
    decrypt(cipher, key, null, usage);
  }
  
  /**
   * Expects ciphertext followed by a 20-byte MAC. Example: a 44-byte input splits into 24 bytes of
   * ciphertext and a 20-byte MAC; after decryption and a matching MAC the first 8 bytes are
   * dropped, leaving 16 bytes that still include any zero padding added by encrypt.
   */
  @Override
  public final void decrypt(byte[] cipher, byte[] key, byte[] ivec, int usage)
    throws KrbApErrException, KrbCryptoException
  {
    if (Krb5Debug.on(Krb5Debug.CRYPTO))
    {
      Krb5Debug debug = new Krb5Debug(strings[29] + Thread.currentThread().getName() + strings[32]);
      
      debug.out(Krb5Debug.CRYPTO, DES3 + strings[25] + usage);
    }
    checkInputs(cipher, key, ivec, usage);
    // Input shorter than the MAC cannot hold a tag at all.
    if (cipher.length < SHA1_DIGEST_SIZE) {
      I18NException.throwIllegalArgumentException(strings[24]);
    }
    if (ivec == null) {
      ivec = ZERO_IV;
    }
    byte[] encryptionKey = null;
    byte[] integrityKey = null;
    try
    {
      // 4-byte usage number followed by the derivation type byte
      byte[] constant = new byte[5];
      // Writes the usage big-endian into bytes 0-3; byte 4 is set before each derivation, so one
      // array serves both keys.
      intToBytesMSBF(usage, constant);
      int dataLength = cipher.length - SHA1_DIGEST_SIZE;
      byte[] data = new byte[dataLength];
      System.arraycopy(cipher, 0, data, 0, dataLength);
      constant[4] = KD_ENCRYPTION;
      // The five-byte constant is not one block long, so deriveKey n-folds it to 8 bytes.
      encryptionKey = deriveKey(key, constant);
      data = des3encrypt(data, ivec, encryptionKey, Cipher.DECRYPT_MODE);
      byte[] receivedMac = new byte[SHA1_DIGEST_SIZE];
      System.arraycopy(cipher, dataLength, receivedMac, 0, SHA1_DIGEST_SIZE);
      // Overwriting byte 4 must come after the first derivation has consumed the encryption form
      // of the constant.
      constant[4] = KD_INTEGRITY;
      integrityKey = deriveKey(key, constant);
      // The MAC covers the decrypted confounder, plaintext and padding, matching what encrypt
      // tags.
      byte[] computedMac = hmacSha1(data, integrityKey);
      if (!Arrays.equals(computedMac, receivedMac))
      {
        if (Krb5Debug.on(Krb5Debug.CRYPTO))
        {
          Krb5Debug debug = new Krb5Debug(strings[30] + Thread.currentThread().getName() + strings[26]);
          
          debug.out(Krb5Debug.CRYPTO, DES3 + strings[34]);
          debug.out(Krb5Debug.CRYPTO, DES3 + strings[27] + new HexDumpEncoder().encodeBuffer(receivedMac));
        }
        throw new KrbApErrException(Krb5.KRB_AP_ERR_BAD_INTEGRITY);
      }
      // Even with a matching MAC, fewer than 8 bytes would leave no room for the confounder.
      if (data.length < 8) {
        throw new KrbApErrException(Krb5.KRB_AP_ERR_BAD_INTEGRITY, strings[23], null);
      }
      // strip the confounder
      byte[] plain = new byte[data.length - 8];
      System.arraycopy(data, 8, plain, 0, plain.length);
      this.decrypted = plain;
      if (Krb5Debug.on(Krb5Debug.CRYPTO))
      {
        Krb5Debug debug = new Krb5Debug(strings[28] + Thread.currentThread().getName() + strings[33]);
        
        debug.out(Krb5Debug.CRYPTO, DES3 + strings[31]);
      }
    }
    catch (KrbCryptoException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new KrbCryptoException(e.toString(), true);
    }
    finally
    {
      // Derived keys are wiped on every exit path, including a failed MAC check.
      if (encryptionKey != null) {
        Arrays.fill(encryptionKey, (byte)0);
      }
      if (integrityKey != null) {
        Arrays.fill(integrityKey, (byte)0);
      }
    }
  }
  
  @Override
  public final byte[] encrypt(byte[] plain, byte[] key, int usage)
    throws KrbCryptoException
  {
    return encrypt(plain, key, null, usage);
  }
  
  /**
   * Output is the ciphertext of confounder, plaintext and zero padding, followed by a 20-byte MAC
   * of the unencrypted padded bytes. Example: 13 plaintext bytes give 13 % 8 = 5, so 3 pad bytes;
   * padded length 8 + 13 + 3 = 24, result 24 + 20 = 44 bytes.
   */
  @Override
  public final byte[] encrypt(byte[] plain, byte[] key, byte[] ivec, int usage)
    throws KrbCryptoException
  {
    if (Krb5Debug.on(Krb5Debug.CRYPTO))
    {
      Krb5Debug debug = new Krb5Debug(strings[17] + Thread.currentThread().getName() + strings[18]);
      
      debug.out(Krb5Debug.CRYPTO, DES3 + strings[19] + usage);
    }
    checkInputs(plain, key, ivec, usage);
    if (ivec == null) {
      ivec = ZERO_IV;
    }
    byte[] encryptionKey = null;
    byte[] integrityKey = null;
    try
    {
      // 4-byte usage number followed by the derivation type byte
      byte[] constant = new byte[5];
      intToBytesMSBF(usage, constant);
      constant[4] = KD_ENCRYPTION;
      encryptionKey = deriveKey(key, constant);
      constant[4] = KD_INTEGRITY;
      integrityKey = deriveKey(key, constant);
      // Rounds up to the block size; an exact multiple such as 16 gets no padding, not a full
      // extra block.
      int padSize = plain.length % BLOCK_SIZE;
      if (padSize != 0) {
        padSize = BLOCK_SIZE - padSize;
      }
      // A new confounder is requested on each call and placed before the plaintext.
      byte[] confounder = Confounder.generate(8);
      byte[] padded = new byte[confounder.length + plain.length + padSize];
      System.arraycopy(confounder, 0, padded, 0, confounder.length);
      System.arraycopy(plain, 0, padded, confounder.length, plain.length);
      if (padSize != 0) {
        Arrays.fill(padded, confounder.length + plain.length, padded.length, (byte)0);
      }
      byte[] encrypted = des3encrypt(padded, ivec, encryptionKey, Cipher.ENCRYPT_MODE);
      // The MAC is over the padded plaintext, not the ciphertext, so decrypt must decrypt before
      // it can verify.
      byte[] mac = hmacSha1(padded, integrityKey);
      byte[] result = new byte[encrypted.length + mac.length];
      System.arraycopy(encrypted, 0, result, 0, encrypted.length);
      System.arraycopy(mac, 0, result, encrypted.length, mac.length);
      if (Krb5Debug.on(Krb5Debug.CRYPTO))
      {
        Krb5Debug debug = new Krb5Debug(strings[20] + Thread.currentThread().getName() + strings[22]);
        
        debug.out(Krb5Debug.CRYPTO, DES3 + strings[21]);
        debug.out(Krb5Debug.CRYPTO, result);
      }
      return result;
    }
    catch (KrbCryptoException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new KrbCryptoException(e.toString(), true);
    }
    finally
    {
      if (encryptionKey != null) {
        Arrays.fill(encryptionKey, (byte)0);
      }
      if (integrityKey != null) {
        Arrays.fill(integrityKey, (byte)0);
      }
    }
  }
  
  /**
   * Shared precondition check reported through I18NException: data and key non-null, key exactly
   * 24 bytes, and an IV, when given, exactly one 8-byte block; the usage value is not checked.
   */
  private void checkInputs(byte[] data, byte[] key, byte[] ivec, int usage)
  {
    if (data == null) {
      I18NException.throwIllegalArgumentException(strings[46]);
    }
    if (key == null) {
      I18NException.throwIllegalArgumentException(strings[47]);
    }
    if (key.length != KEY_SIZE) {
      I18NException.throwIllegalArgumentException(strings[44], new Integer[] { new Integer(KEY_SIZE), new Integer(key.length) });
    }
    if ((ivec != null) && (ivec.length != BLOCK_SIZE)) {
      I18NException.throwIllegalArgumentException(strings[45], new Integer[] { new Integer(BLOCK_SIZE), new Integer(ivec.length) });
    }
  }
  
  /**
   * Runs one whole-message pass in the direction given by mode, either Cipher.ENCRYPT_MODE or
   * Cipher.DECRYPT_MODE, with the transformation and key algorithm taken from the string table. A
   * null IV becomes ZERO_IV, and any exception from the provider is rethrown as
   * KrbCryptoException.
   */
  public static final byte[] des3encrypt(byte[] data, byte[] ivec, byte[] key, int mode)
    throws KrbCryptoException
  {
    try
    {
      Cipher cipher = Cipher.getInstance(strings[37]);
      
      SecretKeySpec keySpec = new SecretKeySpec(key, strings[36]);
      if (ivec == null) {
        ivec = ZERO_IV;
      }
      cipher.init(mode, keySpec, new IvParameterSpec(ivec), new SecureRandom());
      
      byte[] result = cipher.doFinal(data);
      if (Krb5Debug.on(Krb5Debug.CRYPTO))
      {
        Krb5Debug debug = new Krb5Debug(strings[38] + Thread.currentThread().getName() + strings[40]);
        
        debug.out(Krb5Debug.CRYPTO, DES3 + strings[39]);
      }
      return result;
    }
    catch (Exception e)
    {
      throw new KrbCryptoException(e.toString(), true);
    }
  }
  
  /**
   * Computes a MAC of data under key with the algorithm named in the string table and requires the
   * tag to be exactly 20 bytes, the length the encrypt and decrypt layouts depend on.
   */
  static final byte[] hmacSha1(byte[] data, byte[] key)
    throws KrbCryptoException
  {
    byte[] mac = null;
    try
    {
      Mac hmac = Mac.getInstance(strings[3]);
      
      hmac.init(new SecretKeySpec(key, strings[1]));
      
      hmac.update(data);
      
      mac = hmac.doFinal();
    }
    catch (Exception e)
    {
      throw new KrbCryptoException(e.toString(), true);
    }
    if (mac.length != SHA1_DIGEST_SIZE) {
      throw new KrbCryptoException(strings[2], new Integer[] { new Integer(mac.length), new Integer(SHA1_DIGEST_SIZE) });
    }
    if (Krb5Debug.on(Krb5Debug.CRYPTO))
    {
      Krb5Debug debug = new Krb5Debug(strings[0] + Thread.currentThread().getName() + strings[5]);
      
      debug.out(Krb5Debug.CRYPTO, DES3 + strings[4]);
      debug.out(Krb5Debug.CRYPTO, mac);
    }
    return mac;
  }
  
  /**
   * Writes value big-endian into the first four bytes of bytes, leaving later bytes untouched; the
   * array needs at least four elements. Example: usage 3 gives 00 00 00 03.
   */
  static final void intToBytesMSBF(int value, byte[] bytes)
  {
    bytes[0] = ((byte)(value >>> 24));
    bytes[1] = ((byte)(value >>> 16));
    bytes[2] = ((byte)(value >>> 8));
    bytes[3] = ((byte)value);
  }
  
  /**
   * Same encoding into a new 4-byte array, used by deriveKey(byte[], int).
   */
  private static final byte[] intToBytesMSBF(int value)
  {
    byte[] bytes = new byte[4];
    bytes[0] = ((byte)(value >>> 24));
    bytes[1] = ((byte)(value >>> 16));
    bytes[2] = ((byte)(value >>> 8));
    bytes[3] = ((byte)value);
    
    return bytes;
  }
  
  /**
   * N-folds the password to 21 bytes, expands them with makeKey to a 24-byte key, then runs that
   * key through deriveKey with the KERBEROS constant to get the result.
   */
  public static final byte[] stringToKey(String password)
    throws KrbCryptoException
  {
    if (password == null) {
      I18NException.throwIllegalArgumentException(strings[7]);
    }
    byte[] folded = new NFold(password).fold(NFOLD_SIZE);
    
    byte[] key = makeKey(folded);
    
    return deriveKey(key, KERBEROS);
  }
  
  /**
   * A non-null salt is appended to the password; a null salt yields the same key as
   * stringToKey(password).
   */
  public static final byte[] stringToKey(String password, String salt)
    throws KrbCryptoException
  {
    if (salt != null) {
      return stringToKey(password + salt);
    }
    return stringToKey(password);
  }
  
  /**
   * Encodes the constant with a charset chosen by JvmCheck.isModern(); if that encoding throws,
   * the platform default charset is used instead.
   */
  public static final byte[] deriveKey(byte[] key, String constant)
    throws KrbCryptoException
  {
    if (constant == null) {
      I18NException.throwIllegalArgumentException(strings[14]);
    }
    byte[] bytes = null;
    try
    {
      if (JvmCheck.isModern()) {
        bytes = constant.getBytes(strings[15]);
      } else {
        bytes = constant.getBytes(strings[16]);
      }
    }
    catch (Exception e)
    {
      bytes = constant.getBytes();
    }
    return deriveKey(key, bytes);
  }
  
  /**
   * A 4-byte usage is not one block long, so it is n-folded to 8 bytes before derivation.
   */
  public static final byte[] deriveKey(byte[] key, int usage)
    throws KrbCryptoException
  {
    return deriveKey(key, intToBytesMSBF(usage));
  }
  
  /**
   * Builds 21 bytes of key material by encrypting an 8-byte block with the base key and feeding
   * each output back in as the next input, then expands them with makeKey.
   */
  public static final byte[] deriveKey(byte[] key, byte[] constant)
    throws KrbCryptoException
  {
    if (key == null) {
      I18NException.throwIllegalArgumentException(strings[10]);
    }
    if (constant == null) {
      I18NException.throwIllegalArgumentException(strings[8]);
    }
    if (key.length != KEY_SIZE) {
      I18NException.throwIllegalArgumentException(strings[9], new Integer[] { new Integer(KEY_SIZE), new Integer(key.length) });
    }
    byte[] derivedKey = null;
    byte[] block = null;
    byte[] randomBits = new byte[NFOLD_SIZE];
    byte[] input;
    // A constant already one block long is used as is; any other length, including the 5-byte
    // usage constants, is n-folded to 8 bytes.
    if (constant.length == 8)
    {
      input = new byte[8];
      System.arraycopy(constant, 0, input, 0, 8);
    }
    else
    {
      input = new NFold(constant).fold(8);
    }
    // repeatedly encrypt the block until 21 bytes of key material are produced
    for (int i = 0; i < 21; i += 8)
    {
      block = des3encrypt(input, null, key, Cipher.ENCRYPT_MODE);
      // Trace: at i = 0 and i = 8 a full 8-byte block is copied; at i = 16 only 21 - 16 = 5 bytes
      // remain, so 5 are copied and the loop ends after three encryptions.
      if (21 - i <= 8)
      {
        System.arraycopy(block, 0, randomBits, i, 21 - i);
        
        break;
      }
      System.arraycopy(block, 0, randomBits, i, 8);
      // Chaining: the next encryption input is this block's output.
      System.arraycopy(block, 0, input, 0, 8);
    }
    // Wipes the intermediate blocks; block is never null here because the loop body runs at least
    // once.
    Arrays.fill(input, (byte)0);
    Arrays.fill(block, (byte)0);
    
    derivedKey = makeKey(randomBits);
    if (Krb5Debug.on(Krb5Debug.CRYPTO))
    {
      Krb5Debug debug = new Krb5Debug(strings[12] + Thread.currentThread().getName() + strings[13]);
      
      debug.out(Krb5Debug.CRYPTO, DES3 + strings[11]);
    }
    return derivedKey;
  }
  
  // expands 21 bytes to a 24-byte key: each 7-byte group gets an eighth byte from the low bits, then parity is set
  private static final byte[] makeKey(byte[] input)
  {
    // Input must be exactly 21 bytes, three 7-byte groups.
    if (input == null) {
      I18NException.throwIllegalArgumentException(strings[42]);
    }
    if (input.length != NFOLD_SIZE) {
      I18NException.throwIllegalArgumentException(strings[41], new Integer[] { new Integer(input.length), new Integer(NFOLD_SIZE) });
    }
    byte[] key = new byte[KEY_SIZE];
    for (int i = 0; i < 3; i++)
    {
      System.arraycopy(input, i * 7, key, i * 8, 7);
      // Bit j+1 of the eighth byte takes the low bit of byte j. Example: if only bytes 0 and 6
      // have their low bit set, the eighth byte is (1 << 1) | (1 << 7) = 0x82 before fixParity
      // adjusts the group.
      key[(i * 8 + 7)] = ((byte)((key[(i * 8)] & 0xFF & 0x1) << 1 | (key[(i * 8 + 1)] & 0xFF & 0x1) << 2 | (key[(i * 8 + 2)] & 0xFF & 0x1) << 3 | (key[(i * 8 + 3)] & 0xFF & 0x1) << 4 | (key[(i * 8 + 4)] & 0xFF & 0x1) << 5 | (key[(i * 8 + 5)] & 0xFF & 0x1) << 6 | (key[(i * 8 + 6)] & 0xFF & 0x1) << 7));
      
      KeyParity.fixParity(key, i * 8);
    }
    return key;
  }
  
  // XORs each character with a repeating five-value key
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 15;
        break;
      case 1: 
        key = 67;
        break;
      case 2: 
        key = 99;
        break;
      case 3: 
        key = 114;
        break;
      default: 
        key = 82;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    // Interned, so equal decoded strings share one instance.
    return new String(chars).intern();
  }
  
  static
  {
    // Built once when the class loads, before any method reads an entry.
    strings = new String[] {
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    KERBEROS = new byte[0];
    ZERO_IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    DES3 = decode("");
  }
}
