/*
 * Exposes ECIES as a JCE cipher service by extending CipherSpi and forwarding each engine method,
 * with the same arguments, to one private ECIESEngine created with the instance. All state set by
 * init, update and doFinal therefore lives in that engine, so one ECIES object serves one Cipher
 * at a time. The public mode constants equal the javax.crypto.Cipher ones, so either set can be
 * passed to init, and OID republishes the engine's algorithm identifier.
 */
package iaik.security.ec.ecies;

import iaik.asn1.ObjectID;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class ECIES extends CipherSpi {

	/**
	 * Indicates encryption mode.
	 * 
	 * @see #engineInit(int, Key, AlgorithmParameters, SecureRandom)
	 */
	public static final int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;

	/**
	 * Indicates decryption mode.
	 * 
	 * @see #engineInit(int, Key, AlgorithmParameters, SecureRandom)
	 */
	public static final int DECRYPT_MODE = Cipher.DECRYPT_MODE;

	/**
	 * The ECIES Object identifier.
	 */
	public static final ObjectID OID = ECIESEngine.algorithmOid;

	// The ECIES engine which runs the real code.
	private final ECIESEngine engine = new ECIESEngine();

	/*
	 * All methods are passed to the ECIESEngine directly.
	 */

	@Override
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException,
			BadPaddingException {
		// Returns whatever array the engine produces; no copying, checking or buffering happens in
		// this class.
		return engine.engineDoFinal(input, inputOffset, inputLen);
	}

	@Override
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		// Writes into the caller's buffer from outputOffset on; engineGetOutputSize can size that
		// buffer first, otherwise the engine may throw ShortBufferException.
		return engine.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
	}

	@Override
	protected int engineGetBlockSize() {
		return engine.engineGetBlockSize();
	}

	@Override
	protected byte[] engineGetIV() {
		return engine.engineGetIV();
	}

	@Override
	protected int engineGetOutputSize(int inputLen) {
		return engine.engineGetOutputSize(inputLen);
	}

	@Override
	protected AlgorithmParameters engineGetParameters() {
		return engine.engineGetParameters();
	}

	@Override
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		engine.engineInit(opmode, key, random);
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// The AlgorithmParameterSpec form and the AlgorithmParameters form each go to the matching
		// engine overload, and their exceptions propagate unchanged.
		engine.engineInit(opmode, key, params, random);
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		engine.engineInit(opmode, key, params, random);
	}

	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// Mode and padding strings are not inspected here; the engine alone decides which to
		// accept or reject.
		engine.engineSetMode(mode);
	}

	@Override
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		engine.engineSetPadding(padding);
	}

	@Override
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		// Update output comes straight from the engine, so any data it holds back between calls is
		// kept there, not here.
		return engine.engineUpdate(input, inputOffset, inputLen);
	}

	@Override
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException {
		return engine.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
	}

}
