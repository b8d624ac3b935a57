import org.bouncycastle.crypto.DataLengthException;

/**
 * implements Cipher-Block-Chaining (CBC) mode on top of a simple cipher.
 */
public final class CbcBlockCipher implements BlockCodec {
    /**
     * the blocksize of the underlying cipher.
     */
    private int blockSize;

    /**
     * the underlying block cipher that this feedback mode uses.
     */
    private BlockCodec cipher = null;

    /**
     * Current CBC State
     */
    private byte[] cbcState;

    /**
     * Initialisation vector
     */
    private byte[] iv;

    /**
     * Saved input block that becomes the CBC state after decrypting
     */
    private byte[] nextState;

    /**
     * are we encrypting, or not?
     */
    private boolean encrypting;

    /**
     * Basic constructor
     */
    public CbcBlockCipher(BlockCodec cipher) {
        // The block size is read once here and sizes every buffer, so the underlying cipher's
        // block size must not change after construction.
        this.cipher = cipher;
        this.blockSize = cipher.getSize();
        this.iv = new byte[blockSize];
        this.cbcState = new byte[blockSize];
        this.nextState = new byte[blockSize];
    }

    /**
     * Initialise the cipher with the fixed initialisation vector (IV).
     *
     * @param encrypting
     *            if true the cipher is initialised for encryption, if false for
     *            decryption.
     */
    public final void setActive(boolean encrypting) {
        this.encrypting = encrypting;
        // The IV is replaced on every call, so encryption and decryption both start their chain
        // from the same fixed value. It holds 16 bytes and reset copies blockSize bytes from it,
        // so the underlying block size must not exceed 16.
        iv = new byte[] { 0x0b, (byte) 0xf8, 0x78, 0x2f, 0x01, 0x62, 0x38, 0x02, 0x10,
                0x4c, (byte) 0xfc, (byte) 0x98, (byte) 0xe1, 0x1b, 0x17, (byte) 0xa0 };
        // Must follow the IV assignment so that cbcState is loaded from the new IV.
        reset();
        // Delegate the call to the next cipher in the chain
        cipher.setActive(encrypting);
    }

    /**
     * Return the block size of the underlying cipher.
     *
     * @return the block size in bytes.
     */
    public final int getSize() {
        return this.cipher.getSize();
    }

    /**
     * Process one block of input from the array in and write it to the out
     * array.
     *
     * @param in
     *            the array containing the input data.
     * @param inOff
     *            offset into the in array the data starts at.
     * @param out
     *            the array the output data will be copied into.
     * @param outOff
     *            the offset into the out array the output will start at.
     * @exception DataLengthException
     *                if there isn't enough data in in.
     */
    public final int transform(byte[] in, int inOff, byte[] out, int outOff) {
        if(encrypting) {
            return encryptBlock(in, inOff, out, outOff);
        } else {
            return decryptBlock(in, inOff, out, outOff);
        }
    }

    /**
     * Do the appropriate processing for CBC mode encryption.
     *
     * @param in
     *            the array containing the data to be encrypted.
     * @param inOff
     *            offset into the in array the data starts at.
     * @param out
     *            the array the encrypted data will be copied into.
     * @param outOff
     *            the offset into the out array the output will start at.
     * @exception DataLengthException
     *                if there isn't enough data in in.
     */
    private int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        // Throws before cbcState is touched, so a short input leaves the chain unchanged.
        if(inOff + blockSize > in.length) {
            throw new DataLengthException("input buffer too short");
        }

        /*
         * XOR the plaintext into the cbcState.
         */
        for(int i = 0; i < blockSize; i++) {
            // cbcState holds the previous ciphertext block, or the IV for the first block, so this
            // forms plaintext XOR previous ciphertext.
            cbcState[i] = (byte) (cbcState[i] ^ in[inOff + i]);
        }

        /*
         * encrypt the cbcState
         */

        int length = cipher.transform(cbcState, 0, out, outOff);

        /*
         * copy ciphered data into cbcState
         */
        System.arraycopy(out, outOff, cbcState, 0, cbcState.length);
        return length;
    }

    /**
     * Do the appropriate processing for CBC mode decryption.
     *
     * @param in
     *            the array containing the data to be decrypted.
     * @param inOff
     *            offset into the in array the data starts at.
     * @param out
     *            the array the decrypted data will be copied into.
     * @param outOff
     *            the offset into the out array the output will start at.
     * @exception DataLengthException
     *                if there isn't enough data in in.
     */
    private int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        if(inOff + blockSize > in.length) {
            throw new DataLengthException("input buffer too short");
        }

        // The ciphertext is saved before the transform because in and out may be the same array.
        // This saved copy becomes the chaining value for the next block.
        System.arraycopy(in, inOff, nextState, 0, blockSize);
        int length = cipher.transform(in, inOff, out, outOff);

        /*
         * XOR the decrypted block with the cbcState producing the plaintext.
         */
        for(int i = 0; i < blockSize; i++) {
            out[outOff + i] ^= cbcState[i];
        }
        // swap the back up buffer into next position
        byte[] tmp = cbcState;
        // Swaps the references instead of copying. The old state array is reused as nextState and
        // is overwritten on the next call.
        cbcState = nextState;
        nextState = tmp;
        return length;
    }

    /**
     * Reset the chaining vector back to the IV and reset the underlying block
     * cipher.
     */
    public final void reset() {
        // Every reset restarts the chain from the IV. Blocks processed after this no longer depend
        // on earlier ones.
        System.arraycopy(iv, 0, cbcState, 0, blockSize);
        // reset the underlying cipher.
        cipher.reset();
    }
}
