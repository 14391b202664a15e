/*
 * A MessageDigest that collects up to 64 input bytes and returns them unchanged, so the caller
 * supplies a precomputed hash. Once the total would exceed 64 the length sticks at the overflow
 * value, because any later update also exceeds the limit. engineDigest then throws. A successful
 * digest or a reset clears the length for reuse.
 */
package iaik.security.ec.ecdsa;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Pseudo message digest that returns its input (at most 64 bytes) unchanged.
 * A length of 65 marks an overflow.
 */
final class RawMessageDigest extends MessageDigest {

    /**
     * Holds the bytes fed so far; only the first length bytes are valid.
     */
    private final byte[]	buffer	= new byte[64];

    private int			length;

    public RawMessageDigest() {
	super("RAW");
    }

    @Override
    protected void engineUpdate(byte input) {
	if (this.length >= 64) {
	    this.length = 64 + 1;
	} else {
	    this.buffer[this.length] = input;
	    this.length++;
	}
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
	// Example: after 20 bytes, an update of 50 gives 70 > 64, so nothing is copied and length
	// becomes 65.
	if ((this.length + len) > 64) {
	    this.length = 64 + 1;
	} else {
	    System.arraycopy(input, offset, this.buffer, this.length, len);
	    this.length += len;
	}
    }

    @Override
    protected void engineUpdate(ByteBuffer input) {
	int count = input.remaining();
	if (count <= 0) {
	    return;
	}
	if (this.length + count > 64) {
	    this.length = 64 + 1;
	} else {
	    input.get(this.buffer, this.length, count);
	    this.length += count;
	}
    }

    @Override
    protected byte[] engineDigest() {
	// On overflow the length is left as it is, so every later digest call also throws until
	// engineReset runs.
	if (this.length > 64) {
	    throw new IllegalStateException("The hash value is too long!");
	}
	byte[] hash = new byte[this.length];
	System.arraycopy(this.buffer, 0, hash, 0, this.length);
	this.length = 0;
	return hash;
    }

    @Override
    protected void engineReset() {
	this.length = 0;
    }

}
