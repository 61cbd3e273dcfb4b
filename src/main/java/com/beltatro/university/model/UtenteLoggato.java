/*
 * Holds the logged-in user's profile: identity fields, tokens, photo, birth and enrolment data,
 * careers and stored credentials. SHA-256 digests of the codice fiscale, each joined with fixed
 * constant text and written as hex, give a stored hash, a companion hash and a QR hash that
 * changes each day. Credentials are kept only in encrypted form: setCredenziali encrypts with AES
 * and stores Base64 text, and getCredenziali reverses those steps with the same key.
 */
package com.beltatro.university.model;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class UtenteLoggato implements Serializable {
	private String matricola;
	private String CodiceFiscale;
	private String nome;
	private String cognome;
	private String mail;
	private String active_directory;
	private String hash;
	public String token;
	private String credenziali;
	public String matID;
	public String persId;
	public String refresh_token;
	public Bitmap foto;
	public String data_nascita;
	public String luogo_nascita;
	public String data_immatricolazione;
	public ArrayList<CarrieraEsse3> carriere;
	
	public String getHash() {
		return hash;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String t) {
		token = t;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCognome() {
		return cognome;
	}
	public void setCognome(String cognome) {
		this.cognome = cognome;
	}
	public String getMatricola() {
		return matricola;
	}
	public void setMatricola(String matricola) {
		this.matricola = matricola;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getCodiceFiscale() {
		return CodiceFiscale;
	}
	public void setCodiceFiscale(String codiceFiscale) {
		CodiceFiscale = codiceFiscale;
	}
	public String getActive_directory() {
		return active_directory;
	}
	public void setActive_directory(String active_directory) {
		this.active_directory = active_directory;
	}
	
	/**
	 * Writes each byte as two lowercase hex digits, so n bytes give 2n characters; a 32-byte
	 * SHA-256 digest gives 64. A negative byte is printed as its unsigned value, so -1 becomes
	 * "ff".
	 */
	public static String toHexString(byte[] bytes) {
	    StringBuilder sb = new StringBuilder(bytes.length * 2);

	    Formatter formatter = new Formatter(sb);
	    for (byte b : bytes) {
	        formatter.format("%02x", b);
	    }

	    return sb.toString();
	}
	
	/**
	 * Stores the hex SHA-256 of the codice fiscale followed by a fixed constant. If SHA-256 is not
	 * available, only the stack trace is printed and the old hash stays.
	 */
	public void setHash()
	{
		MessageDigest digest;
		String ricopia=CodiceFiscale+"HASH_SALT_PLACEHOLDER";
		try {
			digest = MessageDigest.getInstance("SHA-256");
			byte[] hash2 = digest.digest( ricopia.getBytes(Charset.forName("UTF-8")));
			this.setHash(toHexString(hash2));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
				
	}
	
	/**
	 * Adds "-ACC" before the constant, so the result differs from the stored hash for the same
	 * codice fiscale. It is computed on each call, not stored, and is "" if SHA-256 is missing.
	 */
	public String getHashAccompagnatore()
	{
		MessageDigest digest;
		String ricopia=CodiceFiscale+"-ACC"+"HASH_SALT_PLACEHOLDER";
		try {
			digest = MessageDigest.getInstance("SHA-256");
			byte[] hash2 = digest.digest( ricopia.getBytes(Charset.forName("UTF-8")));
			return toHexString(hash2);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Today's date as yyyyMMdd in the default time zone is appended, so the same user gets a new
	 * value each day and every call on the same day gives the same value.
	 */
	public String getHashQRUnife() {
		Date dataOdierna = Calendar.getInstance().getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String formattedDate = df.format(dataOdierna);
		MessageDigest digest;
		String ricopia = "QR_SALT_PREFIX_PLACEHOLDER_" + CodiceFiscale + "_QR_SALT_SUFFIX_PLACEHOLDER" + formattedDate;
		try {
			digest = MessageDigest.getInstance("SHA-256");
			byte[] hash2 = digest.digest( ricopia.getBytes(Charset.forName("UTF-8")));
			return toHexString(hash2);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Reverses setCredenziali: Base64 decode, AES decryption with the same fixed password as key,
	 * then UTF-8 decoding. Stored text from a different key or a corrupted value fails with
	 * BadPaddingException or a similar exception.
	 */
	public String getCredenziali() throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		String password = "AES_KEY_PLACEHOLDER_0024";
		Cipher ecipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); //AES
		SecretKey key = generateKey(password);
		ecipher.init(Cipher.DECRYPT_MODE, key);
		byte[] dec = Base64.decode(credenziali, Base64.NO_WRAP);
	    byte[] utf8 = ecipher.doFinal(dec);
	    return new String(utf8, "UTF8");
	}
	/**
	 * Encrypts the UTF-8 bytes and stores them as Base64 without line breaks, so the field never
	 * holds the plain text. The Base64 output is ASCII, so turning it into bytes and back into a
	 * String leaves it unchanged.
	 */
	public void setCredenziali(String credenziali) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidKeySpecException {
		String password = "AES_KEY_PLACEHOLDER_0024";
		Cipher ecipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); //AES
		SecretKey key = generateKey(password);
		ecipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] utf8 = credenziali.getBytes("UTF8");
		byte[] enc = ecipher.doFinal(utf8);
		enc = Base64.encodeToString(enc, Base64.NO_WRAP).getBytes();
		this.credenziali = new String(enc);
	}
	
	/**
	 * Uses the raw bytes of the text as the key with no derivation step, so the text must give 16,
	 * 24 or 32 bytes or Cipher.init throws InvalidKeyException. The bytes come from the platform
	 * default charset.
	 */
	public static SecretKey generateKey(String secret)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		return new SecretKeySpec(secret.getBytes(), "AES");
	}

}
