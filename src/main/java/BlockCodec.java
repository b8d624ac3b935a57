/**
 * Sized byte-block transform between buffers at given offsets, with enable flag and reset.
 */
public interface BlockCodec {
      void setActive(boolean active);

      int getSize();

      int transform(byte[] input, int inputOffset, byte[] output, int outputOffset);

      void reset();
}
